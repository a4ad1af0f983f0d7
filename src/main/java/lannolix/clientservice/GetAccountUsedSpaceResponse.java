/*
 * Reads the used-space response into a ResultCode status and the used size as a long, through two
 * indexed properties. register maps only this element name, since neither field is a mapped
 * complex type.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountUsedSpaceResponse extends AccountInfoBase {

	public ResultCode result;
	
	public long usedSpaceInKB;
	
	public Object getProperty(int index){
		switch(index){
		case 0: return result;
		case 1: return usedSpaceInKB;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0:
			info.name = "GetAccountUsedSpaceResult";
			// Takes the enum class from its first constant, so ResultCode needs at least one
			// constant.
			info.type = ResultCode.values()[0].getClass();
			break;
		case 1: 
			info.name = "usedSpaceInKB";
			info.type = PropertyInfo.LONG_CLASS;
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		case 0: result = ResultCode.valueOf(value.toString());
			break;
		// Parsed from the text form, so "2048" becomes 2048L, and non-numeric text throws
		// NumberFormatException.
		case 1: usedSpaceInKB = Long.parseLong(value.toString());
			break;
		}		
	}
	
	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","GetAccountUsedSpaceResponse", this.getClass());
	}
}
