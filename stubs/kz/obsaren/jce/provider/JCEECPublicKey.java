// Stands in for the crypto library's GOST EC public key: wraps a key and reads its SubjectPublicKeyInfo with BouncyCastle.
package kz.obsaren.jce.provider;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class JCEECPublicKey implements PublicKey {
    private final PublicKey key;
    private final SubjectPublicKeyInfo info;

    public JCEECPublicKey(PublicKey key) {
        this.key = key;
        info = SubjectPublicKeyInfo.getInstance(key.getEncoded());
    }

    public byte[] getKeyBytes() {
        return ASN1OctetString.getInstance(info.getPublicKeyData().getOctets()).getOctets();
    }

    public String getAlgOid() {
        return info.getAlgorithm().getAlgorithm().getId();
    }

    public byte[] getParamsBytes() {
        ASN1Encodable params = info.getAlgorithm().getParameters();
        try {
            return params == null ? null : params.toASN1Primitive().getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
