/*
 * Wraps a KalkanRSAPrivateKeySpec as a PrivateKey whose format and encoding come from that spec,
 * or are null when it is built without one; the algorithm is always RSA. The copy constructor
 * shares the other key's spec object instead of copying it.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.PrivateKey;

import kz.gov.quaberex.kalkan.jce.spec.KalkanRSAPrivateKeySpec;

public class JDKKalkanRSAPrivateKey implements PrivateKey
{
    private KalkanRSAPrivateKeySpec keySpec = null;
    private static final String keyAlgorithm = "RSA";

    public JDKKalkanRSAPrivateKey()
    {
    }

    public JDKKalkanRSAPrivateKey(JDKKalkanRSAPrivateKey privKey)
    {
        keySpec = privKey.keySpec;
    }


    public JDKKalkanRSAPrivateKey(KalkanRSAPrivateKeySpec keySpec)
    {
        this.keySpec = keySpec;
    }

    public String getFormat()
    {
        return keySpec == null ? null : keySpec.getFormat();
    }

    public byte[] getEncoded()
    {
        return keySpec == null ? null : keySpec.getEncoded();
    }

    public String getAlgorithm()
    {
        return keyAlgorithm;
    }
}
