// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A request operation (namespace + method name) with its named parameters in the order added; also
 * what an unmapped reply element with child elements is read into.
 */
public class SoapObject implements KvmSerializable {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** value: a String, Integer, Long, Boolean, a KvmSerializable, or anything with a Marshal. */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        properties.add(info);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void setProperty(int index, Object value) {
        properties.get(index).value = value;
    }

    public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
        info.value = p.value;
    }
}
