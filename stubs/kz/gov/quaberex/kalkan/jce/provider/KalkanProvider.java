// Stands in for the crypto library's provider "KALKAN". It registers the project's directory key store
// (JDKKalkanFileKeyStore, type "FILE") and hands PKCS12, X.509, signatures and digests on to BouncyCastle.
// The project's signer classes (JDKKalkanGOST3410Signer, JDKKalkanRSASignature) sign through native methods of a
// library that can't be had: they stay compiled but are not registered; BouncyCastle signs instead.
package kz.gov.quaberex.kalkan.jce.provider;

import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

import org.bouncycastle.jcajce.provider.asymmetric.ecgost.SignatureSpi;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.bouncycastle.jcajce.provider.digest.GOST3411;
import org.bouncycastle.jcajce.provider.digest.SHA1;
import org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi;

public class KalkanProvider extends Provider {
    public static final String PROVIDER_NAME = "KALKAN";

    public KalkanProvider() {
        this(PROVIDER_NAME, JDKKalkanFileKeyStore.class, X509Factory.class);
    }

    protected KalkanProvider(String name, Class<?> fileKeyStore, Class<?> x509Factory) {
        super(name, 1.0, name + " on BouncyCastle");
        put("KeyStore.PKCS12", PKCS12KeyStoreSpi.BCPKCS12KeyStore.class.getName());
        put("KeyStore.FILE", fileKeyStore.getName());
        put("CertificateFactory.X.509", x509Factory.getName());
        put("Signature.SHA1WithRSA", DigestSignatureSpi.SHA1.class.getName());
        put("Signature.ECGOST3410", SignatureSpi.class.getName());
        put("Alg.Alias.Signature.GOST3411withECGOST3410", "ECGOST3410");
        put("MessageDigest.GOST3411", GOST3411.Digest.class.getName());
        put("MessageDigest.SHA-1", SHA1.Digest.class.getName());
    }

    /**
     * BouncyCastle parses; certificates come back as X509CertificateObject, which JDKKalkanFileKeyStore casts to.
     */
    public static class X509Factory extends CertificateFactorySpi {
        private final CertificateFactory bc = new CertificateFactory();

        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            Certificate c = bc.engineGenerateCertificate(in);
            return c == null ? null : wrap(org.bouncycastle.asn1.x509.Certificate.getInstance(c.getEncoded()));
        }

        protected Certificate wrap(org.bouncycastle.asn1.x509.Certificate c) throws CertificateException {
            return new X509CertificateObject(c);
        }

        public Collection engineGenerateCertificates(InputStream in) throws CertificateException {
            return bc.engineGenerateCertificates(in);
        }

        public CRL engineGenerateCRL(InputStream in) throws CRLException {
            return bc.engineGenerateCRL(in);
        }

        public Collection engineGenerateCRLs(InputStream in) throws CRLException {
            return bc.engineGenerateCRLs(in);
        }
    }
}
