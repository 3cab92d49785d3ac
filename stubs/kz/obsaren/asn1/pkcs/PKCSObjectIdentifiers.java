// Stands in for the crypto library's PKCSObjectIdentifiers: BouncyCastle's.
package kz.obsaren.asn1.pkcs;

public interface PKCSObjectIdentifiers extends org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers {
}
