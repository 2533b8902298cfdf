package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.ParamResponse;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one ParamResponse from a user info response. Unlisted elements are
 * ignored, and a field whose element never appears is left as ParamResponse initialises it.
 */
public class UserInfoHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private ParamResponse userInfo = new ParamResponse();

    //===========================================================
    // Getter
    //===========================================================

    public ParamResponse getUserInfo()
    {
        return this.userInfo;
    }

    //===========================================================
    // Methods
    //===========================================================

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        // Cleared on each opening tag, so an empty element stores "" instead of the previous
        // element's text.
        text = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Pairing is positional, not by name. Kisi_AdSoyad is read back as the result message,
        // Kart_No as the order number and Kisi_EPosta as the session token. Sonuc and Sonuc_Str go
        // to the result code and description.
        if (qName.equalsIgnoreCase("Uygulama_Aktif")) {
            userInfo.setRequestId(text);
        } else if (qName.equalsIgnoreCase("Giris_Izni")) {
            userInfo.setMerchantCode(text);
        } else if (qName.equalsIgnoreCase("Kisi_AdSoyad")) {
            userInfo.setResultMessage(text);
        } else if (qName.equalsIgnoreCase("Kart_No")) {
            userInfo.setOrderNo(text);
        } else if (qName.equalsIgnoreCase("Kart_Tip")) {
            userInfo.setAmount(text);
        } else if (qName.equalsIgnoreCase("Kisi_Gsm")) {
            userInfo.setCurrency(text);
        } else if (qName.equalsIgnoreCase("Kisi_EPosta")) {
            userInfo.setSessionToken(text);
        } else if (qName.equalsIgnoreCase("Diger_Kart_SanalPOS_ID")) {
            userInfo.setInstallment(text);
        } else if (qName.equalsIgnoreCase("Diger_Kart_TekTaksit_Oran")) {
            userInfo.setCommission(text);
        } else if (qName.equalsIgnoreCase("ETS_Kart_No_Aktarim")) {
            userInfo.setBankCode(text);
        } else if (qName.equalsIgnoreCase("ETS_Odeme_Tip")) {
            userInfo.setCardNumber(text);
        } else if (qName.equalsIgnoreCase("ETS_Komisyon_Odeyen")) {
            userInfo.setPaymentDate(text);
        } else if (qName.equalsIgnoreCase("ETS_GUID")) {
            userInfo.setReferenceNo(text);
        } else if (qName.equalsIgnoreCase("Cagri_Merkezi")) {
            userInfo.setAuthCode(text);
        } else if (qName.equalsIgnoreCase("Min_TL_Yukleme")) {
            userInfo.setErrorCode(text);
        } else if (qName.equalsIgnoreCase("Kart_No_Mask")) {
            userInfo.setTransactionType(text);
        } else if (qName.equalsIgnoreCase("Sonuc")) {
            userInfo.setResultCode(text);
        } else if (qName.equalsIgnoreCase("Sonuc_Str")) {
            userInfo.setResultDescription(text);
        }
    }
}
