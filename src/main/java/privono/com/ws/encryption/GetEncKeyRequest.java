/*
 * Builds the outgoing getenckey body, with username and password as string properties, and
 * supplies the matching SOAP action.
 */
package privono.com.ws.encryption;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetEncKeyRequest
{
    public String username;
    public String password;

    public SoapObject buildRequest()
    {
        SoapObject soapRequest = new SoapObject("http://tempuri.org/", "getenckey");
        soapRequest.addProperty( "username", username);
        soapRequest.addProperty( "password", password);
        return soapRequest;
    }

    public static String getSoapAction()
    {
        // The namespace already ends in a slash, so no separator is added and the action is the
        // namespace followed by getenckey.
        return "http://tempuri.org/" + ("http://tempuri.org/".endsWith("/") ? "" : "/") + "getenckey";
    }

    /**
     * Nothing to map, since the request carries only string properties.
     */
    public void register(SoapSerializationEnvelope envelope)
    {
    }
}
