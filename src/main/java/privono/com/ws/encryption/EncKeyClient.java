package privono.com.ws.encryption;

import com.google.analytics.tracking.android.o;

import java.io.IOException;
import java.util.List;

import org.ksoap2.a.f;
import org.ksoap2.a.g;
import org.ksoap2.a.k;
import org.xmlpull.v1.XmlPullParserException;

public class EncKeyClient
{
    public int timeout = 20000;
    public String url;
    public f[] envelopeHandlers = new f[] { new g() };
    public org.a.b.a[] headers;
    public boolean dotNet = true;
    public boolean debug = false;

    /**
     * A new envelope is built for every call. The handlers run after dotNet and headers are set,
     * so they may override those values.
     */
    protected k createEnvelope()
    {
        k envelope = new k(110);
        envelope.p = dotNet;
        envelope.q = true;
        envelope.d = headers;
        for (f envelopeHandler : envelopeHandlers) {
            envelopeHandler.a(envelope);
        }
        return envelope;
    }

    private Object invoke(String operationName, k envelope) throws IOException, XmlPullParserException
    {
        // Taken before the label and transport exist, so their setup is timed too. Example:
        // ".../getenckey" labels as "getenckey"; with no '/' or a trailing '/', the whole action
        // is used.
        long startAt = System.currentTimeMillis();
        // last segment of the SOAP action, used as the timing label
        String methodName = operationName.substring( operationName.lastIndexOf('/') + 1 < operationName.length() ? operationName.lastIndexOf('/') + 1 : 0);
        // The transport is per call, so edits to url, timeout or debug take effect on the next
        // call.
        org.ksoap2.b.a transport = new org.ksoap2.b.a(url, timeout);
        transport.d = debug;
        try
        {
            transport.a(operationName, envelope, this.headerList);
        } catch (Exception ex)        {
            o.b().a("web_service", System.currentTimeMillis() - startAt, methodName, ex.getClass().getSimpleName());
            // The failure still reaches the caller after its simple class name is recorded.
            throw ex;
        } finally        {
            // Runs on both paths. Printing happens only with debug on, and null values are
            // skipped.
            if (transport.d){
                if(transport.e != null)
                    System.err.println(transport.e);
                if(transport.f != null)
                    System.err.println(transport.f);
            }
        }
        // Only reached without an exception, so success and failure are never both recorded.
        o.b().a("web_service", System.currentTimeMillis() - startAt, methodName, "succeeded");
        // Callers cast this, and a mismatched type throws ClassCastException in the caller.
        return envelope.a;
    }

    protected List headerList;

    public GetEncKeyResponse getEncKey(GetEncKeyRequest request)
            throws IOException, XmlPullParserException
    {
        k envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.buildRequest());
        // Must precede invoke so the response type is registered before the reply is read.
        new GetEncKeyResponse().register(envelope);
        return (GetEncKeyResponse)invoke(GetEncKeyRequest.getSoapAction(), envelope);
    }
}
