/*
 * Loads key entries from a directory instead of from key data: each subdirectory becomes one
 * entry, with its certificate read from ALIAS/MY/ALIAS.cer and its private key from
 * ALIAS/ALIAS.blob. Its chain is built by matching issuer names against the .cer files that lie
 * directly in the top directory. Entries live only in the in-memory entries table, keyed by
 * upper-cased alias, so every lookup upper-cases its argument and aliases are case-insensitive.
 * The set methods change that table, engineStore throws, and each engineLoad replaces the whole
 * table.
 */
package kz.obsaren.jce.provider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Date;
import java.util.Hashtable;

import kz.obsaren.jce.spec.ECIolaPrivateKeySpec;
import kz.obsaren.jce.spec.IolaRSAPrivateKeySpec;
import kz.obsaren.util.BigIntegers;
import kz.obsaren.util.io.Streams;

public class JDKIolaFileKeyStore extends KeyStoreSpi
{
	/**
	 * Maps each upper-cased alias to its entry; being a Hashtable, its enumeration order is
	 * unspecified.
	 */
	private Hashtable<String, StoreEntry> entries = new Hashtable<String, StoreEntry>();
	/**
	 * Data for one alias: an entry with privKey set counts as a key entry, one with privKey null
	 * as a certificate entry.
	 */
	private class StoreEntry
	{
		public String alias = "";
		/**
		 * Defaults to construction time and is replaced by the certificate's notBefore whenever a
		 * certificate is set or loaded.
		 */
		public Date date = new Date();
		public Certificate[] certChain = null;
		public Certificate cert = null;
		public Key privKey = null;
		public StoreEntry()
		{
		}
	}
	
	public Key engineGetKey(String alias, char[] pass)
	{
		// Upper-casing matches how keys are stored, so get("my") finds an entry saved as "MY".
		StoreEntry e = entries.get(alias.toUpperCase());
		return (e == null) ? null : e.privKey;
	}

	public Certificate[] engineGetCertificateChain(String alias)
	{
		StoreEntry e = entries.get(alias.toUpperCase());
		return (e == null) ? null : e.certChain;
	}

	public Certificate engineGetCertificate(String alias)
	{
		StoreEntry e = entries.get(alias.toUpperCase());
		return (e == null) ? null : e.cert;
	}

	public Date engineGetCreationDate(String alias)
	{
		StoreEntry e = entries.get(alias.toUpperCase());
		return (e == null) ? null : e.date;
	}
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Stores chain[0] as the entry's certificate and its notBefore as the creation date; an
	 * existing alias is updated in place, and a new one is added to the table only after those
	 * steps succeed.
	 */
	public void engineSetKeyEntry(String alias, Key key, char[] pass, Certificate[] chain) throws KeyStoreException
	{
		if (key == null || chain == null)
			throw new KeyStoreException("Invalid arguments");
		// Any failure, such as an empty chain or a certificate that is not an
		// X509CertificateObject, is rethrown as KeyStoreException with only the cause's message.
		try
		{
			StoreEntry e = entries.get(alias.toUpperCase());
			boolean bNew = false;
			if (e == null)
			{
				bNew = true;
				e = new StoreEntry();
				e.alias = alias.toUpperCase();
			}
			e.cert = chain[0];
			e.certChain = chain;
			e.privKey = key;
			e.date = ((X509CertificateObject)e.cert).getNotBefore();
			if (bNew)
			{
				entries.put(alias.toUpperCase(), e);
			}
		}
		catch(Exception ex)
		{
			throw new KeyStoreException(ex.getMessage());
		}
	}
	
	/**
	 * Errors are not wrapped here: a certificate of another class throws ClassCastException. An
	 * existing entry keeps its private key and so stays a key entry.
	 */
	public void engineSetCertificateEntry(String alias, Certificate cert)
	{
		StoreEntry e = entries.get(alias.toUpperCase());
		boolean bNew = false;
		if (e == null)
		{
			bNew = true;
			e = new StoreEntry();
			e.alias = alias.toUpperCase();
		}
		e.cert = cert;
		e.date = ((X509CertificateObject)e.cert).getNotBefore();
		if (bNew)
		{
			entries.put(alias.toUpperCase(), e);
		}
	}

	public void engineDeleteEntry(String alias)
	{
		entries.remove(alias.toUpperCase());
	}

	public java.util.Enumeration<String> engineAliases()
	{
		return entries.keys();
	}

	public boolean engineContainsAlias(String alias)
	{
		StoreEntry e = entries.get(alias.toUpperCase());
		return (e != null);
	}

	public int engineSize()
	{
		return entries.size();
	}
	
	public boolean engineIsKeyEntry(String alias)
	{
		StoreEntry e = entries.get(alias.toUpperCase());
		if(e == null) return false;
		return (e.privKey != null);
	}
	
	/**
	 * For an existing alias exactly one of this and engineIsKeyEntry is true; for an unknown alias
	 * both are false.
	 */
	public boolean engineIsCertificateEntry(String alias)
	{
		StoreEntry e = entries.get(alias.toUpperCase());
		if(e == null) return false;
		return (e.privKey == null);
	}

	/**
	 * Linear scan that returns the first entry whose certificate equals cert; if several match,
	 * which one wins depends on Hashtable order.
	 */
	public String engineGetCertificateAlias(Certificate cert)
	{
		StoreEntry e = null;
        java.util.Enumeration<StoreEntry> en = entries.elements();
		while (en.hasMoreElements())
		{
			e = en.nextElement();
			if (e.cert.equals(cert))
			{
				return e.alias.toUpperCase();
			}
		}
		return null;
	}

	public void engineStore(OutputStream stream, char[] password)
	{
		throw new UnsupportedOperationException();
	}
	
	
	// The stream holds the path of the storage directory; each subdirectory is one entry.
	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		File dir;
		if (stream == null)
		{
			entries.clear();
			return;
		}
		// The whole stream is read and decoded with the platform default charset as a directory
		// path, e.g. the bytes of "/var/keys".
		byte[] bytes = Streams.readAll(stream);
		String storpath = new String(bytes);
		dir = new File(storpath);
		// Checked before clearing, so a bad path leaves the current entries in place.
		if (!dir.isDirectory())
		{
			throw new IOException("Specified directory not found");
		}
		entries.clear();
		File[] allFiles = dir.listFiles();
		for (int i = 0; i<allFiles.length; i++)
		{
			// Plain files in the top directory are not entries; they form the pool searched for
			// issuer certificates.
			if (allFiles[i].isDirectory())
			{
				StoreEntry se;
				try
				{
					// An unsupported key algorithm or a certificate parse error propagates and
					// aborts the load after the table was already cleared.
					se = readEntry(storpath, allFiles[i].getName());
				}
				catch (NoSuchProviderException e)
				{
					throw new CertificateException(e.getMessage());
				}
				// Only the first test decides: an entry is kept whenever its certificate was read,
				// with or without a key, and a subdirectory without a readable certificate is
				// dropped.
				if (se.cert != null || (se.privKey != null && se.cert != null && se.certChain != null))
				{
					entries.put(se.alias.toUpperCase(), se);
				}
			}
		}
	}

	/**
	 * The directory name is used as given in file paths, and only the stored alias is upper-cased.
	 * The leaf certificate is read twice, once here and once as chain[0].
	 */
	private StoreEntry readEntry(String storpath, String alias) throws NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		StoreEntry se = new StoreEntry();
		se.alias = alias.toUpperCase();
		se.cert = getCertificateFromFile(storpath, alias);
		se.certChain = getCertificateChainFromFile(storpath, alias);
		se.privKey  = getPrivateKeyFromFile(storpath, alias, se.cert);
		if (se.cert != null)
		{
			se.date = ((X509CertificateObject)se.cert).getNotBefore();
		}
		
		return se;
	}

	private static final byte BLOBHEADERSIZE = 8;
	private static final byte PRIVATEKEYBLOB = 7;
	/**
	 * Returns null when there is no certificate or when the blob file is missing or unreadable,
	 * which makes the entry a certificate entry. The key class follows the certificate's
	 * public-key algorithm, ECGOST3410 or RSA; any other algorithm throws.
	 */
	private static PrivateKey getPrivateKeyFromFile(String storpath, String alias, Certificate cert) throws NoSuchAlgorithmException
	{
		byte[] data = null;
		if (cert == null)
			return null;
		try
		{
			java.io.FileInputStream fp = new java.io.FileInputStream(storpath + File.separator + alias + File.separator + alias + ".blob");
			try
			{
				data = Streams.readAll(fp);
			}
			finally
			{
				fp.close();
			}
		}
		catch (java.io.FileNotFoundException e)
		{
			e.toString();
			return null;
		}
		catch (java.io.IOException e)
		{
			e.toString();
			return null;
		}
        PrivateKey key;
        String algname = ((X509CertificateObject)cert).getPublicKey().getAlgorithm();
		if (algname.compareTo("ECGOST3410") == 0)
        	key = new JCEIolaECPrivateKey(new ECIolaPrivateKeySpec(data));
		else if (algname.compareTo("RSA") == 0)
			key = new JDKIolaRSAPrivateKey(new IolaRSAPrivateKeySpec(data));
		else
				throw new NoSuchAlgorithmException("Unsupported algorithm");
		return key;
	}

	private static Certificate getCertificateFromFile(String dirpath, String alias) throws NoSuchProviderException, CertificateException
	{
		return getCertificateFromFile(dirpath + File.separator + alias + File.separator + "MY" + File.separator + alias + ".cer");
	}
	
	/**
	 * A missing or unreadable file gives null, but a file that exists and fails to parse throws
	 * CertificateException, and an unregistered IolaProvider name throws NoSuchProviderException.
	 */
	private static Certificate getCertificateFromFile(String certfile) throws NoSuchProviderException, CertificateException
	{
		Certificate cert = null;
		try
		{
			java.io.FileInputStream fp = new java.io.FileInputStream(certfile);
			try
			{
				CertificateFactory fact = CertificateFactory.getInstance("X.509", IolaProvider.PROVIDER_NAME);
				cert = fact.generateCertificate(fp);
			}
			finally
			{
				fp.close();
			}
		}
		catch (java.io.FileNotFoundException e)
		{
			e.toString();
		}
		catch (java.io.IOException e)
        {
                e.toString();
        }
		return cert;
	}

	/**
	 * Returns null when the leaf certificate is absent; otherwise the leaf comes first, followed
	 * by issuers in order toward the root.
	 */
	private static Certificate[] getCertificateChainFromFile(String dirpath, String alias) throws NoSuchProviderException, CertificateException
	{
		java.util.Vector<Certificate> vcert = new java.util.Vector<Certificate>();
		Certificate cert = getCertificateFromFile(dirpath, alias);
		if (cert == null) return null;
		vcert.add(cert);
		addIssuerCertToChain(dirpath, cert, vcert);

		Certificate[] certarr = new Certificate[vcert.size()];
                for (int i = 0; i<vcert.size(); i++)
                {
                        certarr[i] = vcert.elementAt(i);
                }
		return certarr;
	}

	/**
	 * Takes the first top-level .cer file whose subject equals cert's issuer, appends it and
	 * recurses from it; it stops at a self-issued certificate or when no file matches. Example: a
	 * leaf issued by CA1, CA1 issued by Root and Root issued by itself gives [leaf, CA1, Root].
	 */
	private static void addIssuerCertToChain(String dirpath, Certificate cert, java.util.Vector<Certificate> chain) throws NoSuchProviderException, CertificateException
	{
		Principal issuer = ((X509CertificateObject)cert).getIssuerDN();
		File dir = new File(dirpath);
		if (!dir.exists())
		{
			throw new CertificateException("Specified directory not found");
		}
		File[] allFiles = dir.listFiles();
		for (int i = 0; i<allFiles.length; i++)
		{
			if (allFiles[i].isFile() && allFiles[i].getName().endsWith(".cer"))
			{
				try
				{
					Certificate c = getCertificateFromFile(allFiles[i].getPath());
					if (c == null) continue;
					Principal subj = ((X509CertificateObject)c).getSubjectDN();
					if (issuer.equals(subj))
					{
						chain.add(c);
						if (!subj.equals(((X509CertificateObject)c).getIssuerDN()))
							addIssuerCertToChain(dirpath, c, chain);
						return;
					}
				}
				catch (CertificateException e)
        	                {
					e.toString();        	                        
				}
			}
		}
	}

	/**
	 * Layout after an 8-byte header and 4 more skipped bytes: a 4-byte bit length, a 4-byte public
	 * exponent, then modulus, p, q, dp, dq, invQ and private exponent. Example: bitlen 2048 gives
	 * a 256-byte modulus and private exponent and 128-byte halves, so 1160 bytes are read after
	 * offset 12.
	 */
	private static RSAPrivateCrtKeySpec getRSAPrivateKeySpecFromBytes(byte[] data) throws IOException, InvalidKeySpecException
	{
		RSAPrivateCrtKeySpec k = null;
		int len = data.length;
		if (data[0] != PRIVATEKEYBLOB) throw new InvalidKeySpecException("Data is not a private key");
		ByteArrayInputStream keystream = new ByteArrayInputStream(data, BLOBHEADERSIZE + 4, len - BLOBHEADERSIZE - 4);
		int bitlen = BigIntegers.getFromByteStream(keystream, 4, true).intValue();
		BigInteger rsakey_pub_exp = BigIntegers.getFromByteStream(keystream, 4, true);
		len = bitlen/8;
		BigInteger rsakey_pub_modulus = BigIntegers.getFromByteStream(keystream, len, true);
		BigInteger rsakey_p = BigIntegers.getFromByteStream(keystream, len/2, true);		//p
		BigInteger rsakey_q = BigIntegers.getFromByteStream(keystream, len/2, true);		//q
		BigInteger rsakey_dp = BigIntegers.getFromByteStream(keystream, len/2, true);		//dp
		BigInteger rsakey_dq = BigIntegers.getFromByteStream(keystream, len/2, true);		//dq
		BigInteger rsakey_InvQ = BigIntegers.getFromByteStream(keystream, len/2, true);		//invQ
		BigInteger rsakey_priv_exp = BigIntegers.getFromByteStream(keystream, len, true);
		keystream.close();
		k = new RSAPrivateCrtKeySpec(rsakey_pub_modulus, rsakey_pub_exp, rsakey_priv_exp, rsakey_p, rsakey_q, rsakey_dp, rsakey_dq, rsakey_InvQ);
		return k;
	}
}
