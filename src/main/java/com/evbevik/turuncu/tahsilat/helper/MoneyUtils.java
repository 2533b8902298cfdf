/*
 * Turns amount strings with dot thousands separators and comma decimals into plain decimal text,
 * works out a percentage fee on such an amount, and formats doubles with the Turkish currency
 * format. Extra characters count only as a leading non-digit or a trailing two-character suffix.
 * calculatePercentValues repeats normalizeAmount's parsing and reads the commission payer from
 * SessionStore.
 */
package com.evbevik.turuncu.tahsilat.helper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MoneyUtils {

    /**
     * The methods below test one character at a time, so a lone sign or dot returns false and only
     * digits count.
     */
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Needs a non-empty string. "₺1.234,50" drops its first character and becomes "1234.50".
     * "1.234,50 ₺" drops its last two characters and any no-break spaces, then becomes "1234.50"
     * the same way. "1234.5" ends in a digit and has no comma, so it comes back unchanged.
     */
    public String normalizeAmount(String total) {
        if (!isNumeric(String.valueOf(total.charAt(0)))) {
            total = total.substring(1, total.length());
        } else if (isNumeric(String.valueOf(total.charAt(total.length() - 1))) || String.valueOf(total.charAt(total.length() - 1)).equals(".")) {
            if (total.indexOf(",") == -1) {
                return total;
            }
        } else {
            total = total.substring(0, total.length() - 2).replaceAll("\\u00A0", "");
        }
        return total.replaceAll("\\.", "").replaceAll("\\,", "\\.");
    }

    public ArrayList<Double> calculatePercentValues(String total, String percentValue) {
        double percent;
        ArrayList<Double> result = new ArrayList<>();
        if (!isNumeric(String.valueOf(total.charAt(0)))) {
            total = total.substring(1, total.length());
            total = total.replaceAll("\\.", "").replaceAll("\\,", "\\.");
        } else if (isNumeric(String.valueOf(total.charAt(total.length() - 1))) || String.valueOf(total.charAt(total.length() - 1)).equals(".")) {
            if (total.indexOf(",") != -1) {
                total = total.replaceAll("\\.", "").replaceAll("\\,", "\\.");
            }
        } else {
            total = total.substring(0, total.length() - 2).replaceAll("\\u00A0", "");
            total = total.replaceAll("\\.", "").replaceAll("\\,", "\\.");

        }

        // Rounds the fee to two decimals: total 123.45 at "1.99" gives 245.6655 hundredths,
        // rounded to 246, then divided by 100 to give 2.46.
        percent = (Math.round((Double.valueOf(total) * Double.valueOf(percentValue)) / 100 * 100));
        percent = percent / 100;
        // The list holds payable amount, base amount and fee, in that order; the payable amount
        // includes the fee only when the payer is "MUV".
        if (SessionStore.getInstance().getCommissionPayer().equals("MUV"))
            result.add(Double.valueOf(total) + percent);
        else
            result.add(Double.valueOf(total));
        result.add(Double.valueOf(total));
        result.add(percent);

        return result;

    }

    /**
     * Builds a new currency formatter for the tr-TR locale on each call.
     */
    public String formatCurrency(double totalAmount) {
        Locale turkishLocale = new Locale("tr", "TR");
        NumberFormat nf = NumberFormat.getCurrencyInstance(turkishLocale);
        return nf.format(totalAmount);
    }

}
