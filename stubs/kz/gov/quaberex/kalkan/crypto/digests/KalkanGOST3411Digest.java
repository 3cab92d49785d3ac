// Stands in for the crypto library's GOST 34.311 digest: BouncyCastle's GOST3411Digest (its default S-box; the code names none).
package kz.gov.quaberex.kalkan.crypto.digests;

import org.bouncycastle.crypto.digests.GOST3411Digest;

import kz.gov.quaberex.kalkan.crypto.Digest;

public class KalkanGOST3411Digest extends GOST3411Digest implements Digest {
}
