/*
 * Hashes the message with a Java digest and hands the final hash to native code, which signs or
 * verifies it. The init methods record key material and reset the digest, the update methods feed
 * it, and engineSign or engineVerify finish the hash and call SignHash or VerifyHashEx. Signing
 * and verifying keys are held in separate fields, so one instance can keep both.
 */
package kz.obsaren.jce.provider;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import kz.obsaren.asn1.pkcs.PKCSObjectIdentifiers;
import kz.obsaren.asn1.x509.X509ObjectIdentifiers;
import kz.obsaren.crypto.Digest;
import kz.obsaren.crypto.digests.IolaGOST3411Digest;

public class JDKIolaGOST3410Signer extends SignatureSpi implements PKCSObjectIdentifiers, X509ObjectIdentifiers
{
	Digest digest = null;
	byte[] publicKeyBytes = null;
	byte[] privateKeyEncoded = null;
	String algOid = "";
	byte[] paramsBytes = null;

	/**
	 * Public no-argument subclass that fixes the digest to IolaGOST3411Digest, since the base
	 * constructor is protected.
	 */
	public static class Iolaecgost3410 extends JDKIolaGOST3410Signer
	{
		public Iolaecgost3410()
		{
			super(new IolaGOST3411Digest());
		}
	}

	protected JDKIolaGOST3410Signer(Digest digest)
	{
		super();
		this.digest = digest;
	}

	/**
	 * Only JCEECPublicKey is accepted; its key bytes, algorithm OID and parameter bytes are kept
	 * for VerifyHashEx.
	 */
	protected void engineInitVerify(PublicKey key) throws InvalidKeyException
	{
		if (!(key instanceof JCEECPublicKey))
			throw new InvalidKeyException("Can't recognize key " + key.toString());
		JCEECPublicKey pub = (JCEECPublicKey)key;
		publicKeyBytes = pub.getKeyBytes();
		algOid = pub.getAlgOid();
		paramsBytes = pub.getParamsBytes();
		digest.reset();
	}

	protected void engineInitSign(PrivateKey key, SecureRandom random) throws InvalidKeyException
	{
		engineInitSign(key);
	}

	protected void engineInitSign(PrivateKey key) throws InvalidKeyException
	{
		if (!(key instanceof JCEECPrivateKey))
			throw new InvalidKeyException("Can't recognize key " + key.toString());
		// The encoded private key is passed unchanged to the native signer.
		privateKeyEncoded = key.getEncoded();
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

	protected byte[] engineSign() throws SignatureException
	{
		if (privateKeyEncoded == null) throw new SignatureException("The private key is empty");
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		// siginfo[0] carries the 64-byte capacity of sig, and that buffer is returned as is, so
		// the result is always 64 bytes long.
		int siginfo[] = new int[16];
		siginfo[0] = 64;
		byte[] sig = new byte[siginfo[0]];
		// Any nonzero return code becomes a SignatureException that carries the code, e.g.
		// "Signature error: 3".
		int ret = SignHash(hash, hash.length, privateKeyEncoded, privateKeyEncoded.length, sig, siginfo);
		if (ret != 0)
		{
			throw new SignatureException("Signature error: " + new Integer(ret).toString());
		}
		return sig;
	}
	
	private native int SignHash(byte[] hash, int hlen, byte[] prkey, int keylen, byte[] sig, int[] siginfo);


	protected boolean engineVerify(byte[] sigBytes) throws SignatureException
	{
		if (publicKeyBytes == null) throw new SignatureException("The public key is empty");
		int len;
		byte[] params = paramsBytes;
		byte[] hash = new byte [digest.getDigestSize()];
		digest.doFinal(hash, 0);
		// Without parameters, a one-byte zero array is passed with a declared length of 0, so the
		// native call still receives a non-null array.
		if (params == null)
		{
			params = new byte[1];
			params[0] = 0;
			len = 0;
		}
		else
		{
			len = paramsBytes.length;
		}
		int[] siginfo = new int[16];
		siginfo[0] = sigBytes.length;
		int valid = VerifyHashEx(hash, hash.length, algOid, params, len, publicKeyBytes, publicKeyBytes.length, sigBytes, siginfo);
		boolean result;
		// A negative return is an error and throws, zero means the signature is valid, and any
		// positive value means it does not match.
		if (valid < 0)
		{
			throw new SignatureException("Verify error");
		}
		else
		{
			if (valid != 0)
				result = false;
			else
				result = true;
		}
		return result;
	}
	
	private native int VerifyHashEx(byte[] hash, int hlen, String algOid, byte[] params, int paramlen, byte[] pubkey, int pubkeylen, byte[] sig, int[] siginfo);


	protected void engineSetParameter(AlgorithmParameterSpec params)
	{
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}

	protected void engineSetParameter(String param, Object value)
	{
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}

	protected Object engineGetParameter(String param)
	{
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}
}
