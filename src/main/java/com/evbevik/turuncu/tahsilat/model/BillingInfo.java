/*
 * Holds five string settings behind plain getters and setters. There is no validation, copying or
 * default value, so each getter returns null until its setter has run and afterwards returns
 * whatever string was last set.
 */
package com.evbevik.turuncu.tahsilat.model;

/**
 * Payment settings read by TransferInfoHandler and shown by OdemeFragment.
 */
public class BillingInfo {

	private String transferCardNumber;
	private String bankIban;
	private String transferBank;
	private String installment;
	private String commissionPayer;

	/**
	 * All fields start null. Callers fill them one by one through the setters.
	 */
	public BillingInfo(){

	}

	// Getters:

	public String getTransferCardNumber(){
		return this.transferCardNumber;
	}

	public String getBankIban(){
		return this.bankIban;
	}

	public String getTransferBank(){
		return this.transferBank;
	}

	public String getInstallment(){
		return this.installment;
	}

	public String getCommissionPayer(){
		return this.commissionPayer;
	}

	// Setters:

	public void setTransferCardNumber(String transferCardNumber_){
		this.transferCardNumber = transferCardNumber_;
	}

	public void setBankIban(String bankIban_){
		this.bankIban = bankIban_;
	}

	public void setTransferBank(String transferBank_){
		this.transferBank = transferBank_;
	}

	public void setInstallment(String installment_){
		this.installment = installment_;
	}

	public void setCommissionPayer(String commissionPayer_){
		this.commissionPayer = commissionPayer_;
	}
}
