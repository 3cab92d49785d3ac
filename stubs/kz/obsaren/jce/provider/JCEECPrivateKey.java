// Stands in for the crypto library's GOST EC private key: the KALKAN stand-in's.
package kz.obsaren.jce.provider;

public class JCEECPrivateKey extends kz.gov.quaberex.kalkan.jce.provider.JCEECPrivateKey {
    protected JCEECPrivateKey(byte[] encoded) {
        super(encoded);
    }
}
