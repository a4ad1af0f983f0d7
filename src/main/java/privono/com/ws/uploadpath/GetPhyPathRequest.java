/*
 * Builds the outgoing GetPhyPath body from a username and a registry id and supplies the matching
 * SOAP action.
 */
package privono.com.ws.uploadpath;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetPhyPathRequest
{
    public String username;
    public String registryId;

    public SoapObject buildRequest()
    {
        SoapObject soapRequest = new SoapObject("http://tempuri.org/", "GetPhyPath");
        soapRequest.addProperty( "username", username);
        // The registry id goes out under the element name strRegistryId, not the field's name.
        soapRequest.addProperty( "strRegistryId", registryId);
        return soapRequest;
    }

    public static String getSoapAction()
    {
        // No separator is added because the namespace already ends in a slash, which gives the
        // namespace followed by GetPhyPath.
        return "http://tempuri.org/" + ("http://tempuri.org/".endsWith("/") ? "" : "/") + "GetPhyPath";
    }

    /**
     * Nothing to map, since both request properties are strings.
     */
    public void register(SoapSerializationEnvelope envelope)
    {
    }
}
