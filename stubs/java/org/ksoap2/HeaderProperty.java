// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
// Only the members the project calls are here.
package org.ksoap2;

/**
 * One HTTP header: request headers passed to HttpTransportSE.call, response headers returned by it
 * and by ServiceConnectionSE.getResponseProperties (key null for the status line).
 */
public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
