/*
 * Maps the response of the partner-license account creation call onto one ResultCode field, using
 * the indexed property accessors that a ksoap2 envelope reads and writes. Call register on the
 * envelope before parsing so that the response element name resolves to this class.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class CreateAccountByPartnerLicenseKeyResponse extends AccountInfoBase {

	public ResultCode result;
	
	public Object getProperty(int index){
		switch(index){
		case 0: return result;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 1;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0:
			info.name = "CreateAccountByPartnerLicenseKeyResult";
			info.type = ResultCode.values()[0].getClass();
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		// The value is matched by enum constant name. Unknown text throws IllegalArgumentException
		// and a null value throws NullPointerException.
		case 0: result = ResultCode.valueOf(value.toString());
			break;
		}		
	}
	
	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","CreateAccountByPartnerLicenseKeyResponse", this.getClass());
	}

}
