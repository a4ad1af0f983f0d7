/*
 * Builds the GetAccountUsedSpace SOAP body from a user name and password as two plain properties.
 * register is empty because both properties are plain strings.
 */
package lannolix.clientservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountUsedSpaceRequest {
	/**< Username of the account */
    public String userName;
    /**< Password of the account */
    public String password;

	public SoapObject toSoapObject(){
		SoapObject result = new SoapObject("vaultservice.example", "GetAccountUsedSpace");
		result.addProperty("userName", userName);
		result.addProperty("password", password);
		return result;
	}
	
	/**
	 * "vaultservice.example" has no trailing slash, so one is added, yielding
	 * "vaultservice.example/GetAccountUsedSpace".
	 */
	public static String getMethodName(){
		String ns = "vaultservice.example";
		if (!ns.endsWith("/")) 
            ns += "/";
		ns += "GetAccountUsedSpace";
		return ns;
	}
	
	public void register(SoapSerializationEnvelope envelope){
	}
}
