// Stands in for the crypto library's RSA private key spec: holds the key file's PRIVATEKEYBLOB bytes.
package kz.gov.quaberex.kalkan.jce.spec;

import java.security.spec.EncodedKeySpec;

public class KalkanRSAPrivateKeySpec extends EncodedKeySpec {
    public KalkanRSAPrivateKeySpec(byte[] blob) {
        super(blob);
    }

    public String getFormat() {
        return "PRIVATEKEYBLOB";
    }
}
