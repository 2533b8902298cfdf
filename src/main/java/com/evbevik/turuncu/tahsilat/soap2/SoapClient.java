/*
 * Builds a SOAP 1.1 envelope from parallel name and value lists, posts it over HTTP and returns
 * the reply body as a string. Configuration arrives through the constructor and setters, then
 * send() calls buildEnvelope(), which passes each value through escapeXml into its element and
 * wraps the result in the header and body templates. send() empties the parameter lists after
 * building, while the header lists stay for every later call. A failed request yields null, and
 * per-call request, response and client are held in fields, so one instance should serve one call
 * at a time.
 */
package com.evbevik.turuncu.tahsilat.soap2;

import com.evbevik.turuncu.tahsilat.helper.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

// soap service connect to host
public class SoapClient
{
    /**
     * Chooses between the two templates in buildEnvelope; when true, a header element built from
     * headerName and the header lists is emitted.
     */
    private boolean hasHeader = true;
    private String namespace = "";
    private String endpointUrl = "";
    private String soapAction = "";
    private String methodName = "";
    private String headerName = "";
    /**
     * Used both in the XML declaration and as the charset that StringEntity encodes the body with,
     * and typed again in contentType; changing one without the others makes the declared and
     * actual encodings differ.
     */
    private String encoding = "iso-8859-9";
    private String xmlVersion = "1.0";
    private String contentType = "text/xml; charset=iso-8859-9";
    private String requestXml;
    private String responseXml;
    private List<String> paramNames;
    private List<String> paramValues;
    private List<String> headerNames;
    private List<String> headerValues;
    /**
     * Milliseconds: 10000 to open the connection, and readTimeout's 15000 as the longest wait for
     * data on the socket.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 15000;
    /**
     * Replaced by a new client on every send() and shut down at its end, so between calls it
     * refers to a client already shut down.
     */
    DefaultHttpClient httpClient;
    /**
     * The four lists start empty; TahsilatService swaps in its own lists through the setters.
     */
    public SoapClient(String namespace, String url, String soapAction, String method)
    {
        this.namespace = namespace;
        this.endpointUrl = url;
        this.soapAction = soapAction;
        this.methodName = method;
        paramNames = new ArrayList<>();
        paramValues = new ArrayList<>();
        headerNames = new ArrayList<>();
        headerValues = new ArrayList<>();
    }
    /**
     * Pairs names and values by index, so value z goes inside element z; values are escaped, names
     * inserted as given. Each value list must be at least as long as its name list: extra values
     * are ignored, and a shorter one makes get() throw IndexOutOfBoundsException out of send(),
     * which calls this before its try. Example: headerName H, namespace N, header A=x, method M,
     * param p=1 gives <soap:Header><H xmlns="N"><A>x</A></H></soap:Header><soap:Body><M
     * xmlns="N"><p>1</p></M></soap:Body>, the children inheriting N as default namespace.
     */
    private void buildEnvelope()
    {
        requestXml = "";
        String params = "";
        String headers = "";
        // A null value comes back from escapeXml as null, and String.format writes it as the four
        // letters null, e.g. <p>null</p>.
        for (int z = 0; z < paramNames.size(); z++) params += String.format("<%s>%s</%s>", paramNames.get(z), escapeXml(paramValues.get(z)), paramNames.get(z));
        for (int z = 0; z < headerNames.size(); z++) headers += String.format("<%s>%s</%s>", headerNames.get(z), escapeXml(headerValues.get(z)), headerNames.get(z));
        // build xml for endPoint
        // containing soap header
        String tagList = (hasHeader) ? "<?xml version=\"%s\" encoding=\"%s\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><%s xmlns=\"%s\">%s</%s></soap:Header><soap:Body><%s xmlns=\"%s\">%s</%s></soap:Body></soap:Envelope>" :
                "<?xml version=\"%s\" encoding=\"%s\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><%s xmlns=\"%s\">%s</%s></soap:Body></soap:Envelope>" ;
        // The header template takes ten arguments and the header-less one six; the order here must
        // follow the %s slots of whichever template was chosen.
        requestXml = (hasHeader) ?
                String.format(tagList, xmlVersion, encoding, headerName, namespace, headers, headerName, methodName, namespace, params, methodName) :
                String.format(tagList, xmlVersion, encoding, methodName, namespace, params, methodName);
    }
    /**
     * Replaces the five predefined XML entity characters one char at a time, so existing entities
     * get escaped again: "a<b&amp;" becomes "a&lt;b&amp;amp;". A null value passes through as
     * null.
     */
    private static String escapeXml(String value)
    {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Returns the reply body whatever the HTTP status, because the handler never checks the status
     * code, so a fault reply comes back like a normal one; only exceptions, such as timeouts or
     * connection failures, give null.
     */
    public String send()
    {
        buildEnvelope();
        // The parameter lists are the caller's; emptied once built, so the next call starts
        // without them. Each send() has its own client, whose connection manager it shuts down.
        paramNames.clear();
        paramValues.clear();
        httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        // Turns on Expect: 100-continue, so the client sends the headers first and waits for the
        // server's go-ahead before sending the envelope.
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);      // setting HTTP header
        HttpPost httppost = new HttpPost(endpointUrl);
        httppost.setHeader("SOAPAction", soapAction);        // action pair
        httppost.setHeader("Content-Type", contentType);     // content type
        try
        {
            // The body bytes are requestXml encoded with the charset named in encoding, matching
            // the XML declaration written by buildEnvelope.
            StringEntity stringEntity = new StringEntity(requestXml, encoding);
            httppost.setEntity(stringEntity);
            ResponseHandler<String> reh = new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws IOException
                {
                    HttpEntity httpEntity = response.getEntity();
                    StatusLine statusLine = response.getStatusLine();
                    StringBuffer responseData = new StringBuffer();
                    byte[] byteArr = EntityUtils.toByteArray(httpEntity);
                    // Decodes the bytes with the platform default charset, not the charset the
                    // reply declares.
                    responseData.append(new String(byteArr, 0, byteArr.length));
                    return responseData.toString();
                }
            };
            responseXml = httpClient.execute(httppost, reh);
        }
        catch (Exception ex)
        {
            // Logs the exception text and turns any failure into a null result for the caller.
            DebugLog.debug("Soap Service Exception:" + ex.toString());
            responseXml = null;
        }
        // Runs after both success and a caught failure, releasing whatever connection this call's
        // client held.
        httpClient.getConnectionManager().shutdown();
        return responseXml;
    }
    // set
    public void setHeaderName(String headerName)
    {
        this.headerName = headerName;
    }
    public void setHeaderNames(List<String> headerNames)
    {
        // Unlike the parameter lists, header lists are never cleared by send(), so what is given
        // here goes out with every request until replaced.
        this.headerNames = headerNames;
    }
    public void setHeaderValues(List<String> headerValues)
    {
        this.headerValues = headerValues;
    }
    public void setMethodName(String name)
    {
        this.methodName = name;
    }
    /**
     * Keeps the caller's list objects rather than copies, so changes made to them afterwards show
     * up in the next send(), which empties them.
     */
    public void setParams(ArrayList<String> paramNames, ArrayList<String> paramValues)
    {
        this.paramNames = paramNames;
        this.paramValues = paramValues;
    }
    public void setSoapAction (String soapAction)
    {
        this.soapAction = soapAction;
    }
}
