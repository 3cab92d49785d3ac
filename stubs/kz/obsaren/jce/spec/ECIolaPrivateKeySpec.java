// Stands in for the crypto library's GOST EC private key spec: the KALKAN stand-in's.
package kz.obsaren.jce.spec;

public class ECIolaPrivateKeySpec extends kz.gov.quaberex.kalkan.jce.spec.ECKalkanPrivateKeySpec {
    public ECIolaPrivateKeySpec(byte[] blob) {
        super(blob);
    }
}
