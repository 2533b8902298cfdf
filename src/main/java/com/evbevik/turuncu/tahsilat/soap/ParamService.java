package com.evbevik.turuncu.tahsilat.soap;

import java.util.ArrayList;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;

/**
 * Builds and sends requests to the Param SOAP service. All calls on one instance share one
 * SoapRequest and one pair of parameter lists.
 */
public class ParamService {

	private SoapRequest request;
	
	private ArrayList<String> paramNames;
	private ArrayList<String> paramValues;
	
	/**
	 * Constructor. İstek üretecine(SoapRequest) ait bilgilenirme yapar. 
	 * 
	 */
	public ParamService() {
		
		// The namespace is fixed here, and the endpoint is the system property param.url when it
		// is set. The SOAP action and method name stay empty until a call method sets them.
		request = new SoapRequest("https://param.com.tr/", System.getProperty("param.url", "https://dmzws.param.com.tr/mobilws.ew/mobil.ws/service_param.asmx"), "", "");

		paramNames = new ArrayList<String>();
		paramValues = new ArrayList<String>();
		
		request.setHeaderName("ServiceSecuritySoapHeader"); //SOAP header tagi ti bilgisi
		// Header names and values are paired by position, so this list and the values list must
		// keep the same order and length.
		request.setHeaderNames(buildSecurityHeaderNames()); //Header alan adlarını ekle
		request.setHeaderValues(buildSecurityHeaderValues()); //Header alan değerlerini ekle

	}

	/**
	 * Param Güvenlik alan adlarını döner
	 * 
	 * @return ArrayList<String>
	 * 
	 */
	private ArrayList<String> buildSecurityHeaderNames(){
		
		String pairs[] = {"CLIENT_CODE", "CLIENT_USERNAME", "CLIENT_PASSWORD", "CLIENT_TOKEN"};

		ArrayList<String> headerNames = new ArrayList<String>();
	
		for (String item : pairs){
			headerNames.add(item);
		}
		
		return headerNames;
	}
	
	/**
	 * Param güvenlik alan değerleri dizisini döner
	 * 
	 * @return ArrayList<String>
	 * 
	 */
	private ArrayList<String> buildSecurityHeaderValues(){
		
		// The last value pairs with CLIENT_TOKEN. It is read from the session once, when the
		// instance is built, so later session changes do not reach this instance's header.
		String pairs[] = {"YOUR_CLIENT_CODE", "YOUR_CLIENT_USERNAME", "YOUR_CLIENT_PASSWORD", SessionStore.getInstance().getParamToken()};
		
		ArrayList<String> headerValues = new ArrayList<>();
	
		for (String item : pairs){
			headerValues.add(item);
		}

		return headerValues;
	}
	
	/**
	 * SMS doğrulama işlemi için istek üretir ve hazırlar
	 * 
	 * @param cardNumber The card number.
	 * @param smsCode
	 * @param smsApprovalNo The approval ID.
	 * @param deviceUID
	 * @param devicePushKey The phone push key.
	 * @return String
	 * 
	 */
	public String sendSmsVerification(String cardNumber, String smsCode, String smsApprovalNo, String deviceUID, String devicePushKey){
	
		request.setMethodName("SMS_Dogrulama3");
		request.setSoapAction("https://param.com.tr/SMS_Dogrulama3");
		
		// Names and values are paired by index when the body is built. Every name added here needs
		// its value added at the same position below.
		paramNames.add("Uygulama_Tip");
		paramNames.add("Uygulama_Adi");
		paramNames.add("Kart_No");
		paramNames.add("SMS_Onay_Kod"); 
		paramNames.add("SMS_Onay_No"); // APPROVAL ID
		paramNames.add("Cihaz_UID");
		paramNames.add("Cihaz_Push_Key");
		
		paramValues.add("Android");
		paramValues.add("PARAM");
		
		paramValues.add(cardNumber);
		paramValues.add(smsCode);
		paramValues.add(smsApprovalNo);
		paramValues.add(deviceUID);
		paramValues.add(devicePushKey);

		request.setBodyParams(paramNames,  paramValues);

		return request.send();
	}

	/**
	 * SMS gönderme işlemi için istek üretir ve hazırlar
	 * 
	 * @param cardNumber The card number.
	 * @param gsmNo The sender MSISDN.
	 * @param message The SMS message
	 * @return String
	 * 
	 */
	public String sendSms(String cardNumber, String gsmNo, String message){
	
		request.setMethodName("SMS_Gonder");
		request.setSoapAction("https://param.com.tr/SMS_Gonder");

		paramNames.add("Uygulama_Tip");
		paramNames.add("Kart_No");
		paramNames.add("GSM_No"); // GSM No
		paramNames.add("Aciklama"); // Description

		paramValues.add("Android");
		
		//Parameters
		paramValues.add(cardNumber);
		paramValues.add(gsmNo);
		paramValues.add(message);

		request.setBodyParams(paramNames,  paramValues);

		return request.send();
	}
	
	/**
	 * Token işlemi için istek üretir ve hazırlar
	 * 
	 * @return String
	 * 
	 */
	public String createToken(){

		// No parameters are added here. The body is whatever the shared lists currently hold,
		// which is empty, as each send() empties them.
		request.setMethodName("PARAM_Token_Olustur");
		request.setSoapAction("https://param.com.tr/PARAM_Token_Olustur");

		//Parameters
		request.setBodyParams(paramNames, paramValues);

		return request.send(); 
	}
	
}
