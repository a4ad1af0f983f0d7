package privono.com.ws.encryption;

import org.ksoap2.a.i;
import org.ksoap2.a.k;

public class GetEncKeyRequest
{
    public String username;
    public String password;

    public i buildRequest()
    {
        i soapRequest = new i("http://tempuri.org/", "getenckey");
        soapRequest.b( "username", username);
        // Element names are lowercase; getSoapAction and GetEncKeyResponse use the same getenckey
        // spelling.
        soapRequest.b( "password", password);
        return soapRequest;
    }

    public static String getSoapAction()
    {
        return "http://tempuri.org/" + ("http://tempuri.org/".endsWith("/") ? "" : "/") + "getenckey";
    }

    public void register(k envelope)
    {
    }
}
