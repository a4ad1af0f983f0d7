/*
 * Holds the fields of a sendEmail2 call and turns them into the outgoing SOAP body and the
 * SOAPAction that UtilitiesSoapService.sendEmail sends.
 */
package privono.com.ws.utilities;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SendEmailRequest {

	public String toAddress;
	public String fromAddress;
	public String subject;
	public String body;
	public boolean isHtml;

	public SoapObject toSoapObject() {
		SoapObject method = new SoapObject("http://www.lannolix.com/Utilities/",
				"sendEmail2");
		// Property names are the service's parameter names and must match them exactly; the Java
		// field names never go on the wire.
		method.addProperty("strTOAddress", toAddress);
		method.addProperty("strFromAddress", fromAddress);
		method.addProperty("strSubject", subject);
		method.addProperty("strBody", body);
		method.addProperty("blnIsHtmlFormat", isHtml);
		return method;
	}

	public static String getSoapAction() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.lannolix.com/Utilities/");
		// The namespace already ends with '/', so nothing is added and the action is the namespace
		// followed by sendEmail2.
		if (!"http://www.lannolix.com/Utilities/".endsWith("/")) {
			sb.append("/");
		}
		sb.append("sendEmail2");
		return sb.toString();
	}

	public void register(SoapSerializationEnvelope envelope) {

	}

}
