package privono.com.ws.mobileservice;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.List;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class MobileServiceSoapBase {

	public String url;
	public int timeout = 20000;
	public org.kxml2.kdom.Element soapHeaders[];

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

	protected List httpHeaders;

	protected SoapSerializationEnvelope buildEnvelope() {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.dotNet = dotNet;
		envelope.avoidExceptionForUnknownProperty = true;
		envelope.headerOut = soapHeaders;
		for (Marshal marshaller : marshallers) {
			marshaller.register(envelope);
		}
		return envelope;
	}

	private Object invoke(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		long timeStarted = System.currentTimeMillis();
		String methodName;
		{
			// "vaultservice.example/GetDownloadUrl" gives "GetDownloadUrl".
			int idx = soapAction.lastIndexOf('/') + 1;
			if (idx >= soapAction.length()) {
				idx = 0;
			}
			methodName = soapAction.substring(idx);
		}
		org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(url, timeout);
		transport.debug = debug;
		try {
			transport.call(soapAction, envelope, httpHeaders);
		} catch (Exception e) {
			EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - timeStarted, methodName, e.getClass().getSimpleName());
			throw e;
		} finally {
			if (transport.debug) {
				if (transport.requestDump != null) {
					System.err.println(transport.requestDump);
				}
				if (transport.responseDump != null) {
					System.err.println(transport.responseDump);
				}
			}
		}
		EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - timeStarted, methodName, "succeeded");
		return envelope.bodyIn;
	}

	/**
	 * Asks for the address the file can be fetched from. The reply deserializes as
	 * GetDownloadUrlResponse, which the cast relies on.
	 */
	public GetDownloadUrlResponse getDownloadUrl(GetDownloadUrlRequest request) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope envelope = buildEnvelope();
		request.register(envelope);
		envelope.setOutputSoapObject(request.toSoapObject());

		GetDownloadUrlResponse resp = new GetDownloadUrlResponse();
		resp.register(envelope);

		GetDownloadUrlResponse result = (GetDownloadUrlResponse) invoke(GetDownloadUrlRequest.getSoapAction(), envelope);
		return result;
	}

}
