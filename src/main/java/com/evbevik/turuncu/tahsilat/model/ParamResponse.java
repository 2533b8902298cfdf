/*
 * Holds one response's fields as strings, filled one at a time through setters and read back
 * through getters, with no parsing or validation. The result code and description start with
 * defaults, so an object whose result setters never ran reports "-1" and the preset description,
 * while every other field reads null.
 */
package com.evbevik.turuncu.tahsilat.model;

public class ParamResponse {

	private String cardType;
	private String paymentTypes;
	private String defaultPosId;
	/**
	 * Numeric-looking values such as commissionRate and minimumAmount are kept as text, so callers
	 * must parse them and handle null or malformed strings themselves.
	 */
	private String commissionRate;
	/**
	 * The default "-1" stands until setResultCode runs; passing null stores null, not the default.
	 */
	private String resultCode = "-1";
	/**
	 * The preset description goes with the "-1" code, but the two setters are independent, so one
	 * can change without the other.
	 */
	private String resultDescription = "Giriş Başarısız.";
	private String appActive;
	private String etsGuid;
	/**
	 * cardNo and maskedCardNo are separate fields; nothing here derives one from the other, so
	 * each must be set on its own.
	 */
	private String cardNo;
	private String callCenter;
	private String transferCardNo;
	private String maskedCardNo;
	private String memberName;
	private String loginPermission;
	private String commissionPayer;
	private String minimumAmount;
	private String memberEmail;
	private String memberGsm;
	
	public ParamResponse(){
	
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCommissionPayer(String commissionPayer) {
		this.commissionPayer = commissionPayer;
	}

	public void setMinimumAmount(String minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public void setPaymentTypes(String paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	public void setDefaultPosId(String defaultPosId) {
		this.defaultPosId = defaultPosId;
	}

	public void setCommissionRate(String commissionRate) {
		this.commissionRate = commissionRate;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}
	
	public void setAppActive(String appActive) {
		this.appActive = appActive;
	}
	
	public void setMemberEmail(String memberEmail) {
		this.memberEmail = memberEmail;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getTransferCardNo() {
		return transferCardNo;
	}

	public String getCallCenter() {
		return callCenter;
	}

	public String getLoginPermission() {
		return loginPermission;
	}

	public String getMemberGsm() {
		return memberGsm;
	}

	public String getEtsGuid() {
		return etsGuid;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getMaskedCardNo() {
		return maskedCardNo;
	}

	public String getCardType() {
		return this.cardType;
	}

	public String getCommissionPayer() {
		return this.commissionPayer;
	}

	public String getMinimumAmount() {
		return this.minimumAmount;
	}

	public String getPaymentTypes() {
		return this.paymentTypes;
	}

	public String getDefaultPosId() {
		return this.defaultPosId;
	}

	public String getCommissionRate() {
		return this.commissionRate;
	}

	public String getResultCode() {
		return this.resultCode;
	}

	public String getResultDescription() {
		return this.resultDescription;
	}
	
	public String getAppActive() {
		return this.appActive;
	}
	
	public String getMemberEmail() {
		return this.memberEmail;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setTransferCardNo(String transferCardNo) {
		this.transferCardNo = transferCardNo;
	}

	public void setCallCenter(String callCenter) {
		this.callCenter = callCenter;
	}

	public void setLoginPermission(String loginPermission) {
		this.loginPermission = loginPermission;
	}

	public void setMemberGsm(String memberGsm) {
		this.memberGsm = memberGsm;
	}

	public void setEtsGuid(String etsGuid) {
		this.etsGuid = etsGuid;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setMaskedCardNo(String maskedCardNo) {
		this.maskedCardNo = maskedCardNo;
	}
}
