package privono.com.ws.utilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.List;

import org.ksoap2.a.f;
import org.ksoap2.a.g;
import org.ksoap2.a.k;
import org.xmlpull.v1.XmlPullParserException;

public class UtilitiesSoapService {

	public String url;
	public int timeout = 20000;
	public org.a.b.a soapHeaders[];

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
	public f[] marshallers = { new g() };

	protected List httpHeaders;

	/**
	 * Every marshaller registers on each new envelope, so changing marshallers affects all later
	 * calls.
	 */
	protected k buildEnvelope() {
		k envelope = new k(110);
		envelope.p = dotNet;
		envelope.q = true;
		envelope.d = soapHeaders;
		for (f marshaller : marshallers) {
			marshaller.a(envelope);
		}
		return envelope;
	}

	private Object invoke(String soapAction, k envelope) throws IOException, XmlPullParserException {
		long timeStarted = System.currentTimeMillis();
		String methodName;
		{
			// "…/Utilities/sendEmail2" gives "sendEmail2". No slash gives idx 0. A trailing slash
			// makes idx equal to the length, so the whole action is used.
			int idx = soapAction.lastIndexOf('/') + 1;
			if (idx >= soapAction.length()) {
				idx = 0;
			}
			methodName = soapAction.substring(idx);
		}
		org.ksoap2.b.a transport = new org.ksoap2.b.a(url, timeout);
		transport.d = debug;
		// A failure is timed under its exception's simple name and rethrown. "succeeded" is only
		// sent after the transport returns.
		try {
			transport.a(soapAction, envelope, httpHeaders);
		} catch (Exception e) {
			EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - timeStarted, methodName, e.getClass().getSimpleName());
			throw e;
		} finally {
			// This is in finally so the debug dumps print on failure as well as success.
			if (transport.d) {
				if (transport.e != null) {
					System.err.println(transport.e);
				}
				if (transport.f != null) {
					System.err.println(transport.f);
				}
			}
		}
		EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - timeStarted, methodName, "succeeded");
		return envelope.a;
	}

	/**
	 * The request's register adds nothing. Registering the response lets the reply deserialize as
	 * SendEmailResponse, which the cast relies on.
	 */
	public SendEmailResponse send(SendEmailRequest request) throws IOException, XmlPullParserException {
		k envelope = buildEnvelope();
		request.register(envelope);
		envelope.a(request.toSoapObject());

		SendEmailResponse resp = new SendEmailResponse();
		resp.register(envelope);

		SendEmailResponse result = (SendEmailResponse) invoke(SendEmailRequest.getSoapAction(), envelope);
		return result;
	}

}
