/*
 * Pairs the outcome of the account info call, as a GetAccountInfoResultEnum at index 0, with the
 * AccountInfo payload at index 1. register chains to AccountInfo so the nested element becomes an
 * AccountInfo object and the cast in setProperty holds.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountInfoResult extends AccountInfoBase{

	public GetAccountInfoResultEnum result;
	
	public AccountInfo accountInfo;

	public Object getProperty(int index) {
		switch(index){
		case 0: return result;
		case 1: return accountInfo;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0: 
			info.name = "Result";
			info.type = GetAccountInfoResultEnum.values()[0].getClass();
			break;
		case 1: 
			info.name = "AccountInfo";
			info.type = new AccountInfo().getClass();
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		// Matched by constant name. Unknown text throws IllegalArgumentException and a null value
		// throws NullPointerException.
		case 0: result = GetAccountInfoResultEnum.valueOf(value.toString());
			break;
		case 1: accountInfo = (AccountInfo)value;
			break;
		}				
	}

	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","GetAccountInfoResult", this.getClass());
		new AccountInfo().register(envelope);
	}
}
