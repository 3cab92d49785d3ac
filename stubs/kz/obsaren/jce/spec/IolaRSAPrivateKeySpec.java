// Stands in for the crypto library's RSA private key spec: holds the key file's PRIVATEKEYBLOB bytes.
package kz.obsaren.jce.spec;

import java.security.spec.EncodedKeySpec;

public class IolaRSAPrivateKeySpec extends EncodedKeySpec {
    public IolaRSAPrivateKeySpec(byte[] blob) {
        super(blob);
    }

    public String getFormat() {
        return "PRIVATEKEYBLOB";
    }
}
