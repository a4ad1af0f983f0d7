/*
 * Adds protect2 to the inherited SOAP client, with the same steps in the same order as the
 * MobileService call: envelope, request body, response mapping, then invoke.
 */
package privono.com.ws.wsprotectservice;

import privono.com.ws.utilities.UtilitiesSoapService;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The WsProtect service: the same envelope and transport handling as UtilitiesSoapService.
 */
public class WsProtectSoapBase extends UtilitiesSoapService {

	/**
	 * Registers an uploaded archive with the backup server. The reply deserializes as
	 * ProtectResponse, which the cast relies on.
	 */
	public ProtectResponse protect(ProtectRequest request) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope envelope = buildEnvelope();
		request.register(envelope);
		envelope.setOutputSoapObject(request.toSoapObject());

		// This instance is used only to register the mapping; the returned object comes from
		// invoke.
		ProtectResponse resp = new ProtectResponse();
		resp.register(envelope);

		return (ProtectResponse) invoke(ProtectRequest.getSoapAction(), envelope);
	}

}
