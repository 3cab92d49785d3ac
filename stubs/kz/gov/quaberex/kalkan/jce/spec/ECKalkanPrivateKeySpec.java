// Stands in for the crypto library's GOST EC private key spec: holds the key file's bytes.
package kz.gov.quaberex.kalkan.jce.spec;

import java.security.spec.EncodedKeySpec;

public class ECKalkanPrivateKeySpec extends EncodedKeySpec {
    public ECKalkanPrivateKeySpec(byte[] blob) {
        super(blob);
    }

    public String getFormat() {
        return "RAW";
    }
}
