/*
 * Builds a SOAP envelope from name/value lists and posts it with Apache HttpClient, returning the
 * response body as text, or null when any exception occurs. Callers set the method name, SOAP
 * action and the header and body lists, then call send(), which builds the envelope, clears the
 * body lists, posts it and shuts its client down. Header lists stay in place across sends. The
 * layout flags are never reassigned in this class, so every send uses the header-less template,
 * where the header fields sit in a <G> element inside the method element.
 */
package com.evbevik.turuncu.tahsilat.soap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SoapRequest {
	
	// Request:	
	private boolean hasHeader = false, hasBody = true, hasExtraBody = false;
	/**
	 * None of these strings is escaped: namespace lands in an xmlns attribute, and methodName and
	 * headerName become element names, so they must already be valid there.
	 */
	private String namespace = "", url = "", soapAction = "", methodName = "", headerName = "", xmlPayload;
	/**
	 * The charset is named here, in contentType and as a literal in the StringEntity; the three
	 * must stay in step, or the declared and actual encodings differ.
	 */
	private String encoding = "iso-8859-9", xmlVersion = "1.0", contentType = "text/xml; charset=iso-8859-9";
	private List<String> bodyNames, bodyValues, extraNames, extraValues, headerNames, headerValues;
	
	// Response:
	private String responseText;
	
	// Settings:
	private int connectTimeout = 20000, socketTimeout = 25000;
	
	/**
	 * Each send() makes a new client and shuts down its connection manager at the end.
	 */
	DefaultHttpClient httpClient;

	/**
	 * All six lists start empty, so buildEnvelope can run before any setter and writes no elements
	 * for them.
	 */
	public SoapRequest(String ns_, String url_, String act_, String meth_) {
		// General instantiation of a request object
		
		this.namespace = ns_;
		this.url  = url_;
		this.soapAction  = act_;
		this.methodName  = meth_;
	
		this.bodyNames = new ArrayList<String>();
		this.bodyValues = new ArrayList<String>();
		this.extraNames = new ArrayList<String>();
		this.extraValues = new ArrayList<String>();
		this.headerNames = new ArrayList<String>();
		this.headerValues = new ArrayList<String>();
	}

	/**
	 * With method M, namespace N, header pair CLIENT_CODE=x and body pair Kart_No=1&2, the payload
	 * becomes <?xml version="1.0" encoding="iso-8859-9"?><soap:Envelope ...><soap:Body><M
	 * xmlns="N"><G><CLIENT_CODE>x</CLIENT_CODE></G><Kart_No>1&amp;2</Kart_No></M></soap:Body></soap:Envelope>.
	 */
	private void buildEnvelope(){
		// Creates the envelope parts of the request
		
		String bodyParams = "";
		xmlPayload = "";
		
		// Names pair with values by index: a values list shorter than its names list throws
		// IndexOutOfBoundsException, surplus values are ignored, and only values are escaped.
		for(int i=0; i<this.bodyNames.size(); i++) {
			bodyParams += String.format("<%s>%s</%s>",  bodyNames.get(i), escapeXml(bodyValues.get(i)), bodyNames.get(i));
		}

		String extraParams = "";
		for(int i=0; i<this.extraNames.size(); i++) {
			extraParams += String.format("<%s>%s</%s>",  extraNames.get(i), escapeXml(extraValues.get(i)), extraNames.get(i));
		}
		
		String headerParams = "";
		for(int i=0; i<this.headerNames.size(); i++) {
			headerParams += String.format("<%s>%s</%s>",  headerNames.get(i), escapeXml(headerValues.get(i)), headerNames.get(i));
		}

		// Preamble:
		String sTemplate = "<?xml version=\"%s\" encoding=\"%s\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		
		// Header and/or body(s): 
		if (hasBody || hasExtraBody || hasHeader) {		
			if (hasHeader && hasBody) {
				sTemplate += "<soap:Header><%s xmlns=\"%s\">%s</%s></soap:Header>";
				sTemplate += "<soap:Body><%s xmlns=\"%s\"><G>%s</G>%s</%s></soap:Body></soap:Envelope>";
			} else if (hasHeader) {
				sTemplate += "<soap:Header><%s xmlns=\"%s\">%s</%s></soap:Header>";
				sTemplate += "<soap:Body><%s xmlns=\"%s\">%s</%s></soap:Body></soap:Envelope>";  
			} else if (!hasBody) {				
				if (hasExtraBody) {
					sTemplate += "<soap:Body><%s xmlns=\"%s\"><G>%s</G><GB>%s</GB>%s</%s></soap:Body></soap:Envelope>";
				}
			} else {
				sTemplate += "<soap:Body><%s xmlns=\"%s\"><G>%s</G>%s</%s></soap:Body></soap:Envelope>";
			}
		}
		else{
			sTemplate += "<soap:Body><%s xmlns=\"%s\">%s</%s></soap:Body></soap:Envelope>";
		}

		// Builds the request payload according to the conditions above.
		if (hasHeader) {
			if (hasBody) {			
				xmlPayload = String.format(sTemplate, xmlVersion, encoding, headerName, namespace, headerParams, headerName, methodName, namespace, headerParams, bodyParams, methodName);
			} else if (hasExtraBody) {	
				xmlPayload = String.format(sTemplate, xmlVersion, encoding, headerName, namespace, headerParams, headerName, methodName, namespace, headerParams, extraParams, bodyParams, methodName);
			} else {
				xmlPayload = String.format(sTemplate, xmlVersion, encoding, headerName, namespace, headerParams, headerName, methodName, namespace, bodyParams, methodName);
			}
		} else {
			if (hasBody) {
				// Seven arguments fill the seven %s slots of that template: version and encoding,
				// then method name, namespace, header fields inside <G>, body fields and the
				// closing method name.
				xmlPayload = String.format(sTemplate, xmlVersion, encoding, methodName, namespace, headerParams, bodyParams, methodName);
			} else if (hasExtraBody) {
				xmlPayload = String.format(sTemplate, xmlVersion, encoding, methodName, namespace, headerParams, extraParams, bodyParams, methodName);
			} else {
				xmlPayload = String.format(sTemplate, xmlVersion, encoding, methodName, namespace, bodyParams, methodName);
			}
		}		
	}

	/**
	 * Escapes the five XML special characters, so "a<b" becomes "a&lt;b". A null value returns
	 * null, which String.format then writes as the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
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

	public String send() {
		// Request sender method. Builds and pass the request to the server.

		buildEnvelope();
		// The body lists are the caller's; emptied once built, so the next call starts without them.
		bodyNames.clear();
		bodyValues.clear();
		httpClient = new DefaultHttpClient();
		
        HttpParams httpParameters = httpClient.getParams(); 
        
        // Both are in milliseconds: 20 s to connect and 25 s of read silence. Either expiry
        // throws, and the catch below turns that into null.
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

		HttpPost httpost = new HttpPost(url);
		httpost.setHeader("SOAPAction", soapAction);
		httpost.setHeader("Content-Type", contentType);

		try {
			StringEntity entity = new StringEntity(xmlPayload, "iso-8859-9");
			httpost.setEntity(entity);

			ResponseHandler<String> handler = new ResponseHandler<String>() {
			    @Override
			    public String handleResponse(HttpResponse response) throws IOException{
			    	// No status check is made, so the body of an error response is returned as
			    	// text just like a success.
			    	HttpEntity entity = response.getEntity();
			    	response.getStatusLine();
			    	 
			    	StringBuffer response_ = new StringBuffer();
			    	 
			    	byte[] ba = EntityUtils.toByteArray(entity);
			    	// Decodes with the platform default charset.
			    	response_.append(new String(ba,0,ba.length));	
			    	
		            return response_.toString();
	    	 
			    }
			};

			// On any exception null is returned, so no earlier response passes for this one.
			responseText = httpClient.execute(httpost, handler);

		} catch (Exception e) {
			responseText = null;
		}
		httpClient.getConnectionManager().shutdown();
    	return responseText;
	}
	
	/* Setters */
	
	public void setHeaderName(String name_){
		this.headerName = name_;
	}
	
	/**
	 * Header lists are kept by reference and never cleared, so the same header fields go into
	 * every send.
	 */
	public void setHeaderNames(List<String> names_){
		this.headerNames = names_;
	}

	public void setHeaderValues(List<String> values_){
		this.headerValues = values_;
	}
	
	public void setMethodName(String name_){
		this.methodName = name_;
	}
	
	/**
	 * Kept by reference, so anything the caller adds to these lists before send() still appears in
	 * the envelope.
	 */
	public void setBodyParams(ArrayList<String> names_, ArrayList<String> values_){
		this.bodyNames = names_;
		this.bodyValues = values_;
	}
	
	public void setSoapAction(String action_){
		this.soapAction = action_;
	}

}
