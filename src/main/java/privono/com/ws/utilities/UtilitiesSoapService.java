/*
 * Runs SOAP 1.1 calls to the utilities web service with ksoap2. Each call builds a fresh envelope
 * from the public settings, then adds the request body and response mapping. It posts the envelope
 * over HttpTransportSE and returns the parsed body. Every call, successful or failed, reports its
 * duration to analytics under the method name taken from the SOAPAction.
 */
package privono.com.ws.utilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class UtilitiesSoapService {

	public String url;
	/**
	 * Timeout in milliseconds given to each transport; it stays 20000 unless a subclass sets it.
	 */
	public int timeout = 20000;
	/**
	 * Outgoing SOAP header elements placed on each envelope.
	 */
	public Element soapHeaders[];

	/**
	 * Whether envelopes are built for .NET web services.
	 */
	public boolean dotNet = true;

	/**
	 * Can be set true to dump the request and response
	 * to standard error for debugging purposes.
	 */
	public boolean debug = false;

	/**
	 * Marshals registered on every envelope this service builds.
	 */
	public Marshal[] marshallers = { new MarshalFloat() };

	/**
	 * Extra HTTP headers passed to every transport call, such as the User-Agent set by subclasses.
	 */
	protected List httpHeaders;

	protected SoapSerializationEnvelope buildEnvelope() {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = dotNet;
		// Response elements with no matching property are skipped instead of failing the parse.
		envelope.avoidExceptionForUnknownProperty = true;
		envelope.headerOut = soapHeaders;
		// Marshals are registered per envelope because each call builds a new one.
		for (Marshal marshaller : marshallers) {
			marshaller.register(envelope);
		}
		return envelope;
	}

	protected Object invoke(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		long timeStarted = System.currentTimeMillis();
		String methodName;
		{
			// Takes the text after the last '/': for .../Utilities/sendEmail2 this gives
			// sendEmail2. With no slash, lastIndexOf returns -1, so idx becomes 0.
			int idx = soapAction.lastIndexOf('/') + 1;
			// An action ending in '/' would give an empty name, so the whole action is used
			// instead.
			if (idx >= soapAction.length()) {
				idx = 0;
			}
			methodName = soapAction.substring(idx);
		}
		HttpTransportSE transport = new HttpTransportSE(url, timeout);
		transport.debug = debug;
		try {
			transport.call(soapAction, envelope, httpHeaders);
		} catch (Exception e) {
			// Failures are timed with the exception's class name as the label and then rethrown
			// unchanged.
			EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - timeStarted, methodName, e.getClass().getSimpleName());
			throw e;
		} finally {
			// The dumps run in finally, so they appear on failure too.
			if (transport.debug) {
				if (transport.requestDump != null) {
					System.err.println(transport.requestDump);
				}
				if (transport.responseDump != null) {
					System.err.println(transport.responseDump);
				}
			}
		}
		// Only reached when the call did not throw.
		EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - timeStarted, methodName, "succeeded");
		// bodyIn holds the response parsed by the call, typed by the mappings registered on this
		// envelope.
		return envelope.bodyIn;
	}

	public SendEmailResponse sendEmail(SendEmailRequest request) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope envelope = buildEnvelope();
		// Mappings must be registered and the body set before invoke, since the call serializes
		// and parses with this envelope.
		request.register(envelope);
		envelope.setOutputSoapObject(request.toSoapObject());

		// This instance is only used to register its class; the result comes from the parsed body,
		// not from this object.
		SendEmailResponse resp = new SendEmailResponse();
		resp.register(envelope);

		return (SendEmailResponse) invoke(SendEmailRequest.getSoapAction(), envelope);
	}

}
