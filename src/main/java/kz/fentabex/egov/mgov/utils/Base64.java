package kz.fentabex.egov.mgov.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Base64 for file uploads, without line breaks.
 */
public class Base64 {

    public static byte[] encodeBytesToBytes(byte[] bytes) {
        return android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * Returns the file's content in Base64, or null when it cannot be read.
     */
    public static String convertFileToString(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            return new String(encodeBytesToBytes(IOUtils.toByteArray(in)), "US-ASCII");
        } catch (IOException e) {
            return null;
        }
    }
}
