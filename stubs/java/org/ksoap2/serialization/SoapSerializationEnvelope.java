// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
// Only the members the project calls (and what they need) are here.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes bodyOut (a SoapObject: the operation and its parameters) and reads the reply's first Body
 * element into the class mapped to its namespace + name.
 * <p>
 * Writing: with dotNet the operation element is unprefixed with xmlns="its namespace", so the
 * parameter elements (written without a namespace of their own) are in that namespace too. Each value
 * carries i:type; a null value is written as i:null="true"; a KvmSerializable
 * value is written as its properties, in index order, named by getPropertyInfo.
 * <p>
 * Reading: a KvmSerializable is filled by matching each child element's local name to the
 * getPropertyInfo names and calling setProperty(index, value). The value's type is the element's
 * i:type if it has one, else the PropertyInfo type: String, Integer, Long and Boolean are read as
 * such, a class with a Marshal by its Marshal, a mapped class as a new instance filled the same way;
 * anything else (enums, float) as a SoapPrimitive holding the text, or a SoapObject when it has child
 * elements. i:nil/i:null="true" gives null.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Writes the operation element the way .NET (ASMX) services expect. */
    public boolean dotNet;
    /** Skip reply elements that match no property instead of failing. */
    public boolean avoidExceptionForUnknownProperty;

    private static final class Mapping {
        final String namespace;
        final String name;
        final Class clazz;
        final Marshal marshal;

        Mapping(String namespace, String name, Class clazz, Marshal marshal) {
            this.namespace = namespace;
            this.name = name;
            this.clazz = clazz;
            this.marshal = marshal;
        }
    }

    private final Map<String, Mapping> qNameToMapping = new HashMap<String, Mapping>();
    private final Map<Class, Mapping> classToMapping = new HashMap<Class, Mapping>();

    public SoapSerializationEnvelope(int version) {
        super(version);
        Marshal defaultMarshal = new DefaultMarshal();
        addMapping(xsd, "string", String.class, defaultMarshal);
        addMapping(xsd, "int", Integer.class, defaultMarshal);
        addMapping(xsd, "long", Long.class, defaultMarshal);
        addMapping(xsd, "boolean", Boolean.class, defaultMarshal);
    }

    public void addMapping(String namespace, String name, Class clazz) {
        addMapping(namespace, name, clazz, null);
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        Mapping mapping = new Mapping(namespace, name, clazz, marshal);
        qNameToMapping.put(key(namespace, name), mapping);
        classToMapping.put(clazz, mapping);
    }

    private static String key(String namespace, String name) {
        return (namespace == null ? "" : namespace) + "}" + name;
    }

    // ---------------------------------------------------------------- writing

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject method = (SoapObject) bodyOut;
        if (dotNet) {
            writer.setPrefix("", method.getNamespace());
        }
        writer.startTag(method.getNamespace(), method.getName());
        writer.attribute(null, "id", "o0");
        writer.attribute(enc, "root", "1");
        writeProperties(writer, method);
        writer.endTag(method.getNamespace(), method.getName());
    }

    private void writeProperties(XmlSerializer writer, KvmSerializable object) throws IOException {
        Hashtable properties = new Hashtable();
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < object.getPropertyCount(); i++) {
            info.clear();
            object.getPropertyInfo(i, properties, info);
            writeElement(writer, info.namespace, info.name, object.getProperty(i));
        }
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        Mapping mapping = value == null ? null : classToMapping.get(value.getClass());
        boolean typed = mapping != null;
        if (typed && writer.getPrefix(mapping.namespace, false) == null) {
            writer.setPrefix("n0", mapping.namespace);
        }
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(xsi, "null", "true");
        } else {
            if (typed) {
                writer.attribute(xsi, "type", writer.getPrefix(mapping.namespace, false) + ":" + mapping.name);
            }
            if (mapping != null && mapping.marshal != null) {
                mapping.marshal.writeInstance(writer, value);
            } else if (value instanceof KvmSerializable) {
                writeProperties(writer, (KvmSerializable) value);
            } else {
                throw new RuntimeException("Cannot serialize: " + value);
            }
        }
        writer.endTag(namespace, name);
    }

    // ---------------------------------------------------------------- reading

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = read(parser, null);
    }

    /**
     * Reads the element at the parser's START_TAG and leaves the parser on its END_TAG. expected is
     * null for the Body element itself, whose namespace + name picks the class.
     */
    private Object read(XmlPullParser parser, PropertyInfo expected) throws IOException, XmlPullParserException {
        // An href attribute is not followed here, whereas ksoap2 resolves href="#id" to the
        // multiRef element with that id.
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(xsi, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(parser);
            return null;
        }

        Mapping mapping;
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String namespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
            mapping = qNameToMapping.get(key(namespace, type.substring(colon + 1)));
        } else if (expected != null) {
            mapping = classToMapping.get(expected.type);
        } else {
            mapping = qNameToMapping.get(key(parser.getNamespace(), parser.getName()));
        }

        if (mapping != null && mapping.marshal != null) {
            return mapping.marshal.readInstance(parser, mapping.namespace, mapping.name, expected);
        }
        if (mapping != null) {
            Object instance;
            try {
                instance = mapping.clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot create " + mapping.clazz + ": " + e);
            }
            // A mapped class that is not KvmSerializable is read as unmapped here, whereas ksoap2
            // reads a Vector class as an array and throws "no deserializer" for other classes.
            if (instance instanceof KvmSerializable) {
                readProperties(parser, (KvmSerializable) instance);
                return instance;
            }
        }
        return readUnmapped(parser);
    }

    private void readProperties(XmlPullParser parser, KvmSerializable object)
            throws IOException, XmlPullParserException {
        Hashtable properties = new Hashtable();
        PropertyInfo info = new PropertyInfo();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            int count = object.getPropertyCount();
            int index = -1;
            for (int i = 0; i < count && index < 0; i++) {
                info.clear();
                object.getPropertyInfo(i, properties, info);
                if (name.equals(info.name)
                        && (info.namespace == null || info.namespace.equals(parser.getNamespace()))) {
                    index = i;
                }
            }
            if (index >= 0) {
                object.setProperty(index, read(parser, info));
            } else if (avoidExceptionForUnknownProperty) {
                skip(parser);
            } else {
                throw new RuntimeException("Unknown Property: " + name);
            }
        }
    }

    /** Text only gives a SoapPrimitive; child elements give a SoapObject. */
    private Object readUnmapped(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, read(parser, null));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        return object != null ? object : new SoapPrimitive(text.toString());
    }

    /** xsd string, int, long and boolean. */
    private static final class DefaultMarshal implements Marshal {

        public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
                throws IOException, XmlPullParserException {
            String text = parser.nextText();
            if ("int".equals(name)) {
                return Integer.valueOf(text.trim());
            } else if ("long".equals(name)) {
                return Long.valueOf(text.trim());
            } else if ("boolean".equals(name)) {
                String value = text.trim().toLowerCase();
                return Boolean.valueOf("1".equals(value) || "true".equals(value));
            }
            return text;
        }

        public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
            writer.text(instance.toString());
        }

        /**
         * Adds nothing here; the constructor adds the string, int, long and boolean mappings,
         * whereas ksoap2's DM.register adds them itself.
         */
        public void register(SoapSerializationEnvelope envelope) {
        }
    }
}
