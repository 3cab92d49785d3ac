// Stands in for the crypto library's Streams: the KALKAN stand-in's.
package kz.obsaren.util.io;

public class Streams extends kz.gov.quaberex.kalkan.util.io.Streams {
}
