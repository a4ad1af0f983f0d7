/*
 * Configures a WsProtectSoapBase client for the protect web service on a backup host, using the
 * configured scheme and the app's User-Agent header.
 */
package privono.com.ws;

import privono.com.SosApplication;
import privono.com.util.AppSettings;
import privono.com.ws.wsprotectservice.WsProtectSoapBase;

import com.google.common.collect.Lists;

import org.ksoap2.HeaderProperty;

public final class WsProtectServiceClient extends WsProtectSoapBase {
	
	public WsProtectServiceClient(String host, int timeout) {
		super();
		debug = false;
		// A timeout of 0 means the 60000 ms default.
		if (timeout == 0) {
			timeout = 60000;
		}
		this.timeout = timeout;
		// A null host falls back to the current user's backup server name.
		if (host == null) {
			host = SosApplication.getUser().backupServerName;
		}
		url = String.format("%1$s://%2$s/%3$s", AppSettings.getScheme(), host, "rdss/protect/protect/wsprotect.asmx");
		httpHeaders = Lists.newArrayList(new HeaderProperty("User-Agent", AppSettings.getUserAgent()));
	}

}
