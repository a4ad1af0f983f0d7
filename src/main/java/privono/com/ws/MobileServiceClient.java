/*
 * Configures a MobileServiceSoapBase client for the mobile service endpoint on a fixed host. It
 * uses the configured scheme and the app's User-Agent header, and a timeout of 0 becomes 60000 ms.
 */
package privono.com.ws;

import privono.com.util.AppSettings;
import privono.com.ws.mobileservice.MobileServiceSoapBase;

import com.google.common.collect.Lists;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;

public final class MobileServiceClient extends MobileServiceSoapBase {

	public MobileServiceClient(int timeout) {
		super();
		debug = false;
		if (timeout == 0) {
			timeout = 60000;
		}
		this.timeout = timeout;
		// DateMarshal handles xsd:dateTime values with milliseconds and falls back to whole
		// seconds when parsing.
		marshallers = new Marshal[] { new MarshalFloat(), new DateMarshal() };
		url = String.format("%1$s://%2$s/%3$s", AppSettings.getScheme(), "secure.datavault.example", "WebApi/MobileService/MobileService.asmx");
		httpHeaders = Lists.newArrayList(new HeaderProperty("User-Agent", AppSettings.getUserAgent()));
	}

}
