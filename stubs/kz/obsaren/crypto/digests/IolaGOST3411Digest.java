// Stands in for the crypto library's GOST 34.311 digest: the KALKAN stand-in's.
package kz.obsaren.crypto.digests;

import kz.gov.quaberex.kalkan.crypto.digests.KalkanGOST3411Digest;
import kz.obsaren.crypto.Digest;

public class IolaGOST3411Digest extends KalkanGOST3411Digest implements Digest {
}
