// Stands in for the crypto library's SubjectPublicKeyInfo: BouncyCastle's, giving the key as this library's DERBitString.
package kz.gov.quaberex.kalkan.asn1.x509;

import java.io.IOException;

import kz.gov.quaberex.kalkan.asn1.DERBitString;
import kz.gov.quaberex.kalkan.asn1.DEROctetString;

public class SubjectPublicKeyInfo extends org.bouncycastle.asn1.x509.SubjectPublicKeyInfo {
    public SubjectPublicKeyInfo(AlgorithmIdentifier algId, DEROctetString publicKey) {
        super(algId, der(publicKey));
    }

    public DERBitString getPublicKeyData() {
        return new DERBitString(super.getPublicKeyData().getBytes());
    }

    private static byte[] der(DEROctetString o) {
        try {
            return o.getEncoded();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
