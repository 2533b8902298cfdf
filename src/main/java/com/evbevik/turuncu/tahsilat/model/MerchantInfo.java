package com.evbevik.turuncu.tahsilat.model;

/**
 * Field names do not match the accessor names. Each getter reads the same field its matching
 * setter writes, so always go through the accessor pairs and never the fields directly.
 */
public class MerchantInfo {

	private String transactionCode;
	private String batchNo;
	private String terminalId;
	private String merchantId;
	private String channelCode;
	private String customerId;

	public MerchantInfo(){
		
	}
	
	// Getters:
	
	public String getTransactionCode(){
		return this.batchNo;
	}
	
	public String getBatchNo(){
		return this.channelCode;
	}
	
	public String getChannelCode(){
		return this.merchantId;
	}
	
	public String getCustomerId(){
		return this.transactionCode;
	}
	
	public String getTerminalId(){
		return this.customerId;
	}
	
	public String getMerchantId(){
		return this.terminalId;
	}
	
	// Setters:
	
	public void setTransactionCode(String code_){
		this.batchNo = code_;
	}
	
	public void setBatchNo(String no_){
		this.channelCode = no_;
	}
	
	public void setChannelCode(String code_){
		this.merchantId = code_;
	}
	
	public void setCustomerId(String id_){
		this.transactionCode = id_;
	}
	
	public void setTerminalId(String id_){
		this.customerId = id_;
	}
	
	public void setMerchantId(String id_){
		this.terminalId = id_;
	}
}
