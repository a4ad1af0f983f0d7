/*
 * Holds one file or folder entry from a backup listing, with its eight fields at indices 0 through
 * 7 for ksoap2-style serialization. getProperty, getPropertyInfo and setProperty must use the same
 * index for the same field. getPropertyCount must equal the number of cases, because the envelope
 * walks indices from zero up to that count.
 */
package lannolix.clientservice;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class FileInfo extends AccountInfoBase {

	public FileItemType type;
	
	public long fileId;
	
	public String name;
	
	public long fileSize;
	
	public String systemName;
	
	public String path;
	
	public Date backupDate;
	
	public long deltaDetailsId;
	
	public Object getProperty(int index){
		switch(index){
		case 0: return type;
		case 1: return fileId;
		case 2: return name;
		case 3: return fileSize;
		case 4: return systemName;
		case 5: return path;
		case 6: return backupDate;
		case 7: return deltaDetailsId;
		default: return null;
		}
	}

	public int getPropertyCount() {
		return 8;
	}

	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
		switch(index){
		case 0: 
			info.name = "Type";
			// Takes the class from the first enum constant, so FileItemType needs at least one
			// constant.
			info.type = FileItemType.values()[0].getClass();
			break;
		case 1: 
			info.name = "FileID";
			info.type = PropertyInfo.LONG_CLASS;
			break;
		case 2: 
			info.name = "Name";
			info.type = new String().getClass();
			break;
		case 3: 
			info.name = "FileSize";
			info.type = PropertyInfo.LONG_CLASS;
			break;
		case 4: 
			info.name = "SystemName";
			info.type = new String().getClass();
			break;
		case 5:
			info.name = "Path";
			info.type = new String().getClass();
			break;
		case 6: 
			info.name = "BackupDate";
			info.type = new Date().getClass();
			break;
		case 7: 
			info.name = "DeltaDetailsID";
			info.type = PropertyInfo.LONG_CLASS;
			break;
		}		
	}

	public void setProperty(int index, Object value) {
		switch(index){
		// Resolves the value by constant name. An unknown name throws IllegalArgumentException and
		// a null value throws NullPointerException.
		case 0: type = FileItemType.valueOf(value.toString());
			break;
		// Parses through toString, so the value may arrive as text or as a boxed number; for
		// example "4096" becomes 4096L, while non-numeric text throws NumberFormatException.
		case 1: fileId = Long.parseLong(value.toString());
			break;
		case 2: name = (String)value;
			break;
		case 3: fileSize = Long.parseLong(value.toString());
			break;
		case 4: systemName = (String)value;
			break;
		case 5: path = (String)value;
			break;
		// The cast needs the envelope to deliver a java.util.Date, and a plain string here throws
		// ClassCastException.
		case 6: backupDate = (Date)value;
			break;
		case 7: deltaDetailsId = Long.parseLong(value.toString());
			break;
		}		
	}
	
}
