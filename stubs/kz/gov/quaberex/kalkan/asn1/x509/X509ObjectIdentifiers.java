// Stands in for the crypto library's X509ObjectIdentifiers: BouncyCastle's.
package kz.gov.quaberex.kalkan.asn1.x509;

public interface X509ObjectIdentifiers extends org.bouncycastle.asn1.x509.X509ObjectIdentifiers {
}
