// Stands in for the crypto library's ASN1EncodableVector: BouncyCastle's.
package kz.gov.quaberex.kalkan.asn1;

public class ASN1EncodableVector extends org.bouncycastle.asn1.ASN1EncodableVector {
}
