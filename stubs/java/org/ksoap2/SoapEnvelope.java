// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
// Only the members the project calls (and what they need) are here.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: writes Envelope and Body around bodyOut, and reads a reply's
 * Body into bodyIn (a SoapFault when the reply is a Fault). What goes inside the Body is up to the
 * subclass (SoapSerializationEnvelope).
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version written. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The reply's first Body element, as read by parseBody; a SoapFault for a Fault. */
    public Object bodyIn;
    /** What writeBody writes; set with setOutputSoapObject. */
    public Object bodyOut;
    /** SOAP header elements; the app sets none (null), so no Header is written. */
    public Element[] headerOut;

    /**
     * These stay the SOAP 1.1 namespaces whatever version the constructor gets, whereas ksoap2
     * picks them from the version, e.g. the SOAP 1.2 envelope namespace for VER12.
     */
    public String env = ENV;
    public String enc = ENC;
    public String xsi = XSI;
    public String xsd = XSD;

    /** version: the callers pass VER11. */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        // No Header is written even when headerOut is set, whereas ksoap2 writes the headerOut
        // elements in a Header before the Body.
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /** Reads Envelope, skips any Header, and reads the first Body element. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        // The Header is skipped here, whereas ksoap2 reads its elements into headerIn.
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null;
        } else if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
        } else {
            parseBody(parser);
        }
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Called on the START_TAG of the first Body element; must set bodyIn. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** From a START_TAG to its matching END_TAG. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
