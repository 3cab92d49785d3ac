// Stands in for the crypto library's ASN1InputStream: BouncyCastle's, giving octet strings as this package's class.
package kz.gov.quaberex.kalkan.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1InputStream extends org.bouncycastle.asn1.ASN1InputStream {
    public ASN1InputStream(byte[] input) {
        super(input);
    }

    public ASN1Primitive readObject() throws IOException {
        ASN1Primitive p = super.readObject();
        return p instanceof org.bouncycastle.asn1.ASN1OctetString
                ? new ASN1OctetString(((org.bouncycastle.asn1.ASN1OctetString) p).getOctets()) : p;
    }
}
