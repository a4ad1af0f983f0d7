// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 Fault read from a reply; SoapEnvelope.parse puts it in bodyIn (it is not thrown).
 */
public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public String faultcode;
    public String faultstring;

    /** Called on the Fault START_TAG; leaves the parser on its END_TAG. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                faultstring = parser.nextText();
            } else {
                // faultactor and detail are skipped here, whereas ksoap2's SoapFault keeps them in
                // its faultactor and detail fields.
                SoapEnvelope.skip(parser);
            }
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
