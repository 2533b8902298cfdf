package com.evbevik.turuncu.tahsilat.model;

/**
 * Holds response fields as the strings received, with no parsing or validation.
 */
public class ParamResponse {

	private String amount;
	private String cardNumber;
	private String installment;
	private String commission;
	/**
	 * Only the result code and description have defaults, "-1" and a failure text. A response
	 * whose result fields were never set therefore reads as a failure. All other fields are null
	 * until set.
	 */
	private String resultCode = "-1";
	private String resultDescription = "Giriş Başarısız.";
	private String requestId;
	private String referenceNo;
	private String orderNo;
	private String authCode;
	private String bankCode;
	private String transactionType;
	private String resultMessage;
	private String merchantCode;
	private String paymentDate;
	private String errorCode;
	private String sessionToken;
	private String currency;
	
	public ParamResponse(){
	
	}

	public void setAmount(String amt) {
		this.amount = amt;
	}

	public void setPaymentDate(String pd) {
		this.paymentDate = pd;
	}

	public void setErrorCode(String ret) {
		this.errorCode = ret;
	}

	public void setCardNumber(String sc) {
		this.cardNumber = sc;
	}

	public void setInstallment(String tl) {
		this.installment = tl;
	}

	public void setCommission(String sg) {
		this.commission = sg;
	}

	public void setResultCode(String hbd) {
		this.resultCode = hbd;
	}

	public void setResultDescription(String hbm) {
		this.resultDescription = hbm;
	}
	
	public void setRequestId(String rid) {
		this.requestId = rid;
	}
	
	public void setSessionToken(String st) {
		this.sessionToken = st;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public String getCurrency() {
		return currency;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public String getAmount() {
		return this.amount;
	}

	public String getPaymentDate() {
		return this.paymentDate;
	}

	public String getErrorCode() {
		return this.errorCode;
	}

	public String getCardNumber() {
		return this.cardNumber;
	}

	public String getInstallment() {
		return this.installment;
	}

	public String getCommission() {
		return this.commission;
	}

	public String getResultCode() {
		return this.resultCode;
	}

	public String getResultDescription() {
		return this.resultDescription;
	}
	
	public String getRequestId() {
		return this.requestId;
	}
	
	public String getSessionToken() {
		return this.sessionToken;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
