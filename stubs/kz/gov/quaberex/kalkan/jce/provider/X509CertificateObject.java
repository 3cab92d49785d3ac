// Stands in for the crypto library's X509CertificateObject: BouncyCastle's.
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateObject extends org.bouncycastle.jce.provider.X509CertificateObject {
    public X509CertificateObject(Certificate c) throws CertificateParsingException {
        super(c);
    }
}
