/*
 * Status block embedded in several responses, holding an integer result plus a code and a message
 * string at indices 0, 1 and 2. The responses that embed it call register so the envelope maps the
 * "MethodResult" element to this class.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class MethodResult extends AccountInfoBase {

	public int result;
	
	public String code;
	
	public String message;
	
	public Object getProperty(int index){
		switch(index){
		case 0: return result;
		case 1: return code;
		case 2: return message;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 3;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0: 
			info.name = "Result";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 1: 
			info.name = "Code";
			info.type = new String().getClass();
			break;
		case 2: 
			info.name = "Message";
			info.type = new String().getClass();;
			break;
		}
	}

	public void setProperty(int index, Object value) {
		switch(index){
		// The integer travels as text, so "0" becomes 0. Non-numeric or out-of-int-range text
		// throws NumberFormatException.
		case 0: result = Integer.parseInt(value.toString());
			break;
		case 1: code = (String)value;
			break;
		case 2: message = (String)value;
			break;
		}		
	}
	
	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","MethodResult", this.getClass());
	}
	
}
