/*
 * Receives the GetPhyPath reply as a KvmSerializable with one string property stored in result.
 * Index 0 is the only one handled; other indices are ignored or yield null.
 */
package privono.com.ws.uploadpath;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetPhyPathResponse extends PhyPathBase
{
    public String result;

    public Object getProperty(int propertyId)
    {
        Object propertyValueObj = null;
        switch (propertyId) {
        case 0:
            propertyValueObj = result;
            break;
        }
        return propertyValueObj;
    }

    public int getPropertyCount()
    {
        return 1;
    }

    public void getPropertyInfo(int propertyId, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (propertyId) {
        case 0:
            // This element name must match the reply for the parser to set result.
            propertyInfo.name = "GetPhyPathResult";
            propertyInfo.type = String.class;
            break;
        }
    }

    public void setProperty(int propertyId, Object propertyValue)
    {
        switch (propertyId) {
        case 0:
            // A plain cast, so the value must be a String or null.
            result = (String)propertyValue;
            break;
        }
    }

    public void register(SoapSerializationEnvelope envelope)
    {
        // Maps GetPhyPathResponse in the tempuri namespace to this class, so that PhyPathClient
        // can cast the parsed body.
        envelope.addMapping( "http://tempuri.org/", "GetPhyPathResponse", this.getClass());
    }
}
