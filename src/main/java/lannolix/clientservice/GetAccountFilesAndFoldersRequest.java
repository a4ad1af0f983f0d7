package lannolix.clientservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Parameters for one page of a folder listing: startIndex and pageSize pick the slice, and
 * sortField and sortDirection set the order.
 */
public class GetAccountFilesAndFoldersRequest {
    /**< Username of the account */
    public String userName;
    /**< Password of the account */
    public String password;
    /**< Name of the server where the account is hosted.*/
    public String serverName;
    /**< System Name of system which backups we are to retrieve */
    public String systemName;
    /** Path to folder */
    public String path;
    /**< Name of field to sort results on */
    public SortField sortField;
    /**< Sort direction */
    public SortDirection sortDirection;
    /**< Index of first returned item */
    public int startIndex; 
    /**< Number of items returned */
    public int pageSize;

	public SoapObject toSoapObject(){
		SoapObject result = new SoapObject("vaultservice.example", "GetAccountFilesAndFolders");
		result.addProperty("userName", userName);
		result.addProperty("password", password);
		result.addProperty("serverName", serverName);
		result.addProperty("systemName", systemName);
		result.addProperty("path", path);
		// sortField and sortDirection must be set: they go out by constant name, and a null one
		// throws NullPointerException here.
		result.addProperty("sortField", sortField.toString());
		result.addProperty("sortDirection", sortDirection.toString());
		result.addProperty("startIndex", startIndex);
		result.addProperty("pageSize", pageSize);
		return result;
	}
	
	public static String getMethodName(){
		String ns = "vaultservice.example";
		if (!ns.endsWith("/")) 
            ns += "/";
		ns += "GetAccountFilesAndFolders";
		return ns;
	}
	
	/**
	 * No mappings needed, as the enums are sent as strings.
	 */
	public void register(SoapSerializationEnvelope envelope){
	}
}
