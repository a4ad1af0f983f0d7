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

/**
 * Runs registration off the main thread through call; returns a User or throws
 * SosResultCodeException.
 */
class UserRegistrationTask implements Callable {
	private final String token;
	private final String firstName;
	private final String accountId;		
	private final String address;
	private final String lastName;
    private final String phone;
    private final boolean useSsl;
    
    public UserRegistrationTask(boolean useSsl, String token, String accountId, String firstName, 
            String lastName, String phone, String address) {
        this.useSsl = useSsl;
        this.token = token;
        this.accountId = accountId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;        
        this.address = address;
    }
    
    public User registerUser() throws SosResultCodeException
    {
        SosResultCode resultCode;
        ClientServiceClient client = new ClientServiceClient(180000);
        
        // The partner licence request is used only when the flag is on and a token is given;
        // otherwise a trial account is created.
        if (FeatureFlags.enableLogging && !TextUtils.isEmpty(token)) {
            CreateAccountByPartnerLicenseKeyRequest createAccountRequest = new CreateAccountByPartnerLicenseKeyRequest();
            createAccountRequest.firstName = accountId;
            createAccountRequest.userName = firstName;
            createAccountRequest.email = firstName;
            createAccountRequest.password = lastName;
            createAccountRequest.partnerLicenseKey = token;
            createAccountRequest.isUltraSafe = useSsl;
            // The question and answer are only sent when useSsl is false.
            if (!useSsl) {
                createAccountRequest.secretQuestion = phone;
                createAccountRequest.answer = address;
            }
            
            try {
                // Any transport or parsing error is wrapped, so callers handle just one exception
                // type.
                resultCode = SosResultCode.fromClientServiceResultCode(
                        client.createAccountByPartnerLicenseKey(createAccountRequest).result);
            }
            catch (Exception e) {
                throw new SosResultCodeException(e);
            }
        }
        else {
            CreateTrialAccountRequest createAccountRequest = new CreateTrialAccountRequest();
            createAccountRequest.firstName = accountId;
            createAccountRequest.userName = firstName;
            createAccountRequest.email = firstName;
            createAccountRequest.password = lastName;
            createAccountRequest.customerTypeCode = "Free";
            createAccountRequest.referralCode = "Android";
            createAccountRequest.isUltraSafe = useSsl;
            if (!useSsl) {
                createAccountRequest.secretQuestion = phone;
                createAccountRequest.answer = address;
            }
            
            try {
                resultCode = SosResultCode.fromString(client.createTrialAccount(createAccountRequest).result.code);
            }
            catch (Exception e) {
                throw new SosResultCodeException(e);
            }
        }
        
        // A reply that parses but is not Success also fails, carrying the server's code.
        if (resultCode != SosResultCode.Success) {
            throw new SosResultCodeException(resultCode);
        }
    
        // Built from the constructor arguments, not from the server reply.
        return new User(firstName, lastName);
    }

    public Object call() throws SosResultCodeException  {
    	return registerUser();
    }
}
