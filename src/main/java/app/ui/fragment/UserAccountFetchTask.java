/*
 * Asks the client service how much space the signed-in user's account uses, sending the stored
 * user name and password, and returns that figure in KB. Any failure of the call, and any result
 * code other than Success, is raised as a SosResultCodeException.
 */
package app.ui.fragment;

import privono.com.SosApplication;
import privono.com.exception.SosResultCodeException;
import privono.com.model.User;
import privono.com.ws.ClientServiceClient;
import privono.com.ws.SosResultCode;
import lannolix.clientservice.GetAccountUsedSpaceRequest;
import lannolix.clientservice.GetAccountUsedSpaceResponse;

import java.util.concurrent.Callable;

public class UserAccountFetchTask implements Callable<Long> {
    @Override
    public Long call() throws SosResultCodeException {
        return fetchAccountData();
    }

    public Long fetchAccountData() throws SosResultCodeException {
        User user = SosApplication.getUser();
        GetAccountUsedSpaceRequest request = new GetAccountUsedSpaceRequest();
        request.userName = user.userName;
        request.password = user.password;
        GetAccountUsedSpaceResponse resp = null;
        try {
            ClientServiceClient client = new ClientServiceClient(3 * 60 * 1000);
            resp = client.getAccountUsedSpace(request);
        }
        catch (Exception e) {
            // Wrapping the error keeps the method's throws clause to this one checked exception.
            throw new SosResultCodeException(e);
        }

        // This line is reached only after the call returned without an exception, so resp has been
        // assigned.
        SosResultCode resultCode = SosResultCode.fromClientServiceResultCode(resp.result);

        if (resultCode != SosResultCode.Success)
            throw new SosResultCodeException(resultCode);

        return resp.usedSpaceInKB;
    }
}
