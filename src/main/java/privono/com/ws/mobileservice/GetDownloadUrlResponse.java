/*
 * KVM bean that ksoap2 fills by index. getPropertyInfo names index 0 GetDownloadUrlResult and
 * index 1 url, and setProperty stores each value at the same index.
 */
package privono.com.ws.mobileservice;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Reply with a result code and the address to GET the file from.
 */
public class GetDownloadUrlResponse implements KvmSerializable {

	public ResultCode result;

	public String url;

	public Object getProperty(int index) {
		switch (index) {
		case 0: return result;
		case 1: return url;
		// Indexes other than 0 and 1 give null.
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "GetDownloadUrlResult";
			// The constants have no bodies, so any constant's getClass is ResultCode itself;
			// ksoap2 reads the element as that type.
			info.type = ResultCode.values()[0].getClass();
			break;
		case 1:
			info.name = "url";
			info.type = new String().getClass();
			break;
		}
	}

	public void setProperty(int index, Object value) {
		switch (index) {
		// Throws IllegalArgumentException unless the text names a ResultCode constant.
		case 0: result = ResultCode.valueOf(value.toString());
			break;
		case 1: url = (String) value;
			break;
		}
	}

	public void register(SoapSerializationEnvelope envelope) {
		// Maps the response element to this class, so the envelope can build a
		// GetDownloadUrlResponse for the caller's cast.
		envelope.addMapping("vaultservice.example", "GetDownloadUrlResponse", this.getClass());
	}

}
