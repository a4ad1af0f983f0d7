/*
 * Maps the trial account creation response onto a single MethodResult field through ksoap2-style
 * indexed accessors. register maps this element name to the class and also registers MethodResult,
 * so the nested result element is built as a MethodResult and the cast in setProperty holds.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class CreateTrialAccountResponse extends AccountInfoBase {

	public MethodResult result;
	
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
			info.name = "CreateTrialAccountResult";
			info.type = new MethodResult().getClass();
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		case 0: result = (MethodResult)value;
			break;
		}		
	}
	
	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","CreateTrialAccountResponse", this.getClass());
		new MethodResult().register(envelope);
	}

}
