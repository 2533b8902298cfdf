package com.evbevik.turuncu.tahsilat.model;

/**
 * Plain holder of string fields. Every field is null until its setter runs, and no value is parsed
 * or checked.
 */
public class ResultData {

	private String status;
	private String code;
	private String reference;
	private String date;
	private String message;
	private String transactionId;
	private String amount;
	private String authCode;
	
	
	public ResultData(){
	
	}
	
	public String getStatus(){
		return this.status;
	}
	
	public String getCode(){
		return this.code;
	}
	
	public String getReference(){
		return this.reference;
	}
	
	public String getDate(){
		return this.date;
	}
	
	public String getTransactionId(){
		return this.transactionId;
	}
	
	public String getAuthCode(){
		return this.authCode;
	}
	
	public String getMessage(){
		return this.message;
	}
	
	public String getAmount(){
		return this.amount;
	}
	
	public void setStatus(String st) {
		this.status = st;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setReference(String rf) {
		this.reference = rf;
	}
	
	public void setDate(String dt) {
		this.date = dt;
	}
	
	public void setTransactionId(String trId) {
		this.transactionId = trId;
	}
	
	public void setAuthCode(String atCode) {
		this.authCode = atCode;
	}
	
	public void setMessage(String msg) {
		this.message = msg;
	}
	
	public void setAmount(String amt) {
		this.amount = amt;
	}

}
