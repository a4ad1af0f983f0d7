/*
 * Holds one page of a file and folder listing: a MethodResult status, a total count and the page's
 * items as ArrayOfFileInfo. register maps this element and both nested types, so the envelope
 * builds those objects and the casts in setProperty hold.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountFilesAndFoldersResponse extends AccountInfoBase {

	public MethodResult result;
	
	public int totalCount;
	
	public ArrayOfFileInfo items;

	public Object getProperty(int index){
		switch(index){
		case 0: return result;
		case 1: return totalCount;
		case 2: return items;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 3;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0:
			info.name = "GetAccountFilesAndFoldersResult";
			info.type = new MethodResult().getClass();
			break;
		case 1:
			// These two element names are lowercase, unlike the result element, and must match the
			// service's names exactly.
			info.name = "totalCount";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 2:
			info.name = "items";
			info.type = new ArrayOfFileInfo().getClass();
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		case 0: result = (MethodResult)value;
			break;
		// Parsed from text, so "250" becomes 250, and non-numeric text throws
		// NumberFormatException.
		case 1: totalCount = Integer.parseInt(value.toString());
			break;
		case 2: items = (ArrayOfFileInfo)value;
			break;
		}		
	}
	
	public void register(SoapSerializationEnvelope envelope){
		envelope.addMapping("vaultservice.example","GetAccountFilesAndFoldersResponse", this.getClass());
		new MethodResult().register(envelope);
		new ArrayOfFileInfo().register(envelope);
	}
}
