package privono.com.ws.utilities;

import java.util.Hashtable;

import org.ksoap2.a.h;
import org.ksoap2.a.k;

public class SendEmailResponse extends SoapSerializableBase {

	public boolean sendEmailResult;
	public String errorMessage;

	/**
	 * Index 0 is the result and index 1 the error message. All three switch methods must keep this
	 * order.
	 */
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
	public void getPropertyInfo(int index, Hashtable properties, h info) {
		switch (index) {
		case 0:
			info.h = "sendEmail2Result";
			info.l = h.e;
			break;
		case 1:
			info.h = "argStrErrorMessage";
			info.l = new String().getClass();
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Any text other than "true", in any case, becomes false. A null value throws
			// NullPointerException.
			sendEmailResult = Boolean.parseBoolean(value.toString());
			break;
		case 1:
			errorMessage = (String) value;
			break;
		}
	}

	public void register(k envelope) {
		// Maps the sendEmail2Response element in this namespace to this class.
		envelope.a("http://www.lannolix.com/Utilities/",
				"sendEmail2Response", getClass());
	}

}
