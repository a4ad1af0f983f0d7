/*
 * Holds the response of the account systems call: a MethodResult status at index 0 and the list of
 * systems as ArrayOfSystemInfo at index 1. register maps this element and both nested types before
 * parsing. The envelope then builds them as those classes rather than generic objects, which the
 * casts in setProperty need.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountSystemsResponse extends AccountInfoBase {

	public MethodResult result;
	
	public ArrayOfSystemInfo systems;

	public Object getProperty(int index){
		switch(index){
		case 0: return result;
		case 1: return systems;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0:
			info.name = "GetAccountSystemsResult";
			info.type = new MethodResult().getClass();
			break;
		case 1:
			info.name = "systems";
			info.type = new ArrayOfSystemInfo().getClass();
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		case 0: result = (MethodResult)value;
			break;
		case 1: systems = (ArrayOfSystemInfo)value;
			break;
		}		
	}
	
	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","GetAccountSystemsResponse", this.getClass());
		new MethodResult().register(envelope);
		new ArrayOfSystemInfo().register(envelope);
	}
}
