package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.MerchantInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one MerchantInfo from the six elements below. Other elements are ignored.
 */
public class MerchantInfoHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private MerchantInfo merchantInfo = new MerchantInfo();

    //===========================================================
    // Getter
    //===========================================================

    public MerchantInfo getMerchantInfo()
    {
        return this.merchantInfo;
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
        // Values go to setters by this pairing, not by name. Isyeri_Unvan is read back as the
        // customer id, E_Posta as the transaction code and Web_Site as the merchant id.
        if (qName.equalsIgnoreCase("Isyeri_Unvan")) {
            merchantInfo.setCustomerId(text);
        } else if (qName.equalsIgnoreCase("E_Posta")) {
            merchantInfo.setTransactionCode(text);
        } else if (qName.equalsIgnoreCase("GSM")) {
            merchantInfo.setBatchNo(text);
        } else if (qName.equalsIgnoreCase("Iletisim")) {
            merchantInfo.setChannelCode(text);
        } else if (qName.equalsIgnoreCase("Dil")) {
            merchantInfo.setTerminalId(text);
        } else if (qName.equalsIgnoreCase("Web_Site")) {
            merchantInfo.setMerchantId(text);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        // Cleared on each opening tag, so an empty element yields "".
        text = "";
    }
}
