// Stands in for the crypto library's byte helpers: the KALKAN stand-in's.
package kz.obsaren.util;

public class ByteUtils extends kz.gov.quaberex.kalkan.util.ByteUtils {
}
