package lannolix.clientservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Parameters of GetAccountSystems: credentials plus the server that hosts the account.
 */
public class GetAccountSystemsRequest {
    /**< Username of the account */
    public String userName;
    /**< Password of the account */
    public String password;
    /**< Name of the server where the account is hosted.*/
    public String serverName;

	public SoapObject toSoapObject(){
		SoapObject result = new SoapObject("vaultservice.example", "GetAccountSystems");
		result.addProperty("userName", userName);
		result.addProperty("password", password);
		result.addProperty("serverName", serverName);
		return result;
	}
	
	public static String getMethodName(){
		String ns = "vaultservice.example";
		// Gives "vaultservice.example/GetAccountSystems".
		if (!ns.endsWith("/")) 
            ns += "/";
		ns += "GetAccountSystems";
		return ns;
	}

	/**
	 * No mappings needed, as all properties are strings.
	 */
	public void register(SoapSerializationEnvelope envelope){
	}
}
