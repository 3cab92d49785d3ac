// Stands in for the crypto library's BigIntegers: reads a number with BouncyCastle's helpers.
package kz.obsaren.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.io.Streams;

public class BigIntegers {
    public static BigInteger getFromByteStream(InputStream in, int len, boolean littleEndian) throws IOException {
        byte[] b = new byte[len];
        if (Streams.readFully(in, b) < len) {
            throw new EOFException();
        }
        return org.bouncycastle.util.BigIntegers.fromUnsignedByteArray(littleEndian ? Arrays.reverse(b) : b);
    }
}
