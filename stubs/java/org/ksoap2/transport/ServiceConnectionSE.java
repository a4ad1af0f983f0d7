// Stand-in written for this project in place of ksoap2-android, which isn't served by Maven Central.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;

/**
 * One HTTP(S) request over HttpURLConnection (https uses the default SSL socket factory and host
 * name verifier, or whatever the app installs as defaults).
 */
public class ServiceConnectionSE {

    private final HttpURLConnection connection;

    /** timeout: connect and read timeout in milliseconds. */
    public ServiceConnectionSE(String url, int timeout) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    /** Does nothing when already connected. */
    public void connect() throws IOException {
        connection.connect();
    }

    public void disconnect() {
        connection.disconnect();
    }

    /** The response headers, one HeaderProperty per value; the status line has a null key. */
    public List getResponseProperties() {
        List<HeaderProperty> properties = new ArrayList<HeaderProperty>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            for (String value : header.getValue()) {
                properties.add(new HeaderProperty(header.getKey(), value));
            }
        }
        return properties;
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public void setRequestMethod(String requestMethod) throws IOException {
        connection.setRequestMethod(requestMethod);
    }

    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /** Throws IOException for an HTTP error status (400 and up); see getErrorStream. */
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    /** The body of an error reply, or null. */
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }
}
