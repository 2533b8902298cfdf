package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.ResultData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one ResultData from a receipt response. Elements not listed below are
 * ignored, and a repeated element keeps its last value.
 */
public class DekontHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private ResultData receipt = new ResultData();

    //===========================================================
    // Getter
    //===========================================================

    public ResultData getReceipt()
    {
        return this.receipt;
    }

    //===========================================================
    // Methods
    //===========================================================

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        // Reset on each opening tag, so an empty element stores "" instead of the previous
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
        // Values go to setters by this pairing, not by matching names. For example, Tarih is read
        // back through the message field and Odeme_Tutar through the date field.
        if (qName.equalsIgnoreCase("Dekont_No")) {
            receipt.setCode(text);
        } else if (qName.equalsIgnoreCase("Tarih")) {
            receipt.setMessage(text);
        } else if (qName.equalsIgnoreCase("Odeme_Alan_AdSoyad")) {
            receipt.setTransactionId(text);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_AdSoyad")) {
            receipt.setAuthCode(text);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_Aciklama")) {
            receipt.setStatus(text);
        } else if (qName.equalsIgnoreCase("Tahsilat_Tutar")) {
            receipt.setAmount(text);
        } else if (qName.equalsIgnoreCase("Komisyon_Tutar")) {
            receipt.setReference(text);
        } else if (qName.equalsIgnoreCase("Odeme_Tutar")) {
            receipt.setDate(text);
        }
    }
}
