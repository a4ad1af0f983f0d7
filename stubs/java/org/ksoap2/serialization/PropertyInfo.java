// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
package org.ksoap2.serialization;

/**
 * Name, namespace and expected type of one property, filled by KvmSerializable.getPropertyInfo.
 * A null namespace means "no namespace of its own": written unprefixed (in the enclosing default
 * namespace) and matched on the local name when read.
 */
public class PropertyInfo {

    public static final Class OBJECT_CLASS = Object.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class LONG_CLASS = Long.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;

    public String name;
    public String namespace;
    public Object type = OBJECT_CLASS;
    public Object value;

    public void clear() {
        name = null;
        namespace = null;
        type = OBJECT_CLASS;
        value = null;
    }
}
