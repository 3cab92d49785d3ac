// Stands in for the crypto library's GOST EC private key: holds the key bytes.
package kz.obsaren.jce.provider;

import java.security.PrivateKey;

public class JCEECPrivateKey implements PrivateKey {
    private final byte[] encoded;

    protected JCEECPrivateKey(byte[] encoded) {
        this.encoded = encoded;
    }

    public String getAlgorithm() {
        return "ECGOST3410";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
