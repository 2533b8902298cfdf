/*
 * Logs debug text under one fixed tag, with a fixed placeholder when the text is null.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.util.Log;

public class DebugLog {
    public static void debug(String text) {
        String tag = "E-Tahsilat";
        if (text == null) {
            text = "null döndü";
        }
        Log.d(tag, text);
    }
}
