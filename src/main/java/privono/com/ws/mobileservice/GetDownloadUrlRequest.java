/*
 * Plain holder of the GetDownloadUrl parameters. MobileServiceSoapBase calls register, then
 * toSoapObject for the body, and sends the body with getSoapAction as the action.
 */
package privono.com.ws.mobileservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Parameters of GetDownloadUrl: credentials, the backup server and the backed-up file's system and
 * FileID (as listed by GetAccountFilesAndFolders).
 */
public class GetDownloadUrlRequest {

	public String userName;
	public String password;
	public String serverName;
	public String systemName;
	public long fileId;

	public SoapObject toSoapObject() {
		// The namespace and method name here must match the literal in getSoapAction.
		SoapObject result = new SoapObject("vaultservice.example", "GetDownloadUrl");
		result.addProperty("userName", userName);
		result.addProperty("password", password);
		result.addProperty("serverName", serverName);
		result.addProperty("systemName", systemName);
		// Properties are sent in the order they are added, under these element names; fileId goes
		// out as a long.
		result.addProperty("fileId", fileId);
		return result;
	}

	public static String getSoapAction() {
		String ns = "vaultservice.example";
		// Gives "vaultservice.example/GetDownloadUrl".
		if (!ns.endsWith("/"))
			ns += "/";
		ns += "GetDownloadUrl";
		return ns;
	}

	/**
	 * No mappings needed, as the request carries only strings and a number.
	 */
	public void register(SoapSerializationEnvelope envelope) {
	}

}
