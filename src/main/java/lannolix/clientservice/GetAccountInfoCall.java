/*
 * Wraps a GetAccountInfoRequest as the single "request" child of the GetAccountInfo SOAP body. It
 * registers the request's class mapping so the envelope can serialize that nested object.
 */
package lannolix.clientservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetAccountInfoCall {

	public GetAccountInfoRequest request;
	
	public SoapObject toSoapObject() {
		SoapObject result = new SoapObject("vaultservice.example", "GetAccountInfo");
		result.addProperty("request", request);
		return result;
	}
	
	/**
	 * Appends a slash when the namespace lacks one, giving "vaultservice.example/GetAccountInfo"
	 * as the SOAP action.
	 */
	public static String getMethodName(){
		String ns = "vaultservice.example";
		if (!ns.endsWith("/")) 
            ns += "/";
		ns += "GetAccountInfo";
		return ns;
	}

	public void register(SoapSerializationEnvelope envelope){
		new GetAccountInfoRequest().register(envelope);
	}
}
