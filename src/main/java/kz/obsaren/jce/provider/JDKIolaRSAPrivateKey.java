/*
 * Wraps an IolaRSAPrivateKeySpec as a JCA PrivateKey that always reports algorithm "RSA". Format
 * and encoding come from the spec, and both are null while no spec is set.
 */
package kz.obsaren.jce.provider;

import java.security.PrivateKey;

import kz.obsaren.jce.spec.IolaRSAPrivateKeySpec;

public class JDKIolaRSAPrivateKey implements PrivateKey {

    private static final String keyAlgorithm = "RSA";

    private IolaRSAPrivateKeySpec keySpec = null;

    public JDKIolaRSAPrivateKey() {
    }

    /**
     * Shares the other key's spec object instead of duplicating it, so both keys return the same
     * encoding.
     */
    public JDKIolaRSAPrivateKey(JDKIolaRSAPrivateKey key) {
        this.keySpec = key.keySpec;
    }

    public JDKIolaRSAPrivateKey(IolaRSAPrivateKeySpec keySpec) {
        this.keySpec = keySpec;
    }

    @Override
    public String getFormat() {
        return keySpec == null ? null : keySpec.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return keySpec == null ? null : keySpec.getEncoded();
    }

    @Override
    public String getAlgorithm() {
        return keyAlgorithm;
    }
}
