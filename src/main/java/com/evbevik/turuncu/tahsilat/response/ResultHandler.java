/*
 * Reads a status reply into a ResultStatus: the Sonuc element becomes the code and Sonuc_Str
 * becomes the message. Both are raw strings matched without regard to case. The buffer is emptied
 * at each opening tag and extended by each characters call, so the value stored at an end tag is
 * the text gathered since the last opening tag.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.model.ResultStatus;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ResultHandler extends DefaultHandler
{
    //===========================================================
    // Fields
    //===========================================================

    private String text;

    private ResultStatus resultStatus = new ResultStatus();

    //===========================================================
    // Getter
    //===========================================================

    public ResultStatus getResultStatus()
    {
        return this.resultStatus;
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
        // If either element is missing, ResultStatus keeps its initial value for that part. If one
        // repeats, the later value overwrites the earlier one.
        if (qName.equalsIgnoreCase("Sonuc")) {
            resultStatus.setCode(text);
        } else if (qName.equalsIgnoreCase("Sonuc_Str")) {
            resultStatus.setMessage(text);
        }
    }
}
