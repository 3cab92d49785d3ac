// Stands in for the crypto library's X509ObjectIdentifiers: BouncyCastle's.
package kz.obsaren.asn1.x509;

public interface X509ObjectIdentifiers extends org.bouncycastle.asn1.x509.X509ObjectIdentifiers {
}
