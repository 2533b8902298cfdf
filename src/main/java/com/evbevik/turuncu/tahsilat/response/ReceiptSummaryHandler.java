/*
 * Builds a ReceiptSummary list from an XML response in which each receipt is a Temp element with
 * Tarih, Odenen_Tutar and Dekont_ID children. Opening a Temp clears the three pending fields.
 * Closing a child stores the buffered text in its field. Closing the Temp adds one receipt from
 * those values. The buffer is reset at every opening tag and grows with each characters chunk.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.ReceiptSummary;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ReceiptSummaryHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private String date;
    private String paidAmount;
    private String receiptId;

    private ReceiptSummary receiptSummary = new ReceiptSummary();

    //===========================================================
    // Getter
    //===========================================================

    public ReceiptSummary getReceiptSummary()
    {
        return  this.receiptSummary;
    }

    //===========================================================
    // Methods
    //===========================================================

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        text = "";
        if (qName.equalsIgnoreCase("Temp")) {
            this.date = "";
            this.paidAmount = "";
            this.receiptId = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text = text + new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("Temp")) {
            // Children close before their Temp, so all three values are settled at this point. A
            // child missing from a Temp is added as an empty string, and a Temp with no children
            // still adds a receipt with all three values empty.
            this.receiptSummary.addReceipt(this.date, this.paidAmount, this.receiptId);
        } else if (qName.equalsIgnoreCase("Tarih")) {
            this.date = text;
        } else if (qName.equalsIgnoreCase("Odenen_Tutar")) {
            this.paidAmount = text;
        } else if (qName.equalsIgnoreCase("Dekont_ID")) {
            this.receiptId = text;
        }
    }
}
