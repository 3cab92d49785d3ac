/*
 * Loads a PKCS12 key store file through the named security provider, using the given password, and
 * returns it. The public method opens the file, closes it with try-with-resources and delegates to
 * the stream overload. Lombok's @SneakyThrows lets the checked signature exceptions thrown by the
 * handlers escape without throws clauses.
 */
package kz.fentabex.egov.mgov.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import kz.fentabex.egov.mgov.exceptions.DigitalSignatureException;
import kz.fentabex.egov.mgov.exceptions.DigitalSignaturePasswordException;
import lombok.SneakyThrows;

public class KeyStoreLoader {

    private static final String KEY_STORE_TYPE = "PKCS12";
    private static final String KEY_STORE_PROVIDER = "IOLA";

    @SneakyThrows
    public KeyStore loadKeyStore(File ks, char [] pass){
        try (InputStream in = new FileInputStream(ks)) {
            return loadKeyStore(in, pass);
        }
    }

    private KeyStore loadKeyStore(InputStream keyStore, char[] pass){

        KeyStore ks = null;
        try {
            // Throws NoSuchProviderException unless a provider registered under this exact name is
            // installed before the call.
            ks = KeyStore.getInstance(KEY_STORE_TYPE, KEY_STORE_PROVIDER);
            ks.load(keyStore, pass);
        } catch (KeyStoreException e) {
            handleException(e);
        } catch (NoSuchProviderException e) {
           handleException(e);
        } catch (NoSuchAlgorithmException e) {
            handleException(e);
        } catch (CertificateException e) {
            handleException(e);
        } catch (IOException e) {
            // KeyStore.load reports a wrong password as an IOException, so every I/O failure here,
            // unreadable data included, is reported as a password error.
            handlePasswordException(e);

        }

        return ks;
    }



    @SneakyThrows
    private void handleException(Throwable t) {
        throw new DigitalSignatureException(t);
    }

    @SneakyThrows
    private void handlePasswordException(Throwable t) {
        throw new DigitalSignaturePasswordException(t);
    }

}
