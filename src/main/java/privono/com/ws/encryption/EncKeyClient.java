/*
 * Calls the getenckey SOAP operation at url, sending a username and password and receiving a
 * string result. getEncKey builds a fresh SOAP 1.1 envelope, registers the response mapping so the
 * parsed body is built as a GetEncKeyResponse, then runs invoke. invoke times the call with the
 * analytics tracker, prints dumps in debug mode, and returns the parsed body.
 */
package privono.com.ws.encryption;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class EncKeyClient
{
    public int timeout = 20000;
    public String url;
    public Marshal[] envelopeHandlers = new Marshal[] { new MarshalFloat() };
    public Element[] headers;
    public boolean dotNet = true;
    public boolean debug = false;

    protected SoapSerializationEnvelope createEnvelope()
    {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = dotNet;
        // Unknown response elements are skipped rather than raising an exception.
        envelope.avoidExceptionForUnknownProperty = true;
        envelope.headerOut = headers;
        for (Marshal envelopeHandler : envelopeHandlers) {
            envelopeHandler.register(envelope);
        }
        return envelope;
    }

    private Object invoke(String operationName, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException
    {
        long startAt = System.currentTimeMillis();
        // last segment of the SOAP action, used as the timing label
        String methodName = operationName.substring( operationName.lastIndexOf('/') + 1 < operationName.length() ? operationName.lastIndexOf('/') + 1 : 0);
        HttpTransportSE transport = new HttpTransportSE(url, timeout);
        transport.debug = debug;
        try
        {
            // headerList is sent as the request's HTTP header list.
            transport.call(operationName, envelope, this.headerList);
        } catch (Exception ex)        {
            // The failure timing carries the exception's simple name, and the rethrow skips the
            // success timing.
            EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - startAt, methodName, ex.getClass().getSimpleName());
            throw ex;
        } finally        {
            // Dumps print only in debug mode, and on both success and failure.
            if (transport.debug){
                if(transport.requestDump != null)
                    System.err.println(transport.requestDump);
                if(transport.responseDump != null)
                    System.err.println(transport.responseDump);
            }
        }
        EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - startAt, methodName, "succeeded");
        return envelope.bodyIn;
    }

    protected List headerList;

    /**
     * The response mapping must be registered before invoke, because the body is parsed during the
     * call; the result is the cast bodyIn.
     */
    public GetEncKeyResponse getEncKey(GetEncKeyRequest request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.buildRequest());
        new GetEncKeyResponse().register(envelope);
        return (GetEncKeyResponse)invoke(GetEncKeyRequest.getSoapAction(), envelope);
    }
}
