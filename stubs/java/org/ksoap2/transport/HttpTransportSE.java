// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
// Only the members the project calls are here.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

/**
 * Calls a SOAP 1.1 service: POSTs the envelope to url with the SOAPAction header and reads the reply
 * into the envelope (bodyIn).
 */
public class HttpTransportSE {

    public String url;
    /** Connect and read timeout in milliseconds. */
    public int timeout;
    /** When set, requestDump and responseDump keep the last request and reply. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * headers: HeaderProperty items set on the request after the standard ones (so they may replace
     * them, e.g. User-Agent); may be null. A reply with an HTTP error status is still read when it has
     * a body (a SOAP Fault, then in bodyIn).
     */
    public void call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException {
        // call returns nothing here, whereas ksoap2's call returns the reply's HTTP headers as a
        // List of HeaderProperty.
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();
        request.write('\r');
        request.write('\n');
        byte[] requestData = request.toByteArray();
        requestDump = debug ? new String(requestData, "UTF-8") : null;
        responseDump = null;

        ServiceConnectionSE connection = new ServiceConnectionSE(url, timeout);
        try {
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Connection", "close");
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty property = (HeaderProperty) header;
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            connection.setRequestMethod("POST");
            connection.connect();
            OutputStream os = connection.openOutputStream();
            os.write(requestData);
            os.flush();
            os.close();

            InputStream is;
            try {
                is = connection.openInputStream();
            } catch (IOException e) {
                is = connection.getErrorStream();
                if (is == null) {
                    throw e;
                }
            }
            try {
                if (debug) {
                    ByteArrayOutputStream dump = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = is.read(buffer)) > 0) {
                        dump.write(buffer, 0, n);
                    }
                    responseDump = new String(dump.toByteArray(), "UTF-8");
                    is.close();
                    is = new ByteArrayInputStream(dump.toByteArray());
                }
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(is, null);
                envelope.parse(parser);
            } finally {
                is.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
