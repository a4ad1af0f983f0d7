/*
 * Hostname verifier that forwards to whatever default HttpsURLConnection held when this class was
 * first initialized, so later changes to that default leave it unaffected.
 */
package privono.com.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
	
	// Platform verifier, captured before any instance of this class can be installed as the default
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Delegates every check to the captured platform verifier, so it accepts exactly the hosts
		// the platform default accepts.
		return platformVerifier.verify(hostname, session);
	}
	
}
