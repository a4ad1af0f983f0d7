/*
 * An X509TrustManager whose server check hands the chain to the platform's default trust manager,
 * and whose client check accepts anything. The static helper builds a TLS SSLContext from the
 * default trust managers and installs its socket factory as the HttpsURLConnection default. The
 * default trust managers are looked up once by the helper and kept in a static field. Setup
 * exceptions become CertificateException in checkServerTrusted and are printed in the helper.
 */
package privono.com.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
	
	/**
	 * getAcceptedIssuers returns this empty array; it is shared because there are no elements to
	 * change.
	 */
	private static final X509Certificate[] ACCEPTED_ISSUERS = new X509Certificate[] {};

	//Never throw an exception.
	@Override
	public void checkClientTrusted(X509Certificate[] chain,
									String authType) {
	}
	
	// The server's chain is validated by the platform's default trust managers.
	@Override
	public void checkServerTrusted(X509Certificate[] chain,
									String authType) throws CertificateException {
		try {
			// A new factory is created on every server check, and a null KeyStore selects the
			// platform's default trust store. The first manager is cast to X509TrustManager, and
			// its CertificateException reaches the caller unchanged.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		} catch (KeyStoreException e) {
			throw new CertificateException(e);
		}
	}
	
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return ACCEPTED_ISSUERS;
	}
	
	public static void trustAllHosts() {
		// Use the platform's default trust managers to validate certificate chains
		
		SSLContext sc = null;
		try {
			// The lookup happens only while the field is still null, so later calls reuse the
			// managers obtained the first time.
			if (trustManagers == null) {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				trustManagers = tmf.getTrustManagers();
			}
			// Each call creates a fresh TLS context from the cached managers; the socket factory
			// installed below affects HttpsURLConnection instances created afterwards.
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		// Install the socket factory
		HttpsURLConnection
				.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}
	private static TrustManager[] trustManagers;

}
