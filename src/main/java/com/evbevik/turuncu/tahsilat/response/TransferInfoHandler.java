/*
 * Fills a BillingInfo with payout and installment settings from an XML response via SAX.
 * startElement, placed at the end of the class, empties the buffer at each opening tag, and
 * characters concatenates the chunks. endElement routes the text of the five recognised elements
 * to their setters, whatever the letter case, and ignores all other names.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.BillingInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TransferInfoHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private BillingInfo transferInfo = new BillingInfo();

    //===========================================================
    // Getter
    //===========================================================

    public BillingInfo getTransferInfo()
    {
        return this.transferInfo;
    }

    //===========================================================
    // Methods
    //===========================================================

    @Override
    public void characters(char[] ch, int start, int length) {
        // text is null before the first opening tag. SAX reports character data only inside
        // elements, so startElement has always set it to "" before this runs.
        text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Each value is stored as the raw string from the XML. A repeated element overwrites the
        // earlier value, and an absent one leaves that BillingInfo field untouched.
        if (qName.equalsIgnoreCase("Kart_No_Aktarim")) {
            transferInfo.setTransferCardNumber(text);
        } else if (qName.equalsIgnoreCase("Banka_IBAN")) {
            transferInfo.setBankIban(text);
        } else if (qName.equalsIgnoreCase("Banka_Aktarim")) {
            transferInfo.setTransferBank(text);
        } else if (qName.equalsIgnoreCase("Taksit")) {
            transferInfo.setInstallment(text);
        } else if (qName.equalsIgnoreCase("Komisyon_Odeyen")) {
            transferInfo.setCommissionPayer(text);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        text = "";
    }
}
