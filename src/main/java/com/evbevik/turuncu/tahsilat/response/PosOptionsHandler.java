/*
 * Builds a ResultList of virtual POS options from an XML response in which each option is a Temp
 * element with child fields. Opening a Temp clears the seven pending fields. Closing a child
 * stores the buffered text in the matching field. Closing the Temp appends one item built from the
 * current field values. The text buffer itself is reset at every opening tag and filled by
 * characters.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.ResultList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PosOptionsHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    /**
     * These hold the values of the Temp currently being read. A child missing from a Temp leaves
     * its field as the empty string set when that Temp opened.
     */
    private String sanalPosId;
    private String logo;
    private String installments;
    private String extraInstallments;
    private String amount;
    private String smallLogo;
    private String km;

    private ResultList posOptions = new ResultList();

    //===========================================================
    // Getter
    //===========================================================

    public ResultList getPosOptions()
    {
        return this.posOptions;
    }

    //===========================================================
    // Methods
    //===========================================================

    @Override
    public void characters(char[] ch, int start, int length) {
        text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("Temp")) {
            // Children close before their parent, so every field is settled by the time Temp ends.
            // For example, <Temp><SanalPOS_ID>5</SanalPOS_ID><Tutar>100</Tutar></Temp> adds an
            // item with id "5", amount "100" and empty strings for the other five fields.
            posOptions.addItem(sanalPosId, logo, installments, extraInstallments, amount, smallLogo, km);
        } else if (qName.equalsIgnoreCase("SanalPOS_ID")) {
            sanalPosId = text;
        } else if (qName.equalsIgnoreCase("Logo")) {
            logo = text;
        } else if (qName.equalsIgnoreCase("Taksitler")) {
            installments = text;
        } else if (qName.equalsIgnoreCase("Arti_Taksit_Str")) {
            extraInstallments = text;
        } else if (qName.equalsIgnoreCase("Tutar")) {
            amount = text;
        } else if (qName.equalsIgnoreCase("Logo_Kucuk")) {
            smallLogo = text;
        } else if (qName.equalsIgnoreCase("KM")) {
            km = text;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        text = "";
        // Clearing the fields at each new Temp keeps values from the previous option out of the
        // next one.
        if (qName.equalsIgnoreCase("Temp")) {
            this.sanalPosId = "";
            this.logo = "";
            this.installments = "";
            this.extraInstallments = "";
            this.amount = "";
            this.smallLogo = "";
            this.km = "";
        }
    }
}
