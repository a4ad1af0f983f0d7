package lannolix.clientservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Parameters of the CreateTrialAccount operation; it carries a customer type code, referral code,
 * phone number and referrer id instead of license keys.
 */
public class CreateTrialAccountRequest {
    /**< First name of account owner */
    public String firstName;
    /**< Username of the account */
    public String userName;
    /**< Password value used for creating the account.*/
    public String password;
    /**<Email address of account*/
    public String email;
    /**< Customer type code */
    public String customerTypeCode;
    /**< Ultra safe mode flag */
    public boolean isUltraSafe;
    /**< Secret question used during password recovery. */
    public String secretQuestion;
    /**< Secret answer used during password recovery. */
    public String answer;
    /** Referral code */
    public String referralCode;
    
    public String phoneNumber;
    
    public String referrerId;
    
	public SoapObject toSoapObject(){
		// Element names below must match the service's parameter names exactly.
		SoapObject result = new SoapObject("vaultservice.example", "CreateTrialAccount");
		result.addProperty("firstName", firstName);
		result.addProperty("userName", userName);
		result.addProperty("password", password);
		result.addProperty("email", email);
		result.addProperty("customerTypeCode", customerTypeCode);
		result.addProperty("isUltraSafe", isUltraSafe);
		result.addProperty("secretQuestion", secretQuestion);
		result.addProperty("answer", answer);
		result.addProperty("referralCode", referralCode);
		result.addProperty("phoneNumber", phoneNumber);
		result.addProperty("referrerId", referrerId);
		return result;
	}
	
	public static String getMethodName(){
		String ns = "vaultservice.example";
		if (!ns.endsWith("/")) 
            ns += "/";
		ns += "CreateTrialAccount";
		return ns;
	}
	
	/**
	 * No mappings needed, as every property sent is a string or a boolean.
	 */
	public void register(SoapSerializationEnvelope envelope){
	}
}
