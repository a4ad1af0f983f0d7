/*
 * Creates an account on the client service and returns a User built from the email and password.
 * When the logging flag is on and a token is given, it sends the partner license key request;
 * otherwise it requests a free trial account. Both paths wrap any call error, and any result other
 * than Success, in SosResultCodeException. call therefore either returns a User or throws.
 */
package privono.com.ui.activity;

import android.text.TextUtils;

import privono.com.exception.SosResultCodeException;
import privono.com.model.User;
import privono.com.util.FeatureFlags;
import privono.com.ws.SosResultCode;
import privono.com.ws.ClientServiceClient;
import lannolix.clientservice.CreateAccountByPartnerLicenseKeyRequest;
import lannolix.clientservice.CreateTrialAccountRequest;

import java.util.concurrent.Callable;

class UserRegistrationTask implements Callable {
	private final String token;
	private final String email;
	private final String fullName;		
	private final String secretAnswer;
	private final String password;
    private final String secretQuestion;
    private final boolean ultraSafe;
    
    /**
     * The argument order differs from the field order: ultraSafe and token come first, and the
     * answer comes last.
     */
    public UserRegistrationTask(boolean ultraSafe, String token, String fullName, String email, 
            String password, String secretQuestion, String secretAnswer) {
        this.ultraSafe = ultraSafe;
        this.token = token;
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.secretQuestion = secretQuestion;        
        this.secretAnswer = secretAnswer;
    }
    
    public User registerUser() throws SosResultCodeException
    {
        SosResultCode resultCode;
        ClientServiceClient client = new ClientServiceClient(180000);
        
        // With enableLogging false, or with the token null or empty, the trial branch runs even if
        // a token exists.
        if (FeatureFlags.enableLogging && !TextUtils.isEmpty(token)) {
            CreateAccountByPartnerLicenseKeyRequest createAccountRequest = new CreateAccountByPartnerLicenseKeyRequest();
            createAccountRequest.firstName = fullName;
            // The email doubles as the user name in both requests.
            createAccountRequest.userName = email;
            createAccountRequest.email = email;
            createAccountRequest.password = password;
            createAccountRequest.partnerLicenseKey = token;
            createAccountRequest.isUltraSafe = ultraSafe;
            // The question and answer are only sent when ultraSafe is false.
            if (!ultraSafe) {
                createAccountRequest.secretQuestion = secretQuestion;
                createAccountRequest.answer = secretAnswer;
            }
            
            try {
                // The partner response's result is converted from its client-service code, while
                // the trial branch parses result.code as a string.
                resultCode = SosResultCode.fromClientServiceResultCode(
                        client.createAccountByPartnerLicenseKey(createAccountRequest).result);
            }
            catch (Exception e) {
                // Transport or conversion errors are rewrapped here, so callers see a single
                // exception type.
                throw new SosResultCodeException(e);
            }
        }
        else {
            CreateTrialAccountRequest createAccountRequest = new CreateTrialAccountRequest();
            createAccountRequest.firstName = fullName;
            createAccountRequest.userName = email;
            createAccountRequest.email = email;
            createAccountRequest.password = password;
            // Trial accounts are always sent with the fixed customer type and referral values
            // shown.
            createAccountRequest.customerTypeCode = "Free";
            createAccountRequest.referralCode = "Android";
            createAccountRequest.isUltraSafe = ultraSafe;
            if (!ultraSafe) {
                createAccountRequest.secretQuestion = secretQuestion;
                createAccountRequest.answer = secretAnswer;
            }
            
            try {
                resultCode = SosResultCode.fromString(client.createTrialAccount(createAccountRequest).result.code);
            }
            catch (Exception e) {
                throw new SosResultCodeException(e);
            }
        }
        
        // Any code other than Success is thrown, carrying that code.
        if (resultCode != SosResultCode.Success) {
            throw new SosResultCodeException(resultCode);
        }
    
        return new User(email, password);
    }

    /**
     * Runs registerUser. On an executor, the User becomes the future's value and a thrown
     * exception becomes its failure.
     */
    public Object call() throws SosResultCodeException  {
    	return registerUser();
    }
}
