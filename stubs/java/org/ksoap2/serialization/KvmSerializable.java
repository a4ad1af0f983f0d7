// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object written and read by index: property i is named and typed by getPropertyInfo(i, ...),
 * read with getProperty(i) when a request is written and set with setProperty(i, value) when a
 * reply is read.
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
