/*
 * Reads device fields from an XML response into a single Wrapper using SAX. The opening tag clears
 * the buffer, character chunks accumulate in it, and the closing tag decides where the text goes.
 * Kisi_GSM is stored through setValue and Device_ID is passed to acknowledge; all other elements
 * are ignored.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.Wrapper;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceInfoHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private Wrapper deviceInfo = new Wrapper();

    //===========================================================
    // Getter
    //===========================================================

    public Wrapper getDeviceInfo()
    {
        return this.deviceInfo;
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
        // Names are compared ignoring case. If both elements appear, both calls are made on the
        // same Wrapper in document order.
        if (qName.equalsIgnoreCase("Kisi_GSM")) {
            deviceInfo.setValue(text);
        } else if (qName.equalsIgnoreCase("Device_ID")) {
            deviceInfo.acknowledge(text);
        }
    }
}
