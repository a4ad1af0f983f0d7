// Stand-in written for this project in place of ksoap2-android (and its kxml2 kdom Element), which
// isn't served by Maven Central. The app only declares SoapEnvelope.headerOut arrays of it and sets no
// header, so it has no members.
package org.kxml2.kdom;

/** A SOAP header element, as the type of SoapEnvelope.headerOut. */
public class Element {
}
