/*
 * Finds the Exif orientation of a JPEG stream and converts it to degrees, and separately looks for
 * an external storage folder under /mnt. getOrientation walks JPEG segment markers until it
 * reaches an APP1 Exif segment, reads that segment's TIFF block into memory, picks the byte order
 * and scans the first directory for tag 0x0112. readFully and readBytesAsInt do the low-level byte
 * reading. Malformed, truncated or unreadable input gives 0.
 */
package kz.fentabex.egov.mgov.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains useful methods for analyzing and processing images with respect to Exif.
 */
public class ExifUtils {
    private static final String TAG = "CameraExif";

    /**
     * Consumes the stream up to the orientation entry. Returns 0, 90, 180 or 270; stored value 1,
     * an unsupported value or a missing tag all give 0.
     */
    public static int getOrientation(InputStream exifIs) {
        if (exifIs == null) {
            return 0;
        }

        int orientation = 0;
        byte[] buf = new byte[8];
        int length = 0;

        // Walk the JPEG markers.
        while (readFully(exifIs, buf, 2) && (buf[0] & 0xFF) == 0xFF) {
            int marker = buf[1] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                continue;
            }

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                return 0;
            }

            // Get the length and check if it is reasonable.
            if (!readFully(exifIs, buf, 2)) {
                return 0;
            }

            // The big-endian segment length counts its own two bytes, so a value below 2 is
            // malformed; for example, 0x0010 leaves 14 payload bytes.
            length = readBytesAsInt(buf, 0, 2, false);
            if (length < 2) {
                return 0;
            }
            length -= 2;

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 6) {
                if (!readFully(exifIs, buf, 6)) {
                    return 0;
                }
                // The six header bytes are already consumed, so if the header does not match, the
                // skip below covers only the rest of the segment.
                length -= 6;
                if (readBytesAsInt(buf, 0, 4, false) == 0x45786966
                        && readBytesAsInt(buf, 4, 2, false) == 0) {
                    break;
                }
            }

            // Skip other markers.
            try {
                while (length > 0) {
                    // skip may advance fewer bytes than asked, or none. When it advances none, a
                    // single read checks for end of stream, so the loop cannot spin.
                    long skipped = exifIs.skip(length);
                    if (skipped <= 0) {
                        if (exifIs.read() < 0) {
                            return 0;
                        }
                        skipped = 1;
                    }
                    length -= skipped;
                }
            } catch (IOException e) {
                return 0;
            }
            length = 0;
        }

        // Parse the Exif (TIFF) block.
        if (length > 8) {
            int offset = 0;
            byte[] jpeg = new byte[length];
            if (!readFully(exifIs, jpeg, length)) {
                return 0;
            }

            // Identify the byte order.
            int tag = readBytesAsInt(jpeg, offset, 4, false);
            // Both TIFF byte-order signatures are compared as one big-endian int read from the
            // block's first four bytes.
            if (tag != 0x4D4D002A && tag != 0x49492A00) {
                return 0;
            }
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = readBytesAsInt(jpeg, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = readBytesAsInt(jpeg, offset - 2, 2, littleEndian);
            // Each entry is 12 bytes (tag, type, count, value), and its short value starts at
            // entry offset 8. The loop stops at the declared count or when fewer than 12 bytes
            // remain.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = readBytesAsInt(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientationValue = readBytesAsInt(jpeg, offset + 8, 2, littleEndian);
                    switch (orientationValue) {
                        case 1:
                            orientation = 0;
                            break;
                        case 3:
                            orientation = 180;
                            break;
                        case 6:
                            orientation = 90;
                            break;
                        case 8:
                            orientation = 270;
                            break;
                        default:
                            Log.i(TAG, "Unsupported orientation");
                            return 0;
                    }
                    return orientation;
                }
                offset += 12;
                length -= 12;
            }
        }
        Log.i(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Packs length bytes into an int, most significant first. With convert true it starts at the
     * last byte and walks backward, reading little-endian: bytes 12 34 give 0x1234, or 0x3412 with
     * convert.
     */
    private static int readBytesAsInt(byte[] bytes, int offset, int length, boolean convert) {
        int step = 1;
        if (convert) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    private static boolean readFully(InputStream stream, byte[] buf, int length) {
        try {
            // Returns true only when a single read returns exactly length bytes; a shorter read,
            // end of stream or an IOException all give false.
            return stream.read(buf, 0, length) == length;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns "/mnt/" plus the first child of /mnt, in listFiles order, whose name is one of the
     * six listed below. If /mnt cannot be listed or nothing matches, it returns "/mnt".
     */
    public static String getSdCardPath()    {
        File file = new File("/mnt");
        File[] folders = file.listFiles();
        if (folders == null) {
            return "/mnt";
        }
        for (File folder : folders)   {
            Constants.logMessage("path " + folder.getName());
            if (folder.getName().equals("ext_sdcard") || folder.getName().equals("external_sd") || folder.getName().equals("ext_sd") || folder.getName().equals("external") || folder.getName().equals("extSdCard") || folder.getName().equals("sdcard")) {
                return "/mnt/" + folder.getName();
            }
        }

        return "/mnt";
    }

}
