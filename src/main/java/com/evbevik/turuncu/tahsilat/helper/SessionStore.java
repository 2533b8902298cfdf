package com.evbevik.turuncu.tahsilat.helper;

import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Process-wide singleton that holds session, device, merchant and configuration values in memory
 * only. Nothing here is persisted, so every value is lost when the process ends.
 */
public class SessionStore {

    private boolean loggedIn;
    private static SessionStore instance;
    private String username;

    private String accessToken;

    private String merchantName;

    private String receiptNo, terminalId, merchantId, currency, sessionCode, deviceId, token, deviceSerial, deviceName, deviceIp,
            userName, branchCode, tenantCode, phoneNumber, customerCode, customerName;

    private String apiKey,secretKey;
    private String refreshToken;

    private String tokenState;
    private String firstGetState;

    private String baseUrl, fetchUrl, submitUrl;

    private ArrayList<Typeface> fontList;
    private String language;
    private String posNumber;

    private String paymentTypes, paymentUrl, posId, paymentType, description, amount, extraInstallments,
            commissionText, totalText, installmentCount, paymentAmount, cardDescription;


    /**
     * Both state markers start as "FIRST_GET". The font list starts empty, so callers that check
     * its size see 0 until setFontList is called.
     */
    private SessionStore(){
        tokenState = "FIRST_GET";
        fontList = new ArrayList<Typeface>();
        firstGetState = "FIRST_GET";
        loggedIn = false;
    }

    /**
     * Only the creation of the instance is synchronized. The getters and setters are not, so
     * visibility across threads depends on the callers.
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
     * username and userName are separate fields: setUsername does not change getUserName, and
     * setUserName does not change getUsername.
     */
    public String getUsername(){
        return username;
    }

    public void setUsername(String username){
        this.username = username;
    }

    /**
     * Holds "FIRST_GET", "FIRST_TOKEN" or a token string written by TokenReceiver. It is
     * independent of the token and accessToken fields.
     */
    public String getTokenState(){
        return tokenState;
    }
    public void setTokenState(String tokenState){
        this.tokenState = tokenState;
    }

    public String getFirstGetState(){
        return firstGetState;
    }
    public void setFirstGetState(String firstGetState){
        this.firstGetState = firstGetState;
    }

    /**
     * Clears only the logged-in flag. Tokens, keys, URLs and device data keep their values.
     */
    public void logOut(){
        setLoggedIn(false);
    }

    public ArrayList<Typeface> getFontList(){
        return fontList;
    }
    /**
     * The list is kept as passed, not copied, and getFontList returns the same object, so later
     * changes by the caller are visible here.
     */
    public void setFontList(ArrayList<Typeface> tfList){
        fontList = tfList;
    }

    public void setAccessToken(String val){
        this.accessToken = val;
    }

    public String getAccessToken(){
        return this.accessToken;
    }

    public void setRefreshToken(String val){
        this.refreshToken = val;
    }
    public String getRefreshToken(){
        return this.refreshToken;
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

    public void setDeviceId(String val){
        this.deviceId = val;
    }
    public String getDeviceId(){
        return this.deviceId;
    }

    /**
     * A separate field from tokenState and accessToken; setting one does not update the others.
     */
    public void setToken(String val){
        this.token = val;
    }
    public String getToken(){
        return this.token;
    }

    public void setReceiptNo(String val){
        this.receiptNo = val;
    }
    public String getReceiptNo(){
        return this.receiptNo;
    }

    public void setDeviceName(String val){
        this.deviceName = val;
    }
    public String getDeviceName(){
        return this.deviceName;
    }

    public void setDeviceSerial(String val){
        this.deviceSerial = val;
    }
    public String getDeviceSerial(){
        return this.deviceSerial;
    }

    public void setDeviceIp(String val){
        this.deviceIp = val;
    }
    public String getDeviceIp(){
        return this.deviceIp;
    }

    public void setBranchCode(String val){
        this.branchCode = val;
    }
    public String getBranchCode(){
        return this.branchCode;
    }

    public void setUserName(String val){
        this.userName = val;
    }
    public String getUserName(){
        return this.userName;
    }

    public void setTenantCode(String val){
        this.tenantCode = val;
    }
    public String getTenantCode(){
        return this.tenantCode;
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
    public void setReferenceNo(String val){
    }

    // Value is not stored
    public void setAuthCode(String val){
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

    public void setFetchUrl(String val){
        this.fetchUrl = val;
    }
    public String getFetchUrl(){
        return this.fetchUrl;
    }

    public void setSubmitUrl(String val){
        this.submitUrl = val;
    }
    public String getSubmitUrl(){
        return this.submitUrl;
    }

    public void setLanguage(String val){
        this.language = val;
    }
    public String getLanguage(){
        return this.language;
    }

    public void setPosNumber(String val){
        this.posNumber = val;
    }
    public String getPosNumber(){
        return this.posNumber;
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

    public void setTotalText(String val){
        this.totalText = val;
    }
    public String getTotalText(){
        return this.totalText;
    }

    public void setInstallmentCount(String val){
        this.installmentCount = val;
    }
    public String getInstallmentCount(){
        return this.installmentCount;
    }

    public void setPaymentAmount(String val){
        this.paymentAmount = val;
    }
    public String getPaymentAmount(){
        return this.paymentAmount;
    }

    public void setCardDescription(String val){
        this.cardDescription = val;
    }
    public String getCardDescription(){
        return this.cardDescription;
    }

}
