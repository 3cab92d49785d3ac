// Stands in for the crypto library's GOST EC private key read from a key file.
package kz.obsaren.jce.provider;

import kz.obsaren.jce.spec.ECIolaPrivateKeySpec;

public class JCEIolaECPrivateKey extends JCEECPrivateKey {
    public JCEIolaECPrivateKey(ECIolaPrivateKeySpec spec) {
        super(spec.getEncoded());
    }
}
