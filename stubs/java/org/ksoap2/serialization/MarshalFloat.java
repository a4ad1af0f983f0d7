// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
package org.ksoap2.serialization;

import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * xsd:float, xsd:double and xsd:decimal as Float, Double and BigDecimal.
 */
public class MarshalFloat implements Marshal {

    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        String text = parser.nextText().trim();
        if ("float".equals(name)) {
            return Float.valueOf(text);
        } else if ("double".equals(name)) {
            return Double.valueOf(text);
        }
        // Any type name other than float or double gives a BigDecimal here, whereas ksoap2 throws
        // a RuntimeException unless the name is decimal.
        return new BigDecimal(text);
    }

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(instance.toString());
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "float", Float.class, this);
        envelope.addMapping(envelope.xsd, "double", Double.class, this);
        envelope.addMapping(envelope.xsd, "decimal", BigDecimal.class, this);
    }
}
