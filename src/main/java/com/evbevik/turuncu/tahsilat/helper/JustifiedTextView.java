/*
 * Keeps the text, colour and size and rebuilds the whole HTML page on every setter call. Setting
 * all three loads the page three times, and the order of the calls does not change the final page.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that shows an HTML text justified, in the colour and size set on it.
 */
public class JustifiedTextView extends WebView {

    private String text = "";
    private int textColor = 0xFF000000;
    /**
     * CSS pixels, since render writes the value with a px unit.
     */
    private int textSize = 14;

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String html) {
        this.text = html;
        render();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        render();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        render();
    }

    private void render() {
        // The mask drops the alpha byte: 0xFF336699 becomes "#336699", and a translucent colour
        // shows opaque.
        String color = String.format("#%06X", 0xFFFFFF & textColor);
        // The text goes into the body as unescaped markup, so any HTML tags in it are rendered.
        loadDataWithBaseURL(null, "<html><body style=\"margin:0;text-align:justify;color:" + color + ";font-size:" + textSize + "px\">"
                + text + "</body></html>", "text/html", "utf-8", null);
    }
}
