// Stands in for the crypto library's provider "IOLA": the KALKAN stand-in's services, with the project's directory
// key store JDKIolaFileKeyStore as "FILE" and certificates as this package's X509CertificateObject.
// The project's signer classes (JDKIolaGOST3410Signer, JDKIolaRSASignature) sign through native methods of a
// library that can't be had: they stay compiled but are not registered; BouncyCastle signs instead.
package kz.obsaren.jce.provider;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import kz.gov.quaberex.kalkan.jce.provider.KalkanProvider;

public class IolaProvider extends KalkanProvider {
    public static final String PROVIDER_NAME = "IOLA";

    public IolaProvider() {
        super(PROVIDER_NAME, JDKIolaFileKeyStore.class, X509Factory.class);
    }

    /**
     * Certificates come back as X509CertificateObject, which JDKIolaFileKeyStore casts to.
     */
    public static class X509Factory extends KalkanProvider.X509Factory {
        protected Certificate wrap(org.bouncycastle.asn1.x509.Certificate c) throws CertificateException {
            return new X509CertificateObject(c);
        }
    }
}
