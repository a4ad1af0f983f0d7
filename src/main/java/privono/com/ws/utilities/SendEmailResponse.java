/*
 * Exposes the sendEmail2 response as two indexed properties, which ksoap2 fills while parsing:
 * index 0 is the boolean result and index 1 the error message.
 */
package privono.com.ws.utilities;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SendEmailResponse extends SoapSerializableBase {

	public boolean sendEmailResult;
	public String errorMessage;

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return sendEmailResult;
		case 1:
			return errorMessage;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "sendEmail2Result";
			info.type = PropertyInfo.BOOLEAN_CLASS;
			break;
		case 1:
			info.name = "argStrErrorMessage";
			info.type = new String().getClass();
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// This reads value's text, so either a Boolean or a string works. "true" in any case
			// gives true and anything else gives false; value must not be null.
			sendEmailResult = Boolean.parseBoolean(value.toString());
			break;
		case 1:
			errorMessage = (String) value;
			break;
		}
	}

	public void register(SoapSerializationEnvelope envelope) {
		// Mapping the response element name to this class makes the parsed body arrive as a
		// SendEmailResponse.
		envelope.addMapping("http://www.lannolix.com/Utilities/",
				"sendEmail2Response", getClass());
	}

}
