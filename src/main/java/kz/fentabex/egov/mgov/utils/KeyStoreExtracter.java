/*
 * Pulls the alias, private key and certificate out of a KeyStore that is already loaded, and turns
 * checked key-store failures into the app's signature exceptions. The alias from extractAlias is
 * the lookup key the other two methods take. A wrong password surfaces as
 * DigitalSignaturePasswordException, and every other key-store failure as
 * DigitalSignatureException.
 */
package kz.fentabex.egov.mgov.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import kz.fentabex.egov.mgov.exceptions.DigitalSignatureException;
import kz.fentabex.egov.mgov.exceptions.DigitalSignaturePasswordException;

public class KeyStoreExtracter {

    public String extractAlias(KeyStore ks) throws DigitalSignatureException {

        String alias = null;

        try {
            Enumeration<String> as = ks.aliases();
            // Keeps the last alias the enumeration yields, so a store with several entries gives
            // only one of them. An empty store makes nextElement throw NoSuchElementException,
            // which is not wrapped.
            alias = as.nextElement();
            while(as.hasMoreElements()){
                alias = as.nextElement();
            }
        } catch (KeyStoreException e) {
            handleException(e);
        }
        return alias;
    }

    public PrivateKey extractPrivateKey(KeyStore ks, String alias, char[] pass) throws DigitalSignatureException,
            DigitalSignaturePasswordException {

        PrivateKey key = null;

        try {
            // A null from getKey (alias absent or not a key entry) is returned as is.
            // UnrecoverableKeyException is the only failure mapped to the password exception.
            key = (PrivateKey)ks.getKey(alias, pass);
        } catch (UnrecoverableKeyException e) {
            handlePasswordException(e);
        } catch (KeyStoreException e) {
            handleException(e);
        } catch (NoSuchAlgorithmException e) {
            handleException(e);
        }

        return key;

    }

    public X509Certificate extractCertificate(KeyStore ks, String alias) throws DigitalSignatureException {

        X509Certificate certificate = null;

        try {
            certificate = (X509Certificate)ks.getCertificate(alias);
        } catch (KeyStoreException e) {
            handleException(e);
        }

        return certificate;

    }



    /**
     * Both handlers always throw, so a method returns null only when the lookup itself yields
     * null.
     */
    private void handleException(Throwable t) throws DigitalSignatureException {
        throw new DigitalSignatureException(t);
    }

    private void handlePasswordException(Throwable t) throws DigitalSignaturePasswordException{
        throw new DigitalSignaturePasswordException(t);
    }
}
