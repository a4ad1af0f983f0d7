/*
 * Adds the GetDownloadUrl call to the inherited SOAP client. It builds an envelope, fills it from
 * the request, registers the response type, and invokes the service with the request's action.
 */
package privono.com.ws.mobileservice;

import privono.com.ws.utilities.UtilitiesSoapService;

import java.io.IOException;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The MobileService: the same envelope and transport handling as UtilitiesSoapService.
 */
public class MobileServiceSoapBase extends UtilitiesSoapService {

	/**
	 * Asks for the address the file can be fetched from. The reply deserializes as
	 * GetDownloadUrlResponse, which the cast relies on.
	 */
	public GetDownloadUrlResponse getDownloadUrl(GetDownloadUrlRequest request) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope envelope = buildEnvelope();
		request.register(envelope);
		envelope.setOutputSoapObject(request.toSoapObject());

		// This instance is used only to register the mapping; the returned object comes from
		// invoke.
		GetDownloadUrlResponse resp = new GetDownloadUrlResponse();
		resp.register(envelope);

		return (GetDownloadUrlResponse) invoke(GetDownloadUrlRequest.getSoapAction(), envelope);
	}

}
