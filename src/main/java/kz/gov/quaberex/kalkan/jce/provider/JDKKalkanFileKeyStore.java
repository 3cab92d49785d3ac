/*
 * Loads key entries from a directory tree whose path arrives as the bytes of the load stream, and
 * keeps them in one in-memory table keyed by upper-cased alias. engineLoad walks each subdirectory
 * of that path, and readEntry builds one entry from three parts: the alias certificate, a chain
 * made by matching issuer DNs against root-level .cer files, and a private key blob decoded by the
 * certificate's public key algorithm. Lookups, additions and deletions upper-case the alias first,
 * so aliases are case-insensitive. Changes stay in memory, since engineStore is not supported.
 */
package kz.gov.quaberex.kalkan.jce.provider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kz.gov.quaberex.kalkan.jce.spec.ECKalkanPrivateKeySpec;
import kz.gov.quaberex.kalkan.jce.spec.KalkanRSAPrivateKeySpec;
import kz.gov.quaberex.kalkan.util.BigIntegers;
import kz.gov.quaberex.kalkan.util.io.Streams;

public class JDKKalkanFileKeyStore extends KeyStoreSpi {
    /**
     * Data for one alias: a key entry has privKey set and a certificate entry has it null. Setting
     * a certificate replaces date with the certificate's notBefore, so the construction time is
     * kept only when no certificate was read.
     */
    private class StoreEntry {
        public String alias       = "";
        public Date date        = new Date();
        public Certificate[]  certChain = null;
        public Certificate    cert      = null;
        public Key       privKey   = null;
    }

    /**
     * Header length of a private key blob; getRSAPrivateKeySpecFromBytes skips this plus 4 more
     * bytes before reading fields.
     */
    private static final byte BLOBHEADERSIZE = 8;
    private static final byte PRIVATEKEYBLOB = 7;
    /**
     * Keys are always the upper-cased alias, and entry.alias holds the same upper-cased string.
     */
    private Hashtable<String, StoreEntry> entries = new Hashtable<String, StoreEntry>();

    /**
     * The password is ignored; the result is null for an unknown alias and for a certificate-only
     * entry.
     */
    public Key engineGetKey(String alias, char[] password) {
        StoreEntry entry = entries.get(alias.toUpperCase());
        return entry == null ? null : entry.privKey;
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        StoreEntry entry = entries.get(alias.toUpperCase());
        return entry == null ? null : entry.certChain;
    }

    public Certificate engineGetCertificate(String alias) {
        StoreEntry entry = entries.get(alias.toUpperCase());
        return entry == null ? null : entry.cert;
    }

    public Date engineGetCreationDate(String alias) {
        StoreEntry entry = entries.get(alias.toUpperCase());
        return entry == null ? null : entry.date;
    }

    /**
     * Needs a non-null key and chain. The first chain element becomes the entry certificate and
     * must be an X509CertificateObject, because the entry date is its notBefore. The password is
     * ignored. An empty chain or a certificate of another class ends in a KeyStoreException
     * carrying the underlying message.
     */
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        if (key != null && chain != null) {
            try {
                StoreEntry entry = entries.get(alias.toUpperCase());
                boolean      bAdded = false;

                if (entry == null) {
                    entry = new StoreEntry();
                    entry.alias = alias.toUpperCase();
                    bAdded = true;
                }

                entry.cert      = chain[0];
                entry.certChain = chain;
                entry.privKey   = key;
                entry.date      = ((X509CertificateObject)entry.cert).getNotBefore();

                // Only a new entry needs putting, because an existing one is the very object
                // already in the table. If the cast above throws, a new entry is never stored, but
                // an existing one keeps the certificate, chain and key assigned before it.
                if (bAdded) {
                    entries.put(alias.toUpperCase(), entry);
                }
            } catch (Exception e) {
                throw new KeyStoreException(e.getMessage());
            }
        } else {
            throw new KeyStoreException("Invalid arguments");
        }
    }

    public void engineSetKeyEntry(String alias, byte[] bytes, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets only the certificate and date, so an existing key entry keeps its private key and chain
     * and stays a key entry. The cast requires an X509CertificateObject, and a null certificate
     * makes getNotBefore throw NullPointerException.
     */
    public void engineSetCertificateEntry(String alias, Certificate certificate) {
        StoreEntry entry    = entries.get(alias.toUpperCase());
        boolean      bAdded   = false;

        if (entry == null) {
            entry = new StoreEntry();
            entry.alias = alias.toUpperCase();
            bAdded = true;
        }

        entry.cert = certificate;
        entry.date = ((X509CertificateObject)entry.cert).getNotBefore();

        if (bAdded) {
            entries.put(alias.toUpperCase(), entry);
        }
    }

    public void engineDeleteEntry(String alias) {
        entries.remove(alias.toUpperCase());
    }

    /**
     * Returns the upper-cased aliases in the table's unspecified order.
     */
    public Enumeration<String> engineAliases() {
        return entries.keys();
    }

    public boolean engineContainsAlias(String alias) {
        return entries.get(alias.toUpperCase()) != null;
    }

    public int engineSize() {
        return entries.size();
    }

    public boolean engineIsKeyEntry(String alias) {
        StoreEntry
                entry = entries.get(alias.toUpperCase());

        if (entry == null) {
            return false;
        }
        return entry.privKey != null;
    }

    public boolean engineIsCertificateEntry(String alias) {
        StoreEntry
                entry = entries.get(alias.toUpperCase());

        if (entry == null) {
            return false;
        }
        // Any entry without a private key counts as a certificate entry. For an existing alias the
        // two checks are exact opposites; for an unknown alias both are false.
        return entry.privKey == null;
    }

    /**
     * Scans the entries in the table's unspecified order and returns the alias of the first entry
     * whose certificate equals the argument, or null if none does.
     */
    public String engineGetCertificateAlias(Certificate certificate) {
        Enumeration<StoreEntry> enumeration = entries.elements();
        StoreEntry        entry;

        while (enumeration.hasMoreElements()) {
            entry = enumeration.nextElement();

            if (entry.cert.equals(certificate)) {
                return entry.alias.toUpperCase();
            }
        }
        return null;
    }

    public void engineStore(OutputStream outputstream, char[] password) {
        throw new UnsupportedOperationException();
    }

    /**
     * The stream holds a directory path, decoded with the platform default charset. For alias
     * directory A, A/MY/A.cer holds the certificate and A/A.blob the private key. Issuer
     * certificates sit as .cer files directly in the root directory. Existing entries are cleared
     * first, so an exception part way through leaves the store partly filled. A null stream gives
     * an empty store.
     */
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        if (stream == null) {
            entries.clear();
            return;
        }
        byte[]     buf   = Streams.readAll(stream);
        String     path  = new String(buf);
        File       f = new File(path);
        StoreEntry entry;

        // Checked before clearing, so a bad path leaves the current entries untouched.
        if (!f.isDirectory()) {
            throw new IOException("Specified directory not found");
        }

        entries.clear();

        File[] files = f.listFiles();

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                try {
                    entry = readEntry(path, files[i].getName());
                } catch (NoSuchProviderException ex) {
                    // NoSuchProviderException, raised when the certificate factory's provider is
                    // missing, is rethrown as CertificateException to fit this method's signature.
                    throw new CertificateException(ex.getMessage());
                }
                // The condition holds exactly when entry.cert is non-null. A subdirectory without
                // a readable MY certificate is skipped, and its key could not have been decoded
                // anyway, because getPrivateKeyFromFile needs the certificate.
                if ((entry.cert != null) || (entry.privKey != null) && (entry.cert != null) && (entry.certChain != null)) {
                    // Two directories whose names differ only in case map to one key, so the one
                    // listed later replaces the earlier one.
                    entries.put(entry.alias.toUpperCase(), entry);
                }
            }
        }

    }

    /**
     * Builds one entry from subdirectory dir under path. The certificate is read first because the
     * key decoder needs its public key algorithm, and the leaf file is parsed a second time as the
     * chain's first element. A missing certificate leaves cert, chain and key all null.
     */
    private StoreEntry readEntry(String path, String dir)
            throws NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        StoreEntry entry = new StoreEntry();

        entry.alias     = dir.toUpperCase();
        entry.cert      = getCertificateFromFile(path, dir);
        entry.certChain = getCertificateChainFromFile(path, dir);
        entry.privKey   = getPrivateKeyFromFile(path, dir, entry.cert);

        if (entry.cert != null) {
            entry.date  = ((X509CertificateObject)entry.cert).getNotBefore();
        }
        return entry;
    }

    /**
     * Reads <path>/<dir>/<dir>.blob and decodes it by the certificate's public key algorithm:
     * ECGOST3410 gives a JCEKalkanECPrivateKey and RSA gives a JDKKalkanRSAPrivateKey, both
     * matched exactly and case-sensitively. A missing or unreadable file gives null. Any other
     * algorithm throws NoSuchAlgorithmException, which aborts the whole engineLoad.
     */
    private static PrivateKey getPrivateKeyFromFile(String path, String dir, Certificate cert)
            throws NoSuchAlgorithmException {
        byte[] buffer;

        try {
            FileInputStream fis = new FileInputStream(path + File.separator + dir + File.separator + dir + ".blob");

            try {
                buffer = Streams.readAll(fis);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.toString();
            return null;
        } catch (IOException e) {
            e.toString();
            return null;
        }

        PrivateKey result = null;

        // The blob is read before this check, so a blob without a certificate is read and then
        // dropped.
        if (cert == null) {
            return null;
        }
        String     algo   = ((X509CertificateObject)cert).getPublicKey().getAlgorithm();

        if (algo.compareTo("ECGOST3410") == 0) {
            ECKalkanPrivateKeySpec ecs = new ECKalkanPrivateKeySpec(buffer);

            result = new JCEKalkanECPrivateKey(ecs);
        } else if (algo.compareTo("RSA") == 0) {
            KalkanRSAPrivateKeySpec kpks = new KalkanRSAPrivateKeySpec(buffer);

            result = new JDKKalkanRSAPrivateKey(kpks);
        } else {
            throw new NoSuchAlgorithmException("Unsupported algorithm");
        }
        return result;
    }

    private static Certificate getCertificateFromFile(String path, String dir)
            throws NoSuchProviderException, CertificateException {
        // The alias certificate lives at <path>/<dir>/MY/<dir>.cer.
        return getCertificateFromFile(path + File.separator + dir + File.separator + "MY" + File.separator + dir + ".cer");
    }

    /**
     * Parses one X.509 certificate with the KALKAN provider's factory. A missing or unreadable
     * file gives null, while NoSuchProviderException and a CertificateException from parsing
     * propagate to the caller.
     */
    private static Certificate getCertificateFromFile(String path)
            throws NoSuchProviderException, CertificateException {
        Certificate result;

        try {
            FileInputStream fis = new FileInputStream(path);
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "KALKAN");

                result = cf.generateCertificate(fis);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.toString();
            return null;
        } catch (IOException e) {
            e.toString();
            return null;
        }
        return result;
    }

    /**
     * Returns the leaf followed by each issuer found, in order from the leaf upward, or null when
     * the leaf file is missing.
     */
    private static Certificate[] getCertificateChainFromFile(String path, String dir)
            throws NoSuchProviderException, CertificateException {
        Vector<Certificate> temp = new Vector<Certificate>();
        Certificate         leafCert   = getCertificateFromFile(path, dir);

        if (leafCert == null) {
            return null;
        }

        temp.add(leafCert);
        addIssuerCertToChain(path, leafCert, temp);

        Certificate[] result = new Certificate[temp.size()];

        for (int i = 0; i < temp.size(); i++) {
            result[i] = temp.elementAt(i);
        }
        return result;
    }

    /**
     * Searches the root directory for a .cer file whose subject DN equals cert's issuer DN,
     * appends the first match in listFiles order and recurses on it. The chain ends at a
     * self-issued certificate or when no file matches. Example: a leaf issued by CA2, CA2.cer
     * issued by Root and a self-issued Root.cer give the chain leaf, CA2, Root. Each level lists
     * and parses the directory again.
     */
    private static void addIssuerCertToChain(String path, Certificate cert, Vector<Certificate> vector)
            throws NoSuchProviderException, CertificateException {
        Principal issuerdn = ((X509CertificateObject)cert).getIssuerDN();
        Certificate     temp1;
        File            file = new File(path);

        // A missing root directory throws, and engineLoad passes the exception on to its caller.
        if (!file.exists()) {
            throw new CertificateException("Specified directory not found");
        }

        File[] files = file.listFiles();

        for (int i = 0; i < files.length; i++) {
            // Accepts names ending in ".cer", e.g. "ca.cer" or "x.cer.cer", but not "a.cer.bak".
            if ((files[i].isFile()) && (files[i].getName().endsWith(".cer"))) {
                // A .cer file that fails to parse is skipped through the catch below, so one bad
                // file does not stop the search; a missing provider still propagates.
                try {
                    temp1 = getCertificateFromFile(files[i].getPath());

                    if (temp1 == null) {
                        continue;
                    }

                    Principal cdn = ((X509CertificateObject)temp1).getSubjectDN();

                    if (issuerdn.equals(cdn)) {
                        vector.add(temp1);
                        // Recursion stops at a self-issued certificate, so a root is appended only
                        // once.
                        if (!cdn.equals(((X509CertificateObject)temp1).getIssuerDN())) {
                            addIssuerCertToChain(path, temp1, vector);
                        }
                        break;
                    }
                } catch (CertificateException e) {
                    e.toString();
                }
            }
        }
    }

    /**
     * Decodes an RSA private key blob. The first byte must equal PRIVATEKEYBLOB, fields start
     * BLOBHEADERSIZE + 4 = 12 bytes in, and every field width follows from the leading bit length.
     */
    private static RSAPrivateCrtKeySpec getRSAPrivateKeySpecFromBytes(byte[] buff)
            throws IOException, InvalidKeySpecException {
        if (buff[0] != PRIVATEKEYBLOB) {
            throw new InvalidKeySpecException("Data is not a private key");
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(buff, BLOBHEADERSIZE + 4, buff.length - BLOBHEADERSIZE - 4);

        int        bitLen = BigIntegers.getFromByteStream((InputStream)bais, 4, true).intValue();
        BigInteger e = BigIntegers.getFromByteStream((InputStream)bais, 4, true);
        // For a bitLen of 2048, n and d take 256 bytes each and the five CRT values take 128 bytes
        // each, so 4 + 4 + 256 + 640 + 256 = 1160 bytes follow the 12-byte header.
        BigInteger n = BigIntegers.getFromByteStream((InputStream)bais, bitLen / 8, true);
        BigInteger primeP = BigIntegers.getFromByteStream((InputStream)bais, bitLen / 16, true);
        BigInteger primeQ = BigIntegers.getFromByteStream((InputStream)bais, bitLen / 16, true);
        BigInteger primeExponentP = BigIntegers.getFromByteStream((InputStream)bais, bitLen / 16, true);
        BigInteger primeExponentQ = BigIntegers.getFromByteStream((InputStream)bais, bitLen / 16, true);
        BigInteger crtCoefficient = BigIntegers.getFromByteStream((InputStream)bais, bitLen / 16, true);
        BigInteger d = BigIntegers.getFromByteStream((InputStream)bais, bitLen / 8, true);

        bais.close();
        return new RSAPrivateCrtKeySpec(n, e, d, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
    }
}
