package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the "code" header that tells the server who is calling.
 * Scheme: AES/ECB/PKCS5Padding over the IIN's UTF-8 bytes with the 16-byte key IIN_KEY (its
 * ASCII bytes), then standard Base64 without line breaks. The server reverses it with the same
 * key. A null IIN is taken as "".
 */
public class SecurityUtils {

    public static final String IIN_KEY = "mgov-iin-code-16";

    public static String encryptIin(Context context) {
        return encryptIin(SharedPreferencesUtils.getIin(context));
    }

    public static String encryptIin(String iin) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(IIN_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            byte[] encrypted = cipher.doFinal((iin == null ? "" : iin).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
