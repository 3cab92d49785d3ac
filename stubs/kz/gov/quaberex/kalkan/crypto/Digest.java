// Stands in for the crypto library's Digest interface: BouncyCastle's.
package kz.gov.quaberex.kalkan.crypto;

public interface Digest extends org.bouncycastle.crypto.Digest {
}
