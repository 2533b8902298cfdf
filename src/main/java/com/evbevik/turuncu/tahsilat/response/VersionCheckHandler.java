/*
 * SAX handler that returns the text of the Surum_KontrolResult element. The buffer is cleared at
 * each opening tag and extended by each characters chunk. When that element closes, compared
 * without regard to case, the buffer is copied to result. Other elements are ignored, and
 * getResult stays an empty string if no match occurs.
 */
package com.evbevik.turuncu.tahsilat.response;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class VersionCheckHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private String result = new String();

    //===========================================================
    // Getter
    //===========================================================

    public String getResult()
    {
        return this.result;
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
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("Surum_KontrolResult")) {
            this.result = text;
        }
    }
}
