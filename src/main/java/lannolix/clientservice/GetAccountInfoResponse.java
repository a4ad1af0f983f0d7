/*
 * Outer wrapper of the account info response, holding one GetAccountInfoResult. register maps this
 * element and then the nested result type, which in turn registers AccountInfo, so the whole
 * response tree parses into typed objects and the cast in setProperty succeeds.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountInfoResponse  extends AccountInfoBase{
	
	public GetAccountInfoResult result;

	public Object getProperty(int index) {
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
			info.name = "GetAccountInfoResult";
			info.type = new GetAccountInfoResult().getClass();
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		case 0: result = (GetAccountInfoResult)value;
			break;
		}		
	}
	
	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","GetAccountInfoResponse", this.getClass());
		new GetAccountInfoResult().register(envelope);
	}
}
