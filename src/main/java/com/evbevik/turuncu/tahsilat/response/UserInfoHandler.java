/*
 * Parses a user and settings XML response into one ParamResponse using SAX. Each opening tag
 * empties the text buffer. characters appends chunks, since a parser may split one value across
 * calls. Each closing tag is matched, ignoring case, against a fixed chain of element names to
 * pick the ParamResponse setter. Values are stored as raw strings with no conversion here, and
 * elements outside the chain, including wrapping parents, are skipped.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.ParamResponse;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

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
        text = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Sonuc and Sonuc_Str go to the result code and description.
        if (qName.equalsIgnoreCase("Uygulama_Aktif")) {
            userInfo.setAppActive(text);
        } else if (qName.equalsIgnoreCase("Giris_Izni")) {
            userInfo.setLoginPermission(text);
        } else if (qName.equalsIgnoreCase("Kisi_AdSoyad")) {
            userInfo.setMemberName(text);
        } else if (qName.equalsIgnoreCase("Kart_No")) {
            // Kart_No and Kart_No_Mask go to separate setters. Matching uses the whole name, so
            // one never fills the other.
            userInfo.setCardNo(text);
        } else if (qName.equalsIgnoreCase("Kart_Tip")) {
            userInfo.setCardType(text);
        } else if (qName.equalsIgnoreCase("Kisi_Gsm")) {
            // Because the comparison ignores case, this matches Kisi_Gsm as well as the Kisi_GSM
            // spelling read in DeviceInfoHandler.
            userInfo.setMemberGsm(text);
        } else if (qName.equalsIgnoreCase("Kisi_EPosta")) {
            userInfo.setMemberEmail(text);
        } else if (qName.equalsIgnoreCase("Diger_Kart_SanalPOS_ID")) {
            // Several element names differ from their setter names: Diger_Kart_SanalPOS_ID feeds
            // the default POS id, and Diger_Kart_TekTaksit_Oran feeds the commission rate.
            // Renaming an element in the response means changing the string here.
            userInfo.setDefaultPosId(text);
        } else if (qName.equalsIgnoreCase("Diger_Kart_TekTaksit_Oran")) {
            userInfo.setCommissionRate(text);
        } else if (qName.equalsIgnoreCase("ETS_Kart_No_Aktarim")) {
            userInfo.setTransferCardNo(text);
        } else if (qName.equalsIgnoreCase("ETS_Odeme_Tip")) {
            userInfo.setPaymentTypes(text);
        } else if (qName.equalsIgnoreCase("ETS_Komisyon_Odeyen")) {
            userInfo.setCommissionPayer(text);
        } else if (qName.equalsIgnoreCase("ETS_GUID")) {
            userInfo.setEtsGuid(text);
        } else if (qName.equalsIgnoreCase("Cagri_Merkezi")) {
            userInfo.setCallCenter(text);
        } else if (qName.equalsIgnoreCase("Min_TL_Yukleme")) {
            // Min_TL_Yukleme is kept as text, so any numeric check on the minimum amount needs a
            // conversion outside this handler.
            userInfo.setMinimumAmount(text);
        } else if (qName.equalsIgnoreCase("Kart_No_Mask")) {
            userInfo.setMaskedCardNo(text);
        } else if (qName.equalsIgnoreCase("Sonuc")) {
            userInfo.setResultCode(text);
        } else if (qName.equalsIgnoreCase("Sonuc_Str")) {
            userInfo.setResultDescription(text);
        }
    }
}
