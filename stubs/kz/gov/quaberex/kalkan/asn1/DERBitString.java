// Stands in for the crypto library's DERBitString: BouncyCastle's.
package kz.gov.quaberex.kalkan.asn1;

public class DERBitString extends org.bouncycastle.asn1.DERBitString {
    public DERBitString(byte[] data) {
        super(data);
    }
}
