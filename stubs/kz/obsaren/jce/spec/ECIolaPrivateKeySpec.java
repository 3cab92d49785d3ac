// Stands in for the crypto library's GOST EC private key spec: holds the key file's bytes.
package kz.obsaren.jce.spec;

import java.security.spec.EncodedKeySpec;

public class ECIolaPrivateKeySpec extends EncodedKeySpec {
    public ECIolaPrivateKeySpec(byte[] blob) {
        super(blob);
    }

    public String getFormat() {
        return "RAW";
    }
}
