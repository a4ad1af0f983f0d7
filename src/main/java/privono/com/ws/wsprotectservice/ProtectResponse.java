/*
 * KVM bean that ksoap2 fills through setProperty. getPropertyCount reports one property, and
 * getPropertyInfo names it protect2Result with the type ResultCode. register maps the
 * protect2Response element to this class.
 */
package privono.com.ws.wsprotectservice;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Reply of protect2 whose only property, at index 0, is the result code.
 */
public class ProtectResponse implements KvmSerializable {

	public ResultCode result;

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return result;
		}
		// Any index other than 0 gives null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.name = "protect2Result";
			// Any constant's getClass is the ResultCode class, because the constants have no
			// bodies.
			info.type = ResultCode.values()[0].getClass();
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// The text must name a ResultCode constant exactly, or valueOf throws
			// IllegalArgumentException.
			result = ResultCode.valueOf(value.toString());
			break;
		}
	}

	public void register(SoapSerializationEnvelope envelope) {
		// Without this mapping, the reply element has no class to be built as.
		envelope.addMapping("http://tempuri.org/", "protect2Response", getClass());
	}

}
