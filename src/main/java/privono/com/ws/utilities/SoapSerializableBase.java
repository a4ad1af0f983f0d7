/*
 * Common KvmSerializable base type for this package's SOAP data classes.
 */
package privono.com.ws.utilities;

import org.ksoap2.serialization.KvmSerializable;

public abstract class SoapSerializableBase implements KvmSerializable {

}
