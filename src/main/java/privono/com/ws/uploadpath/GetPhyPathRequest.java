package privono.com.ws.uploadpath;

import org.ksoap2.a.i;
import org.ksoap2.a.k;

public class GetPhyPathRequest
{
    public String username;
    public String registryId;

    public i buildRequest()
    {
        i soapRequest = new i("http://tempuri.org/", "GetPhyPath");
        soapRequest.b( "username", username);
        // The field registryId is sent as strRegistryId, so renaming the field leaves the wire
        // name unchanged.
        soapRequest.b( "strRegistryId", registryId);
        return soapRequest;
    }

    public static String getSoapAction()
    {
        return "http://tempuri.org/" + ("http://tempuri.org/".endsWith("/") ? "" : "/") + "GetPhyPath";
    }

    public void register(k envelope)
    {
    }
}
