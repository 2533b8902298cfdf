/*
 * Collects merchant profile fields from an XML response into a MerchantInfo object with SAX.
 * startElement, declared last in the class, resets the buffer at every opening tag, and characters
 * concatenates the chunks. endElement hands the finished text of each recognised element to the
 * matching setter, comparing names without regard to case. Unknown elements are ignored.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.MerchantInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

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
        // text is null until the first startElement sets it to "". SAX reports character data only
        // inside elements, so a start tag has always run before this method is called.
        text += new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("Isyeri_Unvan")) {
            merchantInfo.setCompanyTitle(text);
        } else if (qName.equalsIgnoreCase("E_Posta")) {
            merchantInfo.setEmail(text);
        } else if (qName.equalsIgnoreCase("GSM")) {
            merchantInfo.setGsm(text);
        } else if (qName.equalsIgnoreCase("Iletisim")) {
            merchantInfo.setContact(text);
        } else if (qName.equalsIgnoreCase("Dil")) {
            merchantInfo.setLanguage(text);
        } else if (qName.equalsIgnoreCase("Web_Site")) {
            merchantInfo.setWebsite(text);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        // Resetting here, rather than at the end tag, means each closing element sees only the
        // text gathered since its own opening tag.
        text = "";
    }
}
