package lannolix.clientservice;

import com.google.analytics.tracking.android.o;

import java.io.IOException;
import java.util.List;

import org.ksoap2.a.f;
import org.ksoap2.a.g;
import org.ksoap2.a.k;
import org.xmlpull.v1.XmlPullParserException;

public class ClientService {
    public int timeout = 20000;
    public String endpointUrl;
    public f[] envelopeHandlers = new f[] { new g() };
    public org.a.b.a[] headers;
    public boolean dotNet = true;
    public boolean debug = false;

    /**
     * A fresh envelope is built per call. Handlers run last, after dotNet and headers, so they may
     * override those values.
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
    	// Taken before the label and transport setup so both count in the elapsed time. The label
    	// is the part after the last '/' of getMethodName(); with no '/' or a trailing one, the
    	// whole string is used.
    	long startAt = System.currentTimeMillis();
    	// last segment of the SOAP action, used as the timing label
    	String methodName = operationName.substring( operationName.lastIndexOf('/') + 1 < operationName.length() ? operationName.lastIndexOf('/') + 1 : 0);
        // A new transport is built per call, so changes to endpointUrl, timeout or debug affect
        // only later calls.
        org.ksoap2.b.a transport = new org.ksoap2.b.a(endpointUrl, timeout);
        transport.d = debug;
        try
        {
            transport.a(operationName, envelope, this.headerList);
        }
        catch (Exception ex)
        {
        	o.b().a("web_service", System.currentTimeMillis() - startAt, methodName, ex.getClass().getSimpleName());
        	// Rethrown after its simple class name is recorded, so callers still see every
        	// failure.
        	throw ex;
        }
        finally
        {
            // Runs on success and failure alike. Output appears only in debug mode, and null
            // values are skipped.
            if (transport.d){
            	if(transport.e != null)
            		System.err.println(transport.e);
            	if(transport.f != null)
            		System.err.println(transport.f);
            }
        }
        // Reached only when the call threw nothing, so each call records exactly one outcome.
        o.b().a("web_service", System.currentTimeMillis() - startAt, methodName, "succeeded");
        
        // Each public method casts this to its own response type; any other type throws
        // ClassCastException in that method.
        return envelope.a;
    }

    protected List headerList;

    public CreateAccountByPartnerLicenseKeyResponse getEntity(CreateAccountByPartnerLicenseKeyRequest request)
            throws IOException, XmlPullParserException
    {
        k envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.toSoapObject());
        // Each public method registers its response type before invoke, so it is in place when the
        // reply is read.
        new CreateAccountByPartnerLicenseKeyResponse().register(envelope);
        return (CreateAccountByPartnerLicenseKeyResponse)invoke(CreateAccountByPartnerLicenseKeyRequest.getMethodName(), envelope);
    }

    public CreateTrialAccountResponse getFileInfos(CreateTrialAccountRequest request)
            throws IOException, XmlPullParserException
    {
        k envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.toSoapObject());
        new CreateTrialAccountResponse().register(envelope);
        return (CreateTrialAccountResponse)invoke(CreateTrialAccountRequest.getMethodName(), envelope);
    }

    public GetAccountFilesAndFoldersResponse getFolderInfo(GetAccountFilesAndFoldersRequest request)
            throws IOException, XmlPullParserException
    {
        k envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.toSoapObject());
        new GetAccountFilesAndFoldersResponse().register(envelope);
        return (GetAccountFilesAndFoldersResponse)invoke(GetAccountFilesAndFoldersRequest.getMethodName(), envelope);
    }

    public GetAccountInfoResponse getSystemInfos(GetAccountInfoCall request)
            throws IOException, XmlPullParserException
    {
        k envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.toSoapObject());
        new GetAccountInfoResponse().register(envelope);
        return (GetAccountInfoResponse)invoke(GetAccountInfoCall.getMethodName(), envelope);
    }

    public GetAccountSystemsResponse getProduct(GetAccountSystemsRequest request)
            throws IOException, XmlPullParserException
    {
        k envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.toSoapObject());
        new GetAccountSystemsResponse().register(envelope);
        return (GetAccountSystemsResponse)invoke(GetAccountSystemsRequest.getMethodName(), envelope);
    }

    public GetAccountUsedSpaceResponse getPaymentPlan(GetAccountUsedSpaceRequest request)
            throws IOException, XmlPullParserException
    {
        k envelope = createEnvelope();
        request.register(envelope);
        envelope.a(request.toSoapObject());
        new GetAccountUsedSpaceResponse().register(envelope);
        return (GetAccountUsedSpaceResponse)invoke(GetAccountUsedSpaceRequest.getMethodName(), envelope);
    }
}
