// Stand-in written for this project in place of ksoap2-android (and its kxml2 kdom Element), which
// isn't served by Maven Central. Only what the SOAP envelope needs to write header elements is here.
package org.kxml2.kdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * An XML element for SoapEnvelope.headerOut: a name, attributes and children (text or elements),
 * written as they are.
 */
public class Element {

    /** Child types, as in kdom's Node. */
    public static final int ELEMENT = 2;
    public static final int TEXT = 4;

    private String namespace;
    private String name;
    private final List<String[]> attributes = new ArrayList<String[]>();
    private final List<Object> children = new ArrayList<Object>();

    public Element createElement(String namespace, String name) {
        Element element = new Element();
        element.namespace = namespace;
        element.name = name;
        return element;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttribute(String namespace, String name, String value) {
        attributes.add(new String[] { namespace, name, value });
    }

    /** type is ELEMENT (child is an Element) or TEXT (child is a String). */
    public void addChild(int type, Object child) {
        children.add(child);
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.startTag(namespace, name);
        for (String[] attribute : attributes) {
            writer.attribute(attribute[0], attribute[1], attribute[2]);
        }
        for (Object child : children) {
            if (child instanceof Element) {
                ((Element) child).write(writer);
            } else {
                writer.text(String.valueOf(child));
            }
        }
        writer.endTag(namespace, name);
    }
}
