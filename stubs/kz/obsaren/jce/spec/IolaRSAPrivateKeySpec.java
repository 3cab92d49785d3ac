// Stands in for the crypto library's RSA private key spec: the KALKAN stand-in's.
package kz.obsaren.jce.spec;

public class IolaRSAPrivateKeySpec extends kz.gov.quaberex.kalkan.jce.spec.KalkanRSAPrivateKeySpec {
    public IolaRSAPrivateKeySpec(byte[] blob) {
        super(blob);
    }
}
