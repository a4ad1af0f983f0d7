/*
 * Calls the GetPhyPath SOAP operation at url with a username and registry id and returns its
 * string result. getPhyPath builds a fresh SOAP 1.1 envelope, registers the response mapping, then
 * runs invoke. invoke times the call with the analytics tracker, labeled with success or the
 * exception type, prints dumps when debug is on, and returns the parsed body.
 */
package privono.com.ws.uploadpath;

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

public class PhyPathClient {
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
        // Response elements without a matching property are skipped instead of failing the parse.
        envelope.avoidExceptionForUnknownProperty = true;
        envelope.headerOut = headers;
        for (Marshal envelopeHandler : envelopeHandlers) {
            envelopeHandler.register(envelope);
        }
        return envelope;
    }

    private Object invoke(String operationName, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException
    {
        long startAt = System.currentTimeMillis();
        // last segment of the SOAP action, used as the timing label
        String methodName = operationName.substring( operationName.lastIndexOf('/') + 1 < operationName.length() ? operationName.lastIndexOf('/') + 1 : 0);
        HttpTransportSE transport = new HttpTransportSE(url, timeout);
        transport.debug = debug;
        try
        {
            // headerList is passed as the HTTP header list for the request.
            transport.call(operationName, envelope, this.headerList);
        }
        catch (Exception ex)
        {
            // The failure timing is labeled with the exception's simple name, and rethrowing skips
            // the success timing.
            EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - startAt, methodName, ex.getClass().getSimpleName());
            throw ex;
        }
        finally
        {
            // Runs on both outcomes; dumps print only when debug is set.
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
     * The response mapping is registered before invoke because parsing happens inside the call;
     * the result is bodyIn cast to GetPhyPathResponse.
     */
    public GetPhyPathResponse getPhyPath(GetPhyPathRequest request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope  envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.buildRequest());
        new GetPhyPathResponse().register(envelope);
        return (GetPhyPathResponse)invoke(GetPhyPathRequest.getSoapAction(), envelope);
    }
}
