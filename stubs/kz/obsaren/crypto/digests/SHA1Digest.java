// Stands in for the crypto library's SHA1Digest: the KALKAN stand-in's.
package kz.obsaren.crypto.digests;

import kz.obsaren.crypto.Digest;

public class SHA1Digest extends kz.gov.quaberex.kalkan.crypto.digests.SHA1Digest implements Digest {
}
