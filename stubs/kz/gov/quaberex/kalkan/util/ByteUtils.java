// Stands in for the crypto library's byte helpers: BouncyCastle's Arrays, Pack and Hex.
package kz.gov.quaberex.kalkan.util;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;
import org.bouncycastle.util.encoders.Hex;

public class ByteUtils {
    public static byte[] copyByte(byte[] b, int off, int len) {
        return Arrays.copyOfRange(b, off, off + len);
    }

    public static byte[] inverseCopyByte(byte[] b, int off, int len) {
        return Arrays.reverseInPlace(copyByte(b, off, len));
    }

    public static int byteToInt(byte[] b, int off) {
        return Pack.littleEndianToInt(b, off);
    }

    public static byte[] intToByte(int i) {
        return Pack.intToBigEndian(i);
    }

    public static String array2hex(byte[] b) {
        return Hex.toHexString(b);
    }
}
