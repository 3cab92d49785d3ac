// Stands in for the crypto library's Streams: BouncyCastle's.
package kz.obsaren.util.io;

import java.io.IOException;
import java.io.InputStream;

public class Streams {
    public static byte[] readAll(InputStream in) throws IOException {
        return org.bouncycastle.util.io.Streams.readAll(in);
    }
}
