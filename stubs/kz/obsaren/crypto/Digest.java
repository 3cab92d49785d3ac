// Stands in for the crypto library's Digest interface: BouncyCastle's.
package kz.obsaren.crypto;

public interface Digest extends org.bouncycastle.crypto.Digest {
}
