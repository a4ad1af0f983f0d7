/*
 * Sets up the utilities SOAP service for the email relay host. It turns debug dumps off, uses
 * 60000 ms when the timeout is 0, registers float and date marshals on every envelope, and sends
 * the app's User-Agent on each HTTP request.
 */
package privono.com.ws;

import privono.com.util.AppSettings;
import privono.com.ws.utilities.UtilitiesSoapService;

import com.google.common.collect.Lists;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;

public final class EmailRelayServiceClient extends UtilitiesSoapService {
	public EmailRelayServiceClient(int timeout) {
		super();
		debug = false;
		if (timeout == 0) {
			timeout = 60000;
		}
		this.timeout = timeout;
		marshallers = new Marshal[] { new MarshalFloat(), new DateMarshal() };
		url = String.format("%1$s://%2$s", AppSettings.getScheme(), "emailrelay.datavault.example/rdss/protect/utilities.asmx");
		httpHeaders = Lists.newArrayList(new HeaderProperty("User-Agent", AppSettings.getUserAgent()));
	}
}
