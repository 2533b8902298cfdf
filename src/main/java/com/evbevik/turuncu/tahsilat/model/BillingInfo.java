package com.evbevik.turuncu.tahsilat.model;

/**
 * Payment settings read by TransferInfoHandler and shown by OdemeFragment. Each getter reads the
 * field its matching setter writes, in the order OdemeFragment sends them back.
 */
public class BillingInfo {

	private String transferCardNumber;
	private String bankIban;
	private String transferBank;
	private String installment;
	private String commissionPayer;

	public BillingInfo(){

	}

	// Getters:

	public String getCardNumber(){
		return this.transferCardNumber;
	}

	public String getAccountNumber(){
		return this.bankIban;
	}

	public String getSecondFlag(){
		return this.transferBank;
	}

	public String getFirstFlag(){
		return this.installment;
	}

	public String getPaymentType(){
		return this.commissionPayer;
	}

	// Setters:

	public void setTransferCardNumber(String no_){
		this.transferCardNumber = no_;
	}

	public void setBankIban(String iban_){
		this.bankIban = iban_;
	}

	public void setTransferBank(String flag_){
		this.transferBank = flag_;
	}

	public void setInstallment(String flag_){
		this.installment = flag_;
	}

	public void setCommissionPayer(String payer_){
		this.commissionPayer = payer_;
	}
}
