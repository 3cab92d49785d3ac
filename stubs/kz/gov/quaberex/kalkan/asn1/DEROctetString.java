// Stands in for the crypto library's DEROctetString: BouncyCastle's.
package kz.gov.quaberex.kalkan.asn1;

public class DEROctetString extends ASN1OctetString {
    public DEROctetString(byte[] string) {
        super(string);
    }
}
