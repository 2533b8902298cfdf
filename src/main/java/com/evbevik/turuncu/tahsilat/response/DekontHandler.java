/*
 * Fills one ResultData receipt from an XML response using SAX callbacks. Each opening tag empties
 * the shared buffer, and character chunks are appended to it. At each closing tag the buffer is
 * routed by element name, ignoring case, to the matching receipt setter; unlisted elements are
 * skipped. Every value, amounts included, is stored as the raw string from the XML.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.ResultData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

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
        text = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Only leaf elements are matched here. Because the buffer is reset at every opening tag,
        // each leaf gets exactly its own text. A repeated element overwrites the earlier value,
        // and a missing one leaves that ResultData field as it was first created.
        if (qName.equalsIgnoreCase("Dekont_No")) {
            receipt.setReceiptNo(text);
        } else if (qName.equalsIgnoreCase("Tarih")) {
            receipt.setDate(text);
        } else if (qName.equalsIgnoreCase("Odeme_Alan_AdSoyad")) {
            receipt.setPayeeName(text);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_AdSoyad")) {
            receipt.setPayerName(text);
        } else if (qName.equalsIgnoreCase("Odeme_Yapan_Aciklama")) {
            receipt.setDescription(text);
        } else if (qName.equalsIgnoreCase("Tahsilat_Tutar")) {
            receipt.setCollectedAmount(text);
        } else if (qName.equalsIgnoreCase("Komisyon_Tutar")) {
            receipt.setCommissionAmount(text);
        } else if (qName.equalsIgnoreCase("Odeme_Tutar")) {
            receipt.setPaymentAmount(text);
        }
    }
}
