package lannolix.clientservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Parameters of the CreateAccountByPartnerLicenseKey operation, sent as flat string and boolean
 * properties.
 */
public class CreateAccountByPartnerLicenseKeyRequest {
    /**< First name of account owner */
    public String firstName;
    /**< Username of the account */
    public String userName;
    /**< Password value used for creating the account.*/
    public String password;
    /**< Email address of the account */
    public String email;
    /**< License key */
    public String licenseKey;
    /**< Partner key */
    public String partnerLicenseKey;
    /**< Language preference */
    public String localeCode;
    /**< Ultra safe mode flag */
    public boolean isUltraSafe;
    /**< Secret question used during password recovery. */
    public String secretQuestion;
    /**< Secret answer used during password recovery. */
    public String answer;

	public SoapObject toSoapObject(){
		// The property names below are the element names sent on the wire and must match the
		// service's parameter names exactly.
		SoapObject result = new SoapObject("vaultservice.example", "CreateAccountByPartnerLicenseKey");
		result.addProperty("firstName", firstName);
		result.addProperty("userName", userName);
		result.addProperty("password", password);
		result.addProperty("email", email);
		result.addProperty("licenseKey", licenseKey);
		result.addProperty("partnerLicenseKey", partnerLicenseKey);
		result.addProperty("localeCode", localeCode);
		result.addProperty("isUltraSafe", isUltraSafe);
		result.addProperty("secretQuestion", secretQuestion);
		result.addProperty("answer", answer);
		return result;
	}
	
	public static String getMethodName(){
		String ns = "vaultservice.example";
		// The namespace has no trailing slash, so one is added, giving
		// "vaultservice.example/CreateAccountByPartnerLicenseKey".
		if (!ns.endsWith("/")) 
            ns += "/";
		ns += "CreateAccountByPartnerLicenseKey";
		return ns;
	}
	
	/**
	 * Adds no mappings, since every property sent is a string or a boolean.
	 */
	public void register(SoapSerializationEnvelope envelope){
	}

}
