// Stands in for the crypto library's DERNull: encodes as BouncyCastle's DERNull.
package kz.gov.quaberex.kalkan.asn1;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class DERNull extends ASN1Object {
    public ASN1Primitive toASN1Primitive() {
        return org.bouncycastle.asn1.DERNull.INSTANCE;
    }
}
