/*
 * Holds the app's session state in one lazily created, process-wide instance: login flag, fonts,
 * token state and many string values about the member, merchant, terminal and current payment.
 * Values are kept as given, with no parsing or validation, and every string field except
 * tokenState and paramToken starts as null. getInstance is synchronized, but the getters and
 * setters are not, so a value written on one thread has no guaranteed visibility on another.
 * logOut clears only the login flag and leaves every stored value in place.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.graphics.Typeface;

import java.util.ArrayList;

public class SessionStore {

    private boolean loggedIn;
    /**
     * Set once by getInstance and never cleared, so the same object lives for the whole process.
     */
    private static SessionStore instance;
    private String cardNumber;

    private String androidId;

    private String merchantName;

    private String receiptNo, terminalId, merchantId, currency, sessionCode, memberName, transferCardNo, commissionPayer, memberEmail, minimumAmount,
            userName, memberGsm, transactionId, phoneNumber, customerCode, customerName;

    /**
     * Kept in memory for the life of the process; logOut does not clear them.
     */
    private String apiKey,secretKey;
    private String maskedCardNo;

    private String tokenState;
    private String paramToken;

    private String baseUrl, defaultPosId, commissionRate;

    /**
     * applyToolbarFont reads index 2 from this list, so its order matters.
     */
    private ArrayList<Typeface> fontList;
    private String language;
    private String pushKey;

    /**
     * Values for the payment in progress stay until overwritten, so a new payment that does not
     * set one of them sees the previous payment's value.
     */
    private String paymentTypes, paymentUrl, posId, paymentType, description, amount, extraInstallments,
            commissionText, commissionAmount, installmentCount, collectedAmount, cardDescription;


    /**
     * Private, so instances come only from getInstance. The font list starts empty, so
     * applyToolbarFont does nothing until fonts are set.
     */
    private SessionStore(){
        tokenState = "FIRST_GET";
        fontList = new ArrayList<Typeface>();
        paramToken = "FIRST_GET";
        loggedIn = false;
    }

    /**
     * synchronized makes the null check and the creation one step, so two threads calling first
     * cannot each create an instance.
     */
    public static synchronized SessionStore getInstance() {
        if(null == instance) {
            instance = new SessionStore();
        }
        return instance;
    }

    public boolean isLoggedIn(){

        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn){

        this.loggedIn = loggedIn;
    }

    /**
     * The member's card number (Kart_No) from login. userName is a separate field.
     */
    public String getCardNumber(){
        return cardNumber;
    }

    public void setCardNumber(String cardNumber){
        this.cardNumber = cardNumber;
    }

    /**
     * Holds "FIRST_GET", "FIRST_TOKEN" or a token string written by TokenReceiver. It is
     * independent of the paramToken field.
     */
    public String getTokenState(){
        return tokenState;
    }
    public void setTokenState(String tokenState){
        this.tokenState = tokenState;
    }

    /**
     * Changed only through setParamToken; its "FIRST_GET" start value is separate from
     * tokenState's.
     */
    public String getParamToken(){
        return paramToken;
    }
    public void setParamToken(String paramToken){
        this.paramToken = paramToken;
    }

    /**
     * Card, member, key and payment values remain readable after this call.
     */
    public void logOut(){
        setLoggedIn(false);
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * caller.
     */
    public ArrayList<Typeface> getFontList(){
        return fontList;
    }
    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setFontList(ArrayList<Typeface> tfList){
        fontList = tfList;
    }

    public void setAndroidId(String val){
        this.androidId = val;
    }

    /**
     * buildDeviceInfo reads ANDROID_ID from Settings directly and does not use this field.
     */
    public String getAndroidId(){
        return this.androidId;
    }

    public void setMaskedCardNo(String val){
        this.maskedCardNo = val;
    }
    public String getMaskedCardNo(){
        return this.maskedCardNo;
    }

    public void setCurrency(String val){
        this.currency = val;
    }
    public String getCurrency(){
        return this.currency;
    }

    public void setTerminalId(String val){
        this.terminalId = val;
    }
    public String getTerminalId(){
        return this.terminalId;
    }

    public void setMerchantId(String val){
        this.merchantId = val;
    }
    public String getMerchantId(){
        return this.merchantId;
    }

    public void setSessionCode(String val){
        this.sessionCode = val;
    }
    public String getSessionCode(){
        return this.sessionCode;
    }

    public void setMemberName(String val){
        this.memberName = val;
    }
    public String getMemberName(){
        return this.memberName;
    }

    /**
     * The card that collected payments are transferred to (AkilliKart_No_Aktarim).
     */
    public void setTransferCardNo(String val){
        this.transferCardNo = val;
    }
    public String getTransferCardNo(){
        return this.transferCardNo;
    }

    public void setReceiptNo(String val){
        this.receiptNo = val;
    }
    public String getReceiptNo(){
        return this.receiptNo;
    }

    public void setMemberEmail(String val){
        this.memberEmail = val;
    }
    public String getMemberEmail(){
        return this.memberEmail;
    }

    public void setCommissionPayer(String val){
        this.commissionPayer = val;
    }
    public String getCommissionPayer(){
        return this.commissionPayer;
    }

    public void setMinimumAmount(String val){
        this.minimumAmount = val;
    }
    /**
     * Returned as the stored text; comparing it with an amount needs the caller to parse both.
     */
    public String getMinimumAmount(){
        return this.minimumAmount;
    }

    public void setMemberGsm(String val){
        this.memberGsm = val;
    }
    public String getMemberGsm(){
        return this.memberGsm;
    }

    public void setUserName(String val){
        this.userName = val;
    }
    public String getUserName(){
        return this.userName;
    }

    public void setTransactionId(String val){
        this.transactionId = val;
    }
    public String getTransactionId(){
        return this.transactionId;
    }

    public void setPhoneNumber(String val){
        this.phoneNumber = val;
    }
    public String getPhoneNumber(){
        return this.phoneNumber;
    }

    public void setCustomerCode(String val){
        this.customerCode = val;
    }
    public String getCustomerCode(){
        return this.customerCode;
    }

    public void setCustomerName(String val){
        this.customerName = val;
    }
    public String getCustomerName(){
        return this.customerName;
    }

    // Value is not stored
    public void setCardNo(String val){
    }

    // Value is not stored
    public void setEtsGuid(String val){
    }

    // Value is not stored
    public void setCallCenter(String val){
    }

    // Value is not stored
    public void setReservedQuery(String val){
    }

    // Value is not stored
    public void setPassword(String val){
    }

    public void setMerchantName(String val){
        this.merchantName = val;
    }
    public String getMerchantName(){
        return this.merchantName;
    }

    public void setApiKey(String val){
        this.apiKey = val;
    }
    public String getApiKey(){
        return this.apiKey;
    }

    public void setSecretKey(String val){
        this.secretKey = val;
    }
    public String getSecretKey(){
        return this.secretKey;
    }

    public void setBaseUrl(String val){
        this.baseUrl = val;
    }
    public String getBaseUrl(){
        return this.baseUrl;
    }

    public void setDefaultPosId(String val){
        this.defaultPosId = val;
    }
    public String getDefaultPosId(){
        return this.defaultPosId;
    }

    public void setCommissionRate(String val){
        this.commissionRate = val;
    }
    public String getCommissionRate(){
        return this.commissionRate;
    }

    public void setLanguage(String val){
        this.language = val;
    }
    public String getLanguage(){
        return this.language;
    }

    public void setPushKey(String val){
        this.pushKey = val;
    }
    public String getPushKey(){
        return this.pushKey;
    }

    public void setPaymentTypes(String val){
        this.paymentTypes = val;
    }
    public String getPaymentTypes(){
        return this.paymentTypes;
    }

    public void setPaymentUrl(String val){
        this.paymentUrl = val;
    }
    public String getPaymentUrl(){
        return this.paymentUrl;
    }

    public void setPosId(String val){
        this.posId = val;
    }
    public String getPosId(){
        return this.posId;
    }

    public void setPaymentType(String val){
        this.paymentType = val;
    }
    public String getPaymentType(){
        return this.paymentType;
    }

    public void setDescription(String val){
        this.description = val;
    }
    public String getDescription(){
        return this.description;
    }

    public void setAmount(String val){
        this.amount = val;
    }
    /**
     * amount, commissionAmount and collectedAmount are separate fields; setting one leaves the
     * others unchanged.
     */
    public String getAmount(){
        return this.amount;
    }

    public void setExtraInstallments(String val){
        this.extraInstallments = val;
    }
    public String getExtraInstallments(){
        return this.extraInstallments;
    }

    public void setCommissionText(String val){
        this.commissionText = val;
    }
    public String getCommissionText(){
        return this.commissionText;
    }

    public void setCommissionAmount(String val){
        this.commissionAmount = val;
    }
    public String getCommissionAmount(){
        return this.commissionAmount;
    }

    public void setInstallmentCount(String val){
        this.installmentCount = val;
    }
    public String getInstallmentCount(){
        // A string, so a count such as "3" must be parsed before any arithmetic.
        return this.installmentCount;
    }

    public void setCollectedAmount(String val){
        this.collectedAmount = val;
    }
    public String getCollectedAmount(){
        return this.collectedAmount;
    }

    public void setCardDescription(String val){
        this.cardDescription = val;
    }
    public String getCardDescription(){
        return this.cardDescription;
    }

}
