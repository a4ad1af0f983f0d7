/*
 * Wraps a single system name at index 0, serialized under the element name SystemName. For any
 * other index, getProperty returns null and the setters do nothing.
 */
package lannolix.clientservice;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class SystemNameWrapper extends AccountInfoBase{

	public String systemName;
	
	public Object getProperty(int index){
		switch(index){
		case 0: return systemName;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 1;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0: 
			info.name = "SystemName";
			info.type = new String().getClass();
			break;
		}
	}

	public void setProperty(int index, Object value) {
		switch(index){
		case 0: systemName = (String)value;
			break;
		}		
	}
	
}
