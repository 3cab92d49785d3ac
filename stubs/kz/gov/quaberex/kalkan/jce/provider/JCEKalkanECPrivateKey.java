// Stands in for the crypto library's GOST EC private key read from a key file.
package kz.gov.quaberex.kalkan.jce.provider;

import kz.gov.quaberex.kalkan.jce.spec.ECKalkanPrivateKeySpec;

public class JCEKalkanECPrivateKey extends JCEECPrivateKey {
    public JCEKalkanECPrivateKey(ECKalkanPrivateKeySpec spec) {
        super(spec.getEncoded());
    }
}
