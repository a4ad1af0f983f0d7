/*
 * Typed SOAP array of FileInfo items: each child element is named FileInfo and built as a
 * FileInfo, and register maps ArrayOfFileInfo in the lannolix.com namespace.
 */
package lannolix.clientservice;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ArrayOfFileInfo extends LiteralArrayVector {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getItemDescriptor() {
		return "FileInfo";
	}

	@Override
	protected Class getElementClass() {
		return new FileInfo().getClass();
	}

    public void register(SoapSerializationEnvelope envelope) {
    	register(envelope, "lannolix.com", "ArrayOfFileInfo");
    }
}
