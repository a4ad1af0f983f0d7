// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes the text of one value type; registered on an envelope with
 * addMapping(namespace, name, class, marshal).
 */
public interface Marshal {

    /**
     * Called on the element's START_TAG; must leave the parser on its END_TAG. namespace and name
     * are those of the type the value was matched on (e.g. xsd and "dateTime").
     */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the value's content (the element's tags are written by the envelope). */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
