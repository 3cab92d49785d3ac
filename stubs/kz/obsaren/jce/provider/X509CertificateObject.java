// Stands in for the crypto library's X509CertificateObject: the KALKAN stand-in's.
package kz.obsaren.jce.provider;

import java.security.cert.CertificateParsingException;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateObject extends kz.gov.quaberex.kalkan.jce.provider.X509CertificateObject {
    public X509CertificateObject(Certificate c) throws CertificateParsingException {
        super(c);
    }
}
