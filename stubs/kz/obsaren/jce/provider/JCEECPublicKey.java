// Stands in for the crypto library's GOST EC public key: the KALKAN stand-in's.
package kz.obsaren.jce.provider;

import java.security.PublicKey;

public class JCEECPublicKey extends kz.gov.quaberex.kalkan.jce.provider.JCEECPublicKey {
    public JCEECPublicKey(PublicKey key) {
        super(key);
    }
}
