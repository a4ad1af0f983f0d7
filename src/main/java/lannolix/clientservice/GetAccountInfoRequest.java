/*
 * Carries the credentials for the account info call (user name, password and an authentication
 * token) as three indexed properties serialized under capitalized element names.
 * GetAccountInfoCall nests it and calls register, which maps the element name
 * "GetAccountInfoRequest" to this class in the envelope.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountInfoRequest extends AccountInfoBase{

	public String userName;
	
	public String password;
	
	public String authenticationToken;

	public Object getProperty(int index) {
		switch(index){
		case 0: return userName;
		case 1: return password;
		case 2: return authenticationToken;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 3;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		// Indices 0 to 2 here must line up with getProperty and setProperty. An index outside that
		// range leaves info untouched.
		switch(index){
		case 0: 
			info.name = "UserName";
			info.type = new String().getClass();
			break;
		case 1: 
			info.name = "Password";
			info.type = new String().getClass();
			break;
		case 2: 
			info.name = "AuthenticationToken";
			info.type = new String().getClass();
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		case 0: userName = (String)value;
			break;
		case 1: password = (String)value;
			break;
		case 2: authenticationToken = (String)value;
			break;
		}		
	}

	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","GetAccountInfoRequest", this.getClass());
	}
}
