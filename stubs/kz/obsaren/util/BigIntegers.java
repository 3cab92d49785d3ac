// Stands in for the crypto library's BigIntegers: the KALKAN stand-in's.
package kz.obsaren.util;

public class BigIntegers extends kz.gov.quaberex.kalkan.util.BigIntegers {
}
