package kz.fentabex.egov.mgov.utils.constants;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class allows load KeyStores from local storage.
 */
public class AppKeyStore {

	/**
	 * Load KeyStore from openRawResource
	 * 
	 * @param context
	 *            context
	 * @param filePath
	 *            resource of keystore
	 * @return KeyStore
	 * @throws IOException
	 *             IOException
	 * @throws KeyStoreException
	 *             KeyStoreException
	 * @throws NoSuchAlgorithmException
	 *             NoSuchAlgorithmException
	 * @throws CertificateException
	 *             CertificateException
	 */
	public static KeyStore getKeyStore(Context context, int filePath)
			throws IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException {
		Certificate cert = null;
		// Reads exactly one X.509 certificate from the raw resource, and that certificate is the
		// only one placed in the store.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caIn = new BufferedInputStream(context.getResources()
				.openRawResource(filePath));
		KeyStore localTrustStore = KeyStore.getInstance("pkcs12");
		cert = cf.generateCertificate(caIn);
		caIn.close();
		// Loading with a null stream and password creates an empty in-memory store. Setting an
		// entry before any load throws KeyStoreException.
		localTrustStore.load(null, null);
		// The single entry under the alias "ca" is the only trust anchor the returned trust
		// managers will use.
		localTrustStore.setCertificateEntry("ca", cert);

		return localTrustStore;
	}

	/**
	 * Get TrustManager array
	 * 
	 * @param context
	 *            context
	 * @param fileName
	 *            resource of keystore
	 * @return TrustManager array
	 */
	public static TrustManager[] getTrustManagers(Context context, int fileName) {

		// Stays null if any step before the assignment fails, so callers must check for null.
		TrustManager[] tms = null;
		try {

			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			KeyStore ks = getKeyStore(context, fileName);
			tmf.init(ks);
			tms = tmf.getTrustManagers();

			// This throw is caught by the catch below, so an empty array is still returned rather
			// than null.
			if (tms.length == 0) {
				throw new NoSuchAlgorithmException("no trust manager found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tms;
	}

}
