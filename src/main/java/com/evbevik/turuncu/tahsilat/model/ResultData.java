/*
 * Holds eight text fields, all null until set; amounts and the date stay as strings, so any
 * formatting or parsing happens in the caller.
 */
package com.evbevik.turuncu.tahsilat.model;

public class ResultData {

	private String description;
	private String receiptNo;
	/**
	 * The commission, payment and collected amounts are independent strings; nothing here keeps
	 * them consistent with each other.
	 */
	private String commissionAmount;
	private String paymentAmount;
	private String date;
	private String payeeName;
	private String collectedAmount;
	private String payerName;
	
	
	/**
	 * Every field stays null until its setter runs, and nothing is checked or converted on set.
	 */
	public ResultData(){
	
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getReceiptNo(){
		return this.receiptNo;
	}
	
	public String getCommissionAmount(){
		return this.commissionAmount;
	}
	
	public String getPaymentAmount(){
		return this.paymentAmount;
	}
	
	public String getPayeeName(){
		return this.payeeName;
	}
	
	public String getPayerName(){
		return this.payerName;
	}
	
	public String getDate(){
		return this.date;
	}
	
	public String getCollectedAmount(){
		return this.collectedAmount;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}

	public void setCommissionAmount(String commissionAmount) {
		this.commissionAmount = commissionAmount;
	}
	
	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	
	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}
	
	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setCollectedAmount(String collectedAmount) {
		this.collectedAmount = collectedAmount;
	}

}
