/*
 * Typed SOAP array whose child elements are named SystemInfo but are built as SystemNameWrapper
 * objects; register maps ArrayOfSystemInfo in the lannolix.com namespace.
 */
package lannolix.clientservice;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ArrayOfSystemInfo extends LiteralArrayVector {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getItemDescriptor() {
		return "SystemInfo";
	}

	@Override
	protected Class getElementClass() {
		return new SystemNameWrapper().getClass();
	}

    public void register(SoapSerializationEnvelope envelope) {
    	register(envelope, "lannolix.com", "ArrayOfSystemInfo");
    }
}
