package privono.com.ws.utilities;

import org.ksoap2.a.i;
import org.ksoap2.a.k;

public class SendEmailRequest {

	public String toAddress;
	public String fromAddress;
	public String subject;
	public String body;
	public boolean isHtml;

	public i toSoapObject() {
		// The namespace and method name here must stay identical to the literals in getSoapAction.
		i method = new i("http://www.lannolix.com/Utilities/",
				"sendEmail2");
		method.b("strTOAddress", toAddress);
		method.b("strFromAddress", fromAddress);
		method.b("strSubject", subject);
		method.b("strBody", body);
		method.b("blnIsHtmlFormat", isHtml);
		return method;
	}

	public static String getSoapAction() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.lannolix.com/Utilities/");
		// This constant already ends in "/", so no slash is added and the action is
		// ".../Utilities/sendEmail2".
		if (!"http://www.lannolix.com/Utilities/".endsWith("/")) {
			sb.append("/");
		}
		sb.append("sendEmail2");
		return sb.toString();
	}

	/**
	 * Intentionally empty, since the request carries only strings and a boolean.
	 */
	public void register(k envelope) {

	}

}
