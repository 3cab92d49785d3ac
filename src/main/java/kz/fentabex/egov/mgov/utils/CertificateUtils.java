/*
 * Reads a PKCS#12 file and copies details of its X.509 certificate into a Certificate model. The
 * public method wraps the private loader, turning each checked exception into a localized error
 * dialog and returning null, so callers must handle null. The loader opens the keystore with the
 * password, walks every alias, checks validity, and copies key usage, serial number, subject and
 * issuer fields and the expiry date. addToHashMap splits a distinguished name into attribute/value
 * pairs.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Certificate;

public class CertificateUtils {

    /**
     * Catch order is required by Java: the expired and not-yet-valid exceptions are subclasses of
     * CertificateException, and FileNotFoundException is a subclass of IOException, so the
     * specific ones must come first. KeyStore.load reports a wrong password as an IOException,
     * hence the password message.
     */
    public static Certificate getCertificateData(Context context, String path, String password) {
        try {
            return getCertificateData(path, password);
        } catch (CertificateExpiredException e) {
            GlobalUtils.showErrorDialog(context.getString(R.string.certificateExpired), context);
        } catch (CertificateNotYetValidException e) {
            GlobalUtils.showErrorDialog(context.getString(R.string.certificateNotValidYet), context);
        } catch (KeyStoreException e) {
            GlobalUtils.showErrorDialog(context.getString(R.string.unknownError), context);
        } catch (NoSuchAlgorithmException e) {
            GlobalUtils.showErrorDialog(context.getString(R.string.unknownError), context);
        } catch (CertificateException e) {
            GlobalUtils.showErrorDialog(context.getString(R.string.unknownError), context);
        } catch (FileNotFoundException e) {
            GlobalUtils.showErrorDialog(context.getString(R.string.fileNotFound), context);
        } catch (IOException e) {
            GlobalUtils.showErrorDialog(context.getString(R.string.certificatePassError), context);
        }
        return null;
    }

    private static Certificate getCertificateData(String certPath, String certPass)
            throws IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException {

        Certificate certi = new Certificate();

        KeyStore store = KeyStore.getInstance("pkcs12");
        // try-with-resources closes the file stream even when load throws.
        try (FileInputStream certStream = new FileInputStream(certPath)) {
            store.load(certStream, certPass.toCharArray());
        }

        Enumeration<String> en = store.aliases();
        // Each X.509 entry overwrites the fields of certi, so with several certificates the last
        // one enumerated wins. With none, an empty Certificate is returned.
        while (en.hasMoreElements()) {
            String alias = en.nextElement();
            if (store.getCertificate(alias) instanceof X509Certificate) {
                X509Certificate userCertificate = (X509Certificate) store.getCertificate(alias);
                // The first invalid certificate aborts the whole read through the exception.
                userCertificate.checkValidity(); // throws if the certificate is expired or not yet valid

                // getKeyUsage returns null when the certificate has no key-usage extension, and
                // that null is stored as-is.
                boolean[] keyUsageBitset = userCertificate.getKeyUsage();
                certi.setKeyUsage(keyUsageBitset);
                certi.setSerialNumber(userCertificate.getSerialNumber());
                certi.setSubjectData(addToHashMap(userCertificate.getSubjectDN(), new HashMap<String, String>()));
                certi.setIssuerData(addToHashMap(userCertificate.getIssuerDN(), new HashMap<String, String>()));
                certi.setCertificateExpirationDate(userCertificate.getNotAfter());
            }
        }

        return certi;
    }

    /**
     * Fills and returns the given map. Example: "CN=Test, O=Org, C=KZ" splits on commas into three
     * pairs, which are trimmed and split on "=" to give CN→Test, O→Org, C→KZ. A repeated attribute
     * such as two OU entries keeps only the last value.
     */
    private static HashMap<String, String> addToHashMap(Principal principal, HashMap<String, String> map) {

        for (String pair : principal.toString().split(",")) {
            if (pair.contains("=")) {
                pair = pair.trim();
                String[] parts = pair.split("=");
                // Pairs with nothing after "=" are skipped, so "CN=" adds no entry.
                if (parts.length > 1) map.put(parts[0], parts[1]);
            }
        }

        return map;
    }

}
