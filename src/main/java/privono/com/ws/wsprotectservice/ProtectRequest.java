/*
 * Holder of the protect2 parameters that WsProtectSoapBase turns into one SOAP call: register adds
 * nothing, toSoapObject builds the body, and getSoapAction gives the action.
 */
package privono.com.ws.wsprotectservice;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Parameters of protect2, sent once per uploaded archive. Element names are the field names, in
 * field order.
 */
public class ProtectRequest {

	public String userName;
	public String password;
	public String title;
	public String path;
	/**
	 * The int fields go out as ints, and compressedBytes and timeOffset as longs; the server sees
	 * whatever numeric type each field has.
	 */
	public int sizeKb;
	public String archiveName;
	public String uploadPath;
	public int compressedSizeKb;
	public String dateTime;
	public int status;
	public String deviceName;
	public int originalSizeKb;
	public String requestId;
	public int formatVersion;
	public long compressedBytes;
	public long timeOffset;

	public SoapObject toSoapObject() {
		// The namespace and method name here must stay identical to the literals in getSoapAction.
		SoapObject method = new SoapObject("http://tempuri.org/", "protect2");
		method.addProperty("userName", userName);
		method.addProperty("password", password);
		method.addProperty("title", title);
		method.addProperty("path", path);
		method.addProperty("sizeKb", sizeKb);
		method.addProperty("archiveName", archiveName);
		method.addProperty("uploadPath", uploadPath);
		method.addProperty("compressedSizeKb", compressedSizeKb);
		method.addProperty("dateTime", dateTime);
		method.addProperty("status", status);
		method.addProperty("deviceName", deviceName);
		method.addProperty("originalSizeKb", originalSizeKb);
		method.addProperty("requestId", requestId);
		method.addProperty("formatVersion", formatVersion);
		method.addProperty("compressedBytes", compressedBytes);
		// Elements appear in the body in the order of these calls, which is the field order.
		method.addProperty("timeOffset", timeOffset);
		return method;
	}

	public static String getSoapAction() {
		// The ternary adds a slash only when the namespace lacks a trailing one. With this literal
		// it adds nothing, so the result is the namespace followed directly by protect2.
		return "http://tempuri.org/" + ("http://tempuri.org/".endsWith("/") ? "" : "/") + "protect2";
	}

	/**
	 * Intentionally empty, since the request carries only strings and numbers.
	 */
	public void register(SoapSerializationEnvelope envelope) {

	}

}
