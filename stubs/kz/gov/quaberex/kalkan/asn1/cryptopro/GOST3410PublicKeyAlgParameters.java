// Stands in for the crypto library's GOST3410PublicKeyAlgParameters: BouncyCastle's.
package kz.gov.quaberex.kalkan.asn1.cryptopro;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class GOST3410PublicKeyAlgParameters extends org.bouncycastle.asn1.cryptopro.GOST3410PublicKeyAlgParameters {
    public GOST3410PublicKeyAlgParameters(ASN1ObjectIdentifier publicKeyParamSet, ASN1ObjectIdentifier digestParamSet) {
        super(publicKeyParamSet, digestParamSet);
    }

    public ASN1Primitive getDERObject() {
        return toASN1Primitive();
    }
}
