/*
 * Sends SOAP 1.1 requests for account operations to endpointUrl and returns typed responses. Every
 * operation method builds a fresh envelope with createEnvelope, lets the request register its
 * mappings and supply the outgoing body, registers the expected response class, then calls invoke.
 * invoke makes the HTTP call and reports its duration to the analytics tracker, labeled with
 * success or the exception type. When debug is on it also prints the request and response dumps,
 * and it returns the parsed body. The public fields are read on each call, so a change applies to
 * the next request.
 */
package lannolix.clientservice;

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

public class ClientService {
    /**
     * Passed to HttpTransportSE as the connection timeout in milliseconds, so the default is 20
     * seconds.
     */
    public int timeout = 20000;
    public String endpointUrl;
    /**
     * Each marshal registers itself on every new envelope; the default MarshalFloat lets the
     * envelope read and write floating-point values.
     */
    public Marshal[] envelopeHandlers = new Marshal[] { new MarshalFloat() };
    public Element[] headers;
    public boolean dotNet = true;
    public boolean debug = false;

    protected SoapSerializationEnvelope createEnvelope()
    {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = dotNet;
        // With this flag set, response elements that match no declared property are skipped
        // instead of raising an exception.
        envelope.avoidExceptionForUnknownProperty = true;
        envelope.headerOut = headers;
        for (Marshal envelopeHandler : envelopeHandlers) {
            envelopeHandler.register(envelope);
        }
        return envelope;
    }

    /**
     * Takes the SOAP action and a fully prepared envelope. It needs the response mapping already
     * registered, because parsing happens inside transport.call.
     */
    private Object invoke(String operationName, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException
    {
    	// Start time for the elapsed milliseconds sent on both outcomes; an action ending in
    	// "ns/GetAccountInfo" is labeled GetAccountInfo, while one ending in a slash keeps the
    	// whole string.
    	long startAt = System.currentTimeMillis();
    	// last segment of the SOAP action, used as the timing label
    	String methodName = operationName.substring( operationName.lastIndexOf('/') + 1 < operationName.length() ? operationName.lastIndexOf('/') + 1 : 0);
        HttpTransportSE transport = new HttpTransportSE(endpointUrl, timeout);
        transport.debug = debug;
        try
        {
            transport.call(operationName, envelope, this.headerList);
        }
        catch (Exception ex)
        {
        	// On failure the timing is labeled with the exception's simple name, such as
        	// SocketTimeoutException, and the exception is rethrown, so the success timing below
        	// is not sent.
        	EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - startAt, methodName, ex.getClass().getSimpleName());
        	throw ex;
        }
        finally
        {
            // Runs on success and on failure; the dumps are printed only when debug was set on the
            // transport.
            if (transport.debug){
            	if(transport.requestDump != null)
            		System.err.println(transport.requestDump);
            	if(transport.responseDump != null)
            		System.err.println(transport.responseDump);
            }
        }
        EasyTracker.getTracker().sendTiming("web_service", System.currentTimeMillis() - startAt, methodName, "succeeded");
        
        // The parsed response body, which the operation methods cast to the response class they
        // registered.
        return envelope.bodyIn;
    }

    /**
     * Passed as the third argument to transport.call, which is the list of HTTP headers for the
     * request.
     */
    protected List headerList;

    /**
     * Every operation keeps the same order: new envelope, request mappings, outgoing body,
     * response mapping, then invoke with the request class's action name. Registering the response
     * after invoke would leave the body without its typed class.
     */
    public CreateAccountByPartnerLicenseKeyResponse createAccountByPartnerLicenseKey(CreateAccountByPartnerLicenseKeyRequest request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.toSoapObject());
        new CreateAccountByPartnerLicenseKeyResponse().register(envelope);
        return (CreateAccountByPartnerLicenseKeyResponse)invoke(CreateAccountByPartnerLicenseKeyRequest.getMethodName(), envelope);
    }

    public CreateTrialAccountResponse createTrialAccount(CreateTrialAccountRequest request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.toSoapObject());
        new CreateTrialAccountResponse().register(envelope);
        return (CreateTrialAccountResponse)invoke(CreateTrialAccountRequest.getMethodName(), envelope);
    }

    public GetAccountFilesAndFoldersResponse getAccountFilesAndFolders(GetAccountFilesAndFoldersRequest request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.toSoapObject());
        new GetAccountFilesAndFoldersResponse().register(envelope);
        return (GetAccountFilesAndFoldersResponse)invoke(GetAccountFilesAndFoldersRequest.getMethodName(), envelope);
    }

    public GetAccountInfoResponse getAccountInfo(GetAccountInfoCall request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.toSoapObject());
        new GetAccountInfoResponse().register(envelope);
        return (GetAccountInfoResponse)invoke(GetAccountInfoCall.getMethodName(), envelope);
    }

    public GetAccountSystemsResponse getAccountSystems(GetAccountSystemsRequest request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.toSoapObject());
        new GetAccountSystemsResponse().register(envelope);
        return (GetAccountSystemsResponse)invoke(GetAccountSystemsRequest.getMethodName(), envelope);
    }

    public GetAccountUsedSpaceResponse getAccountUsedSpace(GetAccountUsedSpaceRequest request)
            throws IOException, XmlPullParserException
    {
        SoapSerializationEnvelope envelope = createEnvelope();
        request.register(envelope);
        envelope.setOutputSoapObject(request.toSoapObject());
        new GetAccountUsedSpaceResponse().register(envelope);
        return (GetAccountUsedSpaceResponse)invoke(GetAccountUsedSpaceRequest.getMethodName(), envelope);
    }
}
