/*
 * Signs a user in with two service calls and builds a User from the results. It first asks the
 * client service for account info, then rejects non-success result codes and blocked account
 * statuses. Next it asks the data processing service at the account's backup server for the
 * encryption key. Service errors and rejections leave as SosResultCodeException.
 */
package privono.com.ui.activity;

import android.text.TextUtils;

import privono.com.exception.SosResultCodeException;
import privono.com.model.User;
import privono.com.ws.ClientServiceClient;
import privono.com.ws.DataProcessingServiceClient;
import privono.com.ws.SosResultCode;
import privono.com.ws.encryption.GetEncKeyRequest;
import privono.com.ws.encryption.GetEncKeyResponse;
import lannolix.clientservice.GetAccountInfoCall;
import lannolix.clientservice.GetAccountInfoRequest;
import lannolix.clientservice.GetAccountInfoResponse;

import java.util.concurrent.Callable;

class LoginTask implements Callable<User> {

    private final String username;
    private final String password;

    public LoginTask(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public User call() throws SosResultCodeException {
        return login();
    }

    /**
     * Runs on the calling thread and blocks until both service calls return.
     */
    public User login() throws SosResultCodeException {
        String serverUrl;
        String encryptionKey;

        GetAccountInfoCall accountInfoCall = new GetAccountInfoCall();
        accountInfoCall.request = new GetAccountInfoRequest();
        accountInfoCall.request.userName = this.username;
        accountInfoCall.request.password = this.password;
        GetAccountInfoResponse accountInfoResponse;

        // Any exception from this call is wrapped, so callers only have to handle
        // SosResultCodeException.
        try {
            accountInfoResponse = new ClientServiceClient(0).getAccountInfo(accountInfoCall);
        } catch (Exception e) {
            throw new SosResultCodeException(e);
        }
        SosResultCode accountInfoResultCode =
                SosResultCode.fromAccountInfoResultCode(accountInfoResponse.result.result);
        if (accountInfoResultCode != SosResultCode.Success) {
            throw new SosResultCodeException(accountInfoResultCode);
        }

        /* Check account status for unsupported values */
        switch (accountInfoResponse.result.accountInfo.accountStatus) {
            case Active:
                break;
            case Cancelled:
                throw new SosResultCodeException(SosResultCode.AccountIsCancelled);
            case Expired:
                throw new SosResultCodeException(SosResultCode.AccountIsExpired);
            case Inactive:
                throw new SosResultCodeException(SosResultCode.AccountIsInactive);
            case Locked:
                throw new SosResultCodeException(SosResultCode.AccountIsLocked);
            case Suspended:
                throw new SosResultCodeException(SosResultCode.AccountIsSuspended);
            // Statuses not listed here fall through, and the login continues just as it does for
            // Active.
            default:
                break;
        }

        // The key request goes to this per-account server rather than to a fixed address.
        serverUrl = accountInfoResponse.result.accountInfo.backupServerName;

        GetEncKeyRequest encKeyRequest = new GetEncKeyRequest();
        encKeyRequest.username = this.username;
        encKeyRequest.password = this.password;

        GetEncKeyResponse encKeyResponse;
        try {
            encKeyResponse = new DataProcessingServiceClient(serverUrl, 0).getEncKey(encKeyRequest);
        } catch (Exception e) {
            throw new SosResultCodeException(e);
        }
        encryptionKey = encKeyResponse.result;

        // A null, empty or literal "error" key counts as a failed key lookup, so no User is built
        // without a usable key.
        if (TextUtils.isEmpty(encryptionKey) || encryptionKey.equals("error")) {
            throw new SosResultCodeException(SosResultCode.UnknownEncryptionKey);
        }

        // The user name comes from the account info, not from what was typed.
        return new User(accountInfoResponse.result.accountInfo.userName, this.password, encryptionKey,
                accountInfoResponse.result.accountInfo);
    }
}
