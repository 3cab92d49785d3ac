/*
 * A SHA-1 based signature engine whose actual signing and checking are done by two native methods.
 * Bytes fed through engineUpdate build up in one digest, which each init call resets. engineSign
 * or engineVerify finalises that digest and passes the hash, a fixed algorithm code and the key's
 * encoded bytes to SignHash or VerifyHash. Signing accepts only a JDKIolaRSAPrivateKey and
 * verifying any RSAPublicKey, and each key must be set by its init call before the matching final
 * call.
 */
package kz.obsaren.jce.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import kz.obsaren.crypto.Digest;
import kz.obsaren.crypto.digests.SHA1Digest;
import kz.obsaren.util.ByteUtils;

public class JDKIolaRSASignature extends SignatureSpi {

    /**
     * Size of the buffer allocated for SignHash output, and the capacity passed in as its starting
     * size.
     */
    private final static int MAX_SIGNATURE_LENGTH = 1024;
    /**
     * Algorithm code passed unchanged with every hash to both native calls.
     */
    private static final int HashAlg = 0x00008004;

    /**
     * A single digest serves both signing and verifying, and resetting it on init discards input
     * left over from an earlier session.
     */
    private Digest digest = new SHA1Digest();

    private JDKIolaRSAPrivateKey privKey = null;
    private PublicKey pubKey = null;

    @Override
    protected void engineInitVerify(PublicKey publicKey)
            throws InvalidKeyException {
        if (!(publicKey instanceof RSAPublicKey)) {
            throw new InvalidKeyException("Supplied key ("
                    + getType(publicKey) + ") is not a RSAPublicKey instance");
        }

        this.pubKey = publicKey;
        digest.reset();
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey)
            throws InvalidKeyException {
        if (!(privateKey instanceof JDKIolaRSAPrivateKey)) {
            throw new InvalidKeyException("Supplied key ("
                    + getType(privateKey) + ") is not a JDKIolaRSAPrivateKey instance");
        }
        privKey = (JDKIolaRSAPrivateKey) privateKey;
        digest.reset();
    }

    /**
     * Supplies the class name for error messages, or null when no key was given, so the message
     * reads "(null)".
     */
    private String getType(Object o) {
        if (o == null) {
            return null;
        }

        return o.getClass().getName();
    }


    @Override
    protected void engineUpdate(byte b) {
        digest.update(b);
    }

    @Override
    protected void engineUpdate(
            byte[] b,
            int off,
            int len) {
        digest.update(b, off, len);
    }

    @Override
    protected byte[] engineSign()
            throws SignatureException {
        if (privKey == null) {
            throw new SignatureException("Signer is not ready: private key is empty");
        }

        int status = 0;

        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);

        // Only element 0 is used. It carries the buffer capacity into SignHash and is read back
        // afterwards as the number of signature bytes written, because a plain int argument could
        // not return a value.
        int[] signSize = new int[16];
        signSize[0] = MAX_SIGNATURE_LENGTH;
        byte[] signBlob = new byte[signSize[0]];

        byte[] key = privKey.getEncoded();

        status = SignHash(hash, hash.length, HashAlg, key, key.length, signBlob, signSize);

        // Any nonzero status is reported with its numeric code.
        if (status != 0) {
            throw new SignatureException("Signature error: " +
                    new Integer(status).toString());
        }

        // Trims the result to the reported length, for example 128 of the 1024 reserved bytes,
        // before the ByteUtils.inverseCopyByte step.
        byte[] ret = new byte[signSize[0]];
        System.arraycopy(signBlob, 0, ret, 0, signSize[0]);

        return ByteUtils.inverseCopyByte(ret, 0, ret.length);
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes)
            throws SignatureException {
        // Applies to incoming bytes the same ByteUtils.inverseCopyByte transform that engineSign
        // applies to its output.
        sigBytes = ByteUtils.inverseCopyByte(sigBytes, 0, sigBytes.length);
        if (this.pubKey == null) {
            throw new SignatureException("Signer is not ready: public key is empty");
        }

        int status = -1;

        byte[] hash = new byte[digest.getDigestSize()];

        digest.doFinal(hash, 0);

        int signSize = sigBytes.length;
        byte[] key = pubKey.getEncoded();

        // Drop the algorithm identifier that follows the first two header bytes
        byte[] keyWithoutAlgorithmIdentifier;
        int OIDLength;
        // Keys of 293 bytes or more lose 24 bytes, and shorter keys lose 22. For a 294-byte key,
        // OIDLength is 24 and the new array holds 270 bytes: bytes 0–1 are kept and bytes 26–293
        // fill positions 2–269.
        if (key.length >= 293) {
            OIDLength = 24;
        } else {
            OIDLength = 22;
        }
        keyWithoutAlgorithmIdentifier = new byte[key.length - OIDLength];
        System.arraycopy(key, 0, keyWithoutAlgorithmIdentifier, 0, 2);
        System.arraycopy(key, 2 + OIDLength, keyWithoutAlgorithmIdentifier, 2, key.length - OIDLength - 2);

        status = VerifyHash(hash, hash.length, HashAlg, keyWithoutAlgorithmIdentifier, keyWithoutAlgorithmIdentifier.length, sigBytes, signSize);


        // Only a negative status is an error; any positive status simply means no match.
        if (status < 0) {
            throw new SignatureException("Verify error");
        }

        if (status == 0) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * Neither setter form is supported and both throw, while the two getters below return null.
     */
    @Override
    protected void engineSetParameter(AlgorithmParameterSpec params) {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    @Override
    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    /**
     * Writes the signature into signBlob and returns the written length through nSignSize[0];
     * engineSign treats 0 as success.
     */
    private native int SignHash(
            byte[] SrcBlob, int nSrcBlobSize, int HashAlg,
            byte[] keyBlob, int nKeySize,
            byte[] signBlob, int[] nSignSize);

    /**
     * engineVerify reads 0 as a valid signature, a positive value as invalid and a negative value
     * as an error.
     */
    private native int VerifyHash(
            byte[] SrcBlob, int nSrcBlobSize, int HashAlg,
            byte[] keyBlob, int nKeySize,
            byte[] signBlob, int nSignSize);

    @Override
    protected Object engineGetParameter(String param) {
        return null;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }
}
