/*
 * Base for SOAP arrays stored as a Vector. ksoap2 sees one property whose name is the item
 * descriptor and whose type is the element class, and each parsed child element is appended
 * through setProperty. Subclasses supply the element class and may rename the descriptor. register
 * maps the array type and, when the element class can be instantiated as a KvmSerializable, the
 * element type as well.
 */
package lannolix.clientservice;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public abstract class LiteralArrayVector extends Vector implements KvmSerializable{

	private static final long serialVersionUID = 1L;
	
	public void register(SoapSerializationEnvelope envelope, String namespace, String serializationKey) {
		envelope.addMapping(namespace, serializationKey, this.getClass());
		registerElementType(envelope, namespace);
    }

	private void registerElementType(SoapSerializationEnvelope envelope, String namespace) {
		Class elementType = getElementClass();
		Object check;
		try {
			check = elementType.newInstance();
			// only serializable element types need a mapping
			if(check instanceof KvmSerializable)
				envelope.addMapping(namespace, "", elementType);
		} catch (Exception e) {
			// If the element class cannot be instantiated, the error is printed and swallowed, and
			// the array mapping added earlier stays in place.
			e.printStackTrace();
		}
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = getItemDescriptor();
		info.type = getElementClass();
	}
	
	@Override
	public Object getProperty(int index) {
		// Returning the vector itself, together with a count of 1, lets the serializer write every
		// element under the one item property.
		return this;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void setProperty(int index, Object value) {
		addElement(value);
	}

	protected String getItemDescriptor() {
		return "item";
	}

	protected abstract Class getElementClass();
	
}
