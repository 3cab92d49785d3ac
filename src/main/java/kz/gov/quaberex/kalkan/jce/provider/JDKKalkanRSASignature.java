/*
 * Produces and checks RSA signatures over a SHA1Digest of the data by passing the hash and raw key
 * bytes to native methods. engineInitSign accepts only JDKKalkanRSAPrivateKey and engineInitVerify
 * accepts any RSAPublicKey; each stores its key and resets the digest. engineUpdate feeds the
 * digest until engineSign or engineVerify finalizes it. A signature leaves engineSign through
 * ByteUtils.inverseCopyByte and passes through the same call at the start of engineVerify.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import kz.gov.quaberex.kalkan.crypto.Digest;
import kz.gov.quaberex.kalkan.crypto.digests.SHA1Digest;
import kz.gov.quaberex.kalkan.util.ByteUtils;

public class JDKKalkanRSASignature extends SignatureSpi {
    private static final int HashAlg = 32772; /*CALG_SHA1*/
    private Digest digest = new SHA1Digest();
    private JDKKalkanRSAPrivateKey privKey = null;
    private PublicKey pubKey = null;

    protected void engineInitVerify(PublicKey publickey)
            throws InvalidKeyException {
        if (!(publickey instanceof RSAPublicKey))
            throw new InvalidKeyException("Supplied key ("
                    + getType(publickey) + ") is not a RSAPublicKey instance");
        else {
            pubKey = publickey;
            digest.reset();
            return;
        }
    }

    protected void engineInitSign(PrivateKey privatekey)
            throws InvalidKeyException {
        if (!(privatekey instanceof JDKKalkanRSAPrivateKey))
            throw new InvalidKeyException("Supplied key ("
                    + getType(privatekey) + ") is not a JDKKalkanRSAPrivateKey instance");
        else {
            privKey = (JDKKalkanRSAPrivateKey) privatekey;
            digest.reset();
            return;
        }
    }

    /**
     * Gives the class name for error messages, or null for a null key.
     */
    private String getType(Object obj) {
        if (obj == null)
            return null;
        else
            return obj.getClass().getName();
    }

    protected void engineUpdate(byte byte0) {
        digest.update(byte0);
    }

    protected void engineUpdate(byte abyte0[], int i, int j) {
        digest.update(abyte0, i, j);
    }

    protected byte[] engineSign()
            throws SignatureException {
        if (privKey == null) {
            throw new SignatureException("Signer is not ready: private key is empty");
        } else {
            byte abyte0[] = new byte[digest.getDigestSize()];
            digest.doFinal(abyte0, 0);
            // ai[0] sends the 1024-byte buffer capacity and, after the call, is read as the
            // signature length used to trim the output.
            int ai[] = new int[16];
            ai[0] = 1024;
            byte abyte1[] = new byte[ai[0]];
            byte[] privKeyByte = privKey.getEncoded();
            int i = SignHash(abyte0, abyte0.length, HashAlg, privKeyByte, privKeyByte.length, abyte1, ai);
            if (i != 0)
                throw new SignatureException("Signature error: " + new Integer(i).toString());
            byte[] temp = new byte[ai[0]];
            System.arraycopy(abyte1, 0, temp, 0, ai[0]);
            temp = ByteUtils.inverseCopyByte(temp, 0, temp.length);
            return temp;
        }
    }

    protected boolean engineVerify(byte abyte0[])
            throws SignatureException {
        // Mirrors the inverseCopyByte step at the end of engineSign.
        abyte0 = ByteUtils.inverseCopyByte(abyte0, 0, abyte0.length);
        if (pubKey == null) {
            throw new SignatureException("Signer is not ready: public key is empty");
        } else {
            byte abyte1[] = new byte[digest.getDigestSize()];
            digest.doFinal(abyte1, 0);
            byte[] pubKeyByte = pubKey.getEncoded();
            // Drops pubOffset bytes right after the first two bytes of the encoded key: encodings
            // of 293 bytes or more lose 24 and shorter ones lose 22. For a 294-byte encoding, temp
            // is 270 bytes: bytes 0-1 are kept and bytes 26-293 fill positions 2-269.
            int pubOffset = 22;
            if (pubKeyByte.length >= 293)
                pubOffset = 24;

            byte temp[] = new byte[pubKeyByte.length - pubOffset];
            System.arraycopy(pubKeyByte, 0, temp, 0, 2);
            System.arraycopy(pubKeyByte, 2 + pubOffset, temp, 2, pubKeyByte.length - pubOffset - 2);

            int i = VerifyHash(abyte1, abyte1.length, HashAlg, temp, temp.length, abyte0, abyte0.length);
            boolean flag;
            // A negative code is an error; zero means valid and a positive code means invalid.
            if (i < 0) {
                throw new SignatureException("Verify error");
            } else {
                flag = i == 0;
                return flag;
            }
        }
    }

    protected void engineSetParameter(AlgorithmParameterSpec algorithmparameterspec) {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    protected void engineSetParameter(String s, Object obj) {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    /**
     * Unlike engineSetParameter, reading a parameter just returns null.
     */
    protected Object engineGetParameter(String s) {
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    /**
     * Native methods, so their library must be loaded before signing or verifying, or the call
     * throws UnsatisfiedLinkError.
     */
    private native int SignHash(byte abyte0[], int i, int j, byte abyte1[],
                                int k, byte abyte2[], int ai[]);

    private native int VerifyHash(byte abyte0[], int i, int j, byte abyte1[],
                                  int k, byte abyte2[], int l);
}
