// Stands in for the crypto library's SHA1Digest: BouncyCastle's.
package kz.obsaren.crypto.digests;

import kz.obsaren.crypto.Digest;

public class SHA1Digest extends org.bouncycastle.crypto.digests.SHA1Digest implements Digest {
}
