// Stands in for the crypto library's ASN1OctetString: a BouncyCastle DER octet string.
package kz.gov.quaberex.kalkan.asn1;

public class ASN1OctetString extends org.bouncycastle.asn1.DEROctetString {
    public ASN1OctetString(byte[] string) {
        super(string);
    }
}
