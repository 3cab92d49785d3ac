// Stands in for the crypto library's byte helpers: BouncyCastle's Arrays.
package kz.obsaren.util;

import org.bouncycastle.util.Arrays;

public class ByteUtils {
    public static byte[] inverseCopyByte(byte[] b, int off, int len) {
        return Arrays.reverseInPlace(Arrays.copyOfRange(b, off, off + len));
    }
}
