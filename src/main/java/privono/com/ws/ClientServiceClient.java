/*
 * Configures a ClientService SOAP client: debugging off, float and date marshals, the
 * ClientService endpoint on a fixed host over the configured scheme, and the app's User-Agent
 * header.
 */
package privono.com.ws;

import privono.com.util.AppSettings;
import lannolix.clientservice.ClientService;

import com.google.common.collect.Lists;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;

public final class ClientServiceClient extends ClientService {

	public ClientServiceClient(int timeout) {
		super();
		debug = false;
		// A timeout of 0 means the 60000 ms default.
		if (timeout == 0) {
			timeout = 60000;
		}
		this.timeout = timeout;
		envelopeHandlers = new Marshal[] { new MarshalFloat(), new DateMarshal() };
		endpointUrl = String.format("%1$s://%2$s/%3$s",
				AppSettings.getScheme(), "secure.datavault.example", "WebApi/ClientService/ClientService.asmx");
		headerList = Lists.newArrayList(new HeaderProperty("User-Agent", AppSettings.getUserAgent()));
	}

}
