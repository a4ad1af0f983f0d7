package privono.com.ws.uploadpath;

import com.google.analytics.tracking.android.o;

import java.io.IOException;
import java.util.List;

import org.ksoap2.a.f;
import org.ksoap2.a.g;
import org.ksoap2.a.k;
import org.xmlpull.v1.XmlPullParserException;

public class PhyPathClient {
    public int timeout = 20000;
    public String url;
    public f[] envelopeHandlers = new f[] { new g() };
    public org.a.b.a[] headers;
    public boolean dotNet = true;
    public boolean debug = false;

    /**
     * Each call gets a fresh envelope. Handlers run after dotNet and headers are applied, so they
     * see those values and may override them.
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

    private Object invoke(String operationName, k envelope)
            throws IOException, XmlPullParserException
    {
        long startAt = System.currentTimeMillis();
        // last segment of the SOAP action, used as the timing label
        String methodName = operationName.substring( operationName.lastIndexOf('/') + 1 < operationName.length() ? operationName.lastIndexOf('/') + 1 : 0);
        // A new transport is built per call, so changes to url, timeout or debug apply from the
        // next call on.
        org.ksoap2.b.a transport = new org.ksoap2.b.a(url, timeout);
        transport.d = debug;
        try
        {
            transport.a(operationName, envelope, this.headerList);
        }
        catch (Exception ex)
        {
            o.b().a("web_service", System.currentTimeMillis() - startAt, methodName, ex.getClass().getSimpleName());
            // Rethrown after the outcome is recorded, so the caller still sees the failure.
            throw ex;
        }
        finally
        {
            // Runs on success and on failure, and prints only in debug mode; null values are
            // skipped.
            if (transport.d){
                if(transport.e != null)
                    System.err.println(transport.e);
                if(transport.f != null)
                    System.err.println(transport.f);
            }
        }
        // Reached only when no exception occurred, so each call records exactly one outcome.
        o.b().a("web_service", System.currentTimeMillis() - startAt, methodName, "succeeded");
        // The caller casts this, and a value of another type throws ClassCastException there.
        return envelope.a;
    }

    protected List headerList;

    public GetPhyPathResponse getPhyPath(GetPhyPathRequest request)
            throws IOException, XmlPullParserException
    {
        k  envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.buildRequest());
        // The response type is registered before invoke so it is in place when the reply is read.
        new GetPhyPathResponse().register(envelope);
        return (GetPhyPathResponse)invoke(GetPhyPathRequest.getSoapAction(), envelope);
    }
}
