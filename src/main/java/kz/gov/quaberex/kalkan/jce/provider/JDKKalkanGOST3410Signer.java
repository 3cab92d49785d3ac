/*
 * Signs and verifies with JCEECPrivateKey and JCEECPublicKey keys: the data is hashed in Java and
 * the hash goes to native methods. The init methods copy key material out of the key objects into
 * fields that later calls read. engineInitSign takes the encoded private key, engineInitVerify
 * takes the public key bytes, algorithm OID and parameters, and both reset the digest.
 * engineUpdate feeds the digest, and engineSign or engineVerify finalizes it and passes the hash
 * to SignHash or VerifyHashEx.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import kz.gov.quaberex.kalkan.asn1.pkcs.PKCSObjectIdentifiers;
import kz.gov.quaberex.kalkan.asn1.x509.X509ObjectIdentifiers;
import kz.gov.quaberex.kalkan.crypto.Digest;
import kz.gov.quaberex.kalkan.crypto.digests.KalkanGOST3411Digest;

public class JDKKalkanGOST3410Signer extends SignatureSpi
        implements PKCSObjectIdentifiers, X509ObjectIdentifiers
{
    /**
     * Accumulates message bytes between an init call and sign or verify; the same instance serves
     * both directions.
     */
    Digest   digest        = null;
    byte[]   publicKeyBytes = null;
    byte[]   privateKeyBytes = null;
    String   algOid        = "";
    byte[]   paramsBytes   = null;

    protected JDKKalkanGOST3410Signer(Digest digest)
    {
        this.digest = digest;
    }

    protected void engineInitVerify(PublicKey appPublicKey)
            throws InvalidKeyException
    {
        if (!(appPublicKey instanceof JCEECPublicKey))
        {
            throw new InvalidKeyException("Can't recognize key " + appPublicKey.toString());
        }
        JCEECPublicKey ecPk = (JCEECPublicKey)appPublicKey;
        publicKeyBytes = ecPk.getKeyBytes();
        algOid = ecPk.getAlgOid();
        paramsBytes = ecPk.getParamsBytes();
        digest.reset();
    }

    /**
     * The SecureRandom is ignored, and no randomness reaches the native call.
     */
    protected void engineInitSign(PrivateKey appPrivateKey,
                                  SecureRandom random) throws InvalidKeyException
    {
        engineInitSign(appPrivateKey);
    }


    protected void engineInitSign(PrivateKey appPrivateKey)
            throws InvalidKeyException
    {
        // Accepts only JCEECPrivateKey, yet afterwards uses nothing from it but getEncoded.
        if(!(appPrivateKey instanceof JCEECPrivateKey))
        {
            throw new InvalidKeyException("Can't recognize key " + appPrivateKey.toString());
        }
        privateKeyBytes = appPrivateKey.getEncoded();
        digest.reset();
    }

    protected void engineUpdate(byte b)
    {
        digest.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len)
    {
        digest.update(b, off, len);
    }

    protected byte[] engineSign()
            throws SignatureException
    {
        if(privateKeyBytes == null)
        {
            throw new SignatureException("The private key is empty");
        }

        byte [] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);

        // sigLen[0] carries the 64-byte buffer capacity into the native call. The result is always
        // the whole 64-byte buffer, whatever length is written back.
        int [] sigLen = new int[16];
        sigLen[0] = 64;
        byte [] sigBlob = new byte[sigLen[0]];
        int retCode = this.SignHash(hash, hash.length, privateKeyBytes,
                privateKeyBytes.length, sigBlob, sigLen);
        // Any nonzero return code is a failure, and its value goes into the message.
        if(retCode != 0)
        {
            throw new SignatureException("Signature error: " +
                    (new Integer(retCode).toString()));
        }
        return sigBlob;
    }

    protected boolean engineVerify(byte[] sigBytes)
            throws SignatureException
    {
        if(publicKeyBytes == null)
        {
            throw new SignatureException("The public key is empty");
        }
        int paramsLen = 0;
        byte [] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        byte [] params = paramsBytes;
        // Without parameters, a one-byte zero array is passed with length 0, so the native side
        // still gets a non-null array.
        if(params == null)
        {
            params = new byte[1];
            params[0] = 0;
        }
        else
            paramsLen = params.length;

        int [] sigLen = new int[16];
        sigLen[0] = sigBytes.length;
        int retCode = this.VerifyHashEx(hash, hash.length, algOid, params,
                paramsLen, publicKeyBytes, publicKeyBytes.length, sigBytes, sigLen);

        // A negative code is an error, zero means the signature matched, and any positive code
        // returns false.
        if(retCode < 0)
            throw new SignatureException("Verify error");

        return retCode == 0;
    }

    /**
     * A public no-argument subclass that fixes the digest to KalkanGOST3411Digest, so a provider
     * can instantiate the signer.
     */
    public static class Kalkanecgost3410 extends JDKKalkanGOST3410Signer
    {
        public Kalkanecgost3410()
        {
            super(new KalkanGOST3411Digest());
        }
    }

    /**
     * Implemented in native code: a library providing these methods must be loaded before signing
     * or verifying, or the call throws UnsatisfiedLinkError.
     */
    private native int SignHash(byte [] hash,
                                int hashLen,
                                byte [] privKey,
                                int privKeyLen,
                                byte [] sigBlob,
                                int [] sigLen);


    private native int VerifyHashEx(byte [] hash,
                                    int hashLen,
                                    String oid,
                                    byte [] params,
                                    int paramsLen,
                                    byte [] pubKey,
                                    int pubKeyLen,
                                    byte [] sigBlob,
                                    int [] sigLen);

    protected void engineSetParameter(AlgorithmParameterSpec algorithmParameterSpec)
    {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }


    protected void engineSetParameter(String s, Object o)
    {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }


    /**
     * Reading parameters is not supported either.
     */
    protected Object engineGetParameter(String s)
    {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }
}
