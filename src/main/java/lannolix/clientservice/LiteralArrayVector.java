package lannolix.clientservice;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.a.e;
import org.ksoap2.a.h;
import org.ksoap2.a.k;

/**
 * Every index reports the same item name and element class, and incoming items are appended in
 * arrival order.
 */
public abstract class LiteralArrayVector extends Vector implements e{

	private static final long serialVersionUID = 1L;
	
	public void register(k envelope, String namespace, String serializationKey) {
		envelope.a(namespace, serializationKey, this.getClass());
		registerElementType(envelope, namespace);
    }

	private void registerElementType(k envelope, String namespace) {
		Class elementType = getElementClass();
		Object check;
		try {
			// Needs a public no-argument constructor. Any failure is printed and swallowed,
			// leaving only the array's own mapping.
			check = elementType.newInstance();
			// only serializable element types need a mapping
			if(check instanceof e)
				envelope.a(namespace, "", elementType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, h info) {
		info.h = getItemDescriptor();
		info.l = getElementClass();
	}
	
	@Override
	public Object getProperty(int index) {
		return this;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void setProperty(int index, Object value) {
		// The index is ignored; items keep arrival order, and duplicates are kept.
		addElement(value);
	}

	protected String getItemDescriptor() {
		return "item";
	}

	protected abstract Class getElementClass();
	
}
