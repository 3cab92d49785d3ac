/*
 * Static helpers with no shared state. Every showErrorDialog overload ends in one private method
 * that builds a close-type CustomDialog, and handleHttpError picks a message by error type and
 * status before calling it. The mask helpers share applyMask: the plain-text converters strip a
 * phone's country code first, and the inputPretty ones rewrite an Editable while the user types.
 * signXML loads a PKCS#12 keystore, signs the parsed XML in place and serialises it back to a
 * string.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.util.Base64;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transforms;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.PDFReaderFragment;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.model.MultiLanguageText;

/**
 * Helpers shared by the screens: error dialogs, text masks, dates, bitmaps, language, PDF and XML
 * signing.
 */
public class GlobalUtils {

    /**
     * In each mask, '#' is a digit place and every other character is a separator copied as it is.
     * The number of '#' caps the digits kept: 10 for both phone masks, 12 for the IIN and 11 for
     * the cadastral number.
     */
    private static final String MOBILE_PHONE_MASK = "(###) ###-##-##";
    private static final String PHONE_MASK = "(####) ##-##-##";
    private static final String IIN_MASK = "#### #### ####";
    private static final String CADASTRAL_MASK = "##-###-###-###";

    public static void showErrorDialog(String message, Context context) {
        showErrorDialog(context.getString(R.string.dialog_title_error), message, context, null);
    }

    public static void showErrorDialog(String title, String message, Context context) {
        showErrorDialog(title, message, context, null);
    }

    public static void showErrorDialog(String message, Context context, CustomDialog.OnCloseClickListener listener) {
        showErrorDialog(context.getString(R.string.dialog_title_error), message, context, listener);
    }

    /**
     * Every public overload ends here. A null listener leaves the dialog's own close behaviour in
     * place.
     */
    private static void showErrorDialog(String title, String message, Context context, CustomDialog.OnCloseClickListener listener) {
        CustomDialog dialog = new CustomDialog(context, CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (listener != null)
            dialog.setOnCloseListener(listener);
        dialog.show();
    }

    /**
     * 401: the session is no longer valid.
     */
    public static void forbiddenError(Context context) {
        showErrorDialog(context.getString(R.string.title_attention), context.getString(R.string.session_expired), context);
    }

    public static void handleHttpError(Context context, VolleyError error) {
        handleHttpError(context, error, null);
    }

    /**
     * Shows the message for a failed request: timeout, no connection, or the HTTP status.
     */
    public static void handleHttpError(Context context, VolleyError error, CustomDialog.OnCloseClickListener listener) {
        // A null error is treated like a missing response, so it shows the no-network message.
        NetworkResponse response = error == null ? null : error.networkResponse;
        int message;
        // A timeout is checked before the response because a timed-out request usually has no
        // response either and would otherwise be reported as no network.
        if (error instanceof TimeoutError) {
            message = R.string.connection_timeout;
        } else if (response == null) {
            message = R.string.network_not_available;
        } else if (response.statusCode == Constants.UNAUTHORIZED) {
            // This shows the same dialog as forbiddenError, but passes the listener on, and
            // returns before the generic dialog below.
            showErrorDialog(context.getString(R.string.title_attention), context.getString(R.string.session_expired), context, listener);
            return;
        } else if (response.statusCode == Constants.BAD_REQUEST) {
            message = R.string.could_not_make_request;
        } else if (response.statusCode == Constants.PAYMENT_REQUIRED) {
            message = R.string.gov_db_unavailable_402;
        } else if (response.statusCode == Constants.FORBIDDEN) {
            message = R.string.token_expired_403;
        } else if (response.statusCode == 404) {
            message = R.string.data_not_found_404;
        } else {
            // Any status not listed above, 500 included, gets the generic server fault text.
            message = R.string.server_fault;
        }
        showErrorDialog(context.getString(message), context, listener);
    }

    /**
     * Puts the digits of text into the mask's '#' places, e.g. "7011234567" in "(###) ###-##-##"
     * gives "(701) 123-45-67". Extra digits are dropped.
     */
    private static String applyMask(String text, String mask) {
        // Non-digits are dropped first, so text that is already masked gives the same result
        // again.
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder result = new StringBuilder();
        // The loop stops at whichever ends first. On short input no separators follow the last
        // digit, e.g. "70112" gives "(701) 12".
        for (int i = 0, d = 0; i < mask.length() && d < digits.length(); i++)
            result.append(mask.charAt(i) == '#' ? digits.charAt(d++) : mask.charAt(i));
        return result.toString();
    }

    /**
     * Formats while typing: a shorter text loses its trailing separators, a longer one is masked.
     */
    private static void inputPretty(String text, Editable s, int lengthBefore, String mask) {
        // A shorter text means a deletion, so only separators left dangling at the end are
        // removed. Re-masking here would put back a separator the user just deleted.
        if (text.length() < lengthBefore) {
            while (s.length() > 0 && !Character.isDigit(s.charAt(s.length() - 1)))
                s.delete(s.length() - 1, s.length());
        } else {
            // Growing text is masked again from scratch, so digits typed or pasted in the middle
            // land in their mask places.
            s.replace(0, s.length(), applyMask(text, mask));
        }
    }

    /**
     * A whole number with its country code, as stored ("77011234567"), is masked without the code.
     */
    private static String applyPhoneMask(String text, String mask) {
        String digits = text.replaceAll("[^0-9]", "");
        // Exactly 11 digits are read as the country code plus the number. With the mobile mask,
        // "77011234567" gives "(701) 123-45-67"; any other length is masked as it is.
        return applyMask(digits.length() == 11 ? digits.substring(1) : digits, mask);
    }

    public static String mobilePhonePlainText2REGEX(String text) {
        return applyPhoneMask(text, MOBILE_PHONE_MASK);
    }

    public static String phonePlainText2REGEX(String text) {
        return applyPhoneMask(text, PHONE_MASK);
    }

    public static String mobilePhonePlain4xText2REGEX(String text) {
        return applyPhoneMask(text, PHONE_MASK);
    }

    public static String cadastralPlainText2REGEX(String text) {
        // No country code is stripped here, and digits past the 11 mask places are dropped.
        return applyMask(text, CADASTRAL_MASK);
    }

    public static void inputMobilePhonePretty(String text, Editable s, int lengthBefore) {
        inputPretty(text, s, lengthBefore, MOBILE_PHONE_MASK);
    }

    public static void inputPhonePretty(String text, Editable s, int lengthBefore) {
        inputPretty(text, s, lengthBefore, PHONE_MASK);
    }

    public static void inputIinPretty(String text, Editable s, int lengthBefore) {
        inputPretty(text, s, lengthBefore, IIN_MASK);
    }

    public static void inputCadastralPretty(String text, Editable s, int lengthBefore) {
        inputPretty(text, s, lengthBefore, CADASTRAL_MASK);
    }

    /**
     * Brings an amount to two decimals: "12" and "12." give "12.00", "12.5" gives "12.50".
     */
    public static void verify2DigitalPlaces(EditText editText, RegularExpression twoDigits, RegularExpression oneDigit) {
        String amount = editText.getText().toString();
        if (amount.isEmpty() || twoDigits.matches(amount))
            return;
        // When oneDigit matches, a single "0" is appended. A whole number of up to ten digits,
        // with or without a trailing point, gets ".00". Input matching none of the three patterns
        // is left unchanged.
        if (oneDigit.matches(amount))
            editText.setText(amount + "0");
        else if (amount.matches("[0-9]{1,10}\\.?"))
            editText.setText(amount.replace(".", "") + ".00");
    }

    public static boolean isIin(String text) {
        return text != null && text.matches(Constants.IIN_REGEX) && text.charAt(4) <= '3';   // a BIN has 4-6 in its fifth digit
    }

    /**
     * The seventh IIN digit holds century and sex: odd for men, even for women.
     */
    public static boolean isMaleByIin(String iin) {
        // For example, a seventh digit of 3 gives true and 4 gives false. A null IIN, or one of
        // six characters or fewer, gives false.
        return iin != null && iin.length() > 6 && (iin.charAt(6) - '0') % 2 == 1;
    }

    public static String GetDateAsString(long time) {
        return DateUtils.getFormattedDate(time, Constants.DATE_FORMAT);
    }

    public static MultiLanguageName convertMultiLanguageTextToName(MultiLanguageText text) {
        // A new object is returned every time. A null text gives a name with all three languages
        // left at their defaults.
        MultiLanguageName name = new MultiLanguageName();
        if (text != null) {
            name.kk = text.kkText;
            name.ru = text.ruText;
            name.en = text.enText;
        }
        return name;
    }

    /**
     * Stores the language ("en", "ru" or "kk") and applies it to the resources.
     */
    public static void changeLanguage(Context context, String language) {
        // The choice is stored in the preferences as well as applied. Both the process's default
        // locale and this context's resources configuration are changed, so strings loaded
        // afterwards use the new language.
        SharedPreferencesUtils.setLanguage(context, language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Converts a size in dp to pixels.
     */
    public static int pixelsToDp(Context context, int dp) {
        // Multiplies by the screen density and rounds by adding 0.5 before truncating. For
        // example, 10 at density 1.5 gives 15, and 3 at 1.5 gives 5 (4.5 + 0.5).
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Blurs by scaling down by radius and back up with filtering.
     */
    public static Bitmap fastblur(Bitmap bitmap, int radius) {
        // A null bitmap or a radius below 1 returns the input itself, not a copy.
        if (bitmap == null || radius < 1)
            return bitmap;
        // Each side is divided by radius but kept at 1 pixel or more. For example, 100 by 60 with
        // radius 8 becomes 12 by 7 and is then scaled back to 100 by 60; filtering smears the lost
        // detail.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / radius),
                Math.max(1, bitmap.getHeight() / radius), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Darkens the bitmap, for avatar backgrounds under white text.
     */
    public static Bitmap applyColorFilter(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // Drawn into a new bitmap of the same size, so the input is left unchanged.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_ATOP lays the colour only where the source has pixels, so transparent areas stay
        // transparent.
        paint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG drops any transparency. NO_WRAP gives a single line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap base64toString(String base64) {
        // Invalid Base64 throws IllegalArgumentException. Bytes that are not a decodable image
        // make decodeByteArray return null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here, because
        // the caller owns both.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        out.flush();
    }

    /**
     * Shows the PDF at path in the viewer, in the calling screen's R.id.container.
     */
    public static void openPdf(Context context, String path) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PDFReaderFragment.newInstance(path, new File(path).getName()))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the bundled placeholder PDF, saved as the request number.
     */
    public static void openDummyPDF(Context context, Resources resources, String requestNumber) {
        // The file goes into app-private storage and overwrites any earlier file for the same
        // request number.
        File file = new File(context.getFilesDir(), requestNumber + ".pdf");
        // Both streams are closed before the viewer opens the file, so the written data is
        // complete by then.
        try (InputStream in = resources.openRawResource(R.raw.dummy_pdf);
             OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out);
        } catch (IOException e) {
            // On any read or write failure, only the error dialog is shown and no viewer is
            // opened.
            showErrorDialog(context.getString(R.string.pdf_not_available), context);
            return;
        }
        openPdf(context, file.getAbsolutePath());
    }

    /**
     * Signs xml with an enveloped XML-DSig signature, using the private key and certificate of the
     * PKCS#12 file; the certificate goes into KeyInfo. RSA keys sign with RSA-SHA256, EC keys with
     * ECDSA-SHA256. A wrong password or an unreadable file ends in XMLSignatureException.
     */
    public static String signXML(String xml, String p12Path, String password)
            throws TransformerConfigurationException, XMLSignatureException, TransformationException {
        try {
            // Init.init sets up the XML security library and must run before the signature and
            // transform objects are built.
            Init.init();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(p12Path)) {
                keyStore.load(in, password.toCharArray());
            }
            // Only the first alias is used. A keystore with no entries makes nextElement throw,
            // and that error is wrapped below.
            String alias = keyStore.aliases().nextElement();
            // The same password opens both the store and the key.
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets the signature elements carry the XML-DSig namespace and
            // canonicalise correctly.
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

            // The base URI is empty. A key algorithm name starting with "EC" selects ECDSA-SHA256,
            // and any other name, such as "RSA", selects RSA-SHA256.
            XMLSignature signature = new XMLSignature(document, "", key.getAlgorithm().startsWith("EC")
                    ? XMLSignature.ALGO_ID_SIGNATURE_ECDSA_SHA256 : XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256);
            // The Signature element is appended to the root before signing, which makes the
            // signature enveloped. The enveloped-signature transform then leaves it out of the
            // digest.
            document.getDocumentElement().appendChild(signature.getElement());
            Transforms transforms = new Transforms(document);
            transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
            transforms.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);
            // The empty URI refers to the whole document, which is digested with SHA-256 after the
            // two transforms.
            signature.addDocument("", transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
            signature.addKeyInfo(certificate);
            // sign writes the digest and the signature value into the element already attached, so
            // the document itself now carries the signature.
            signature.sign(key);

            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerConfigurationException | XMLSignatureException | TransformationException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLSignatureException(e);
        }
    }
}
