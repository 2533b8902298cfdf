/*
 * Splits a string into groups of four separated by spaces, with one after the last group, so
 * "1234567890" becomes "1234 5678 90 " and "" stays "".
 */
package com.evbevik.turuncu.tahsilat.helper;

public class FourCharSpacer {

    public String groupByFour(String s){
        int chunkSize = 4;
        int stringLen = s.length();
        String finalCardNoText = "";
        for (int i = 0; i < stringLen; i += chunkSize){

                finalCardNoText = finalCardNoText + s.substring(i, Math.min(i+chunkSize, stringLen));
            finalCardNoText = finalCardNoText + " ";
        }

        return finalCardNoText;
    }
}
