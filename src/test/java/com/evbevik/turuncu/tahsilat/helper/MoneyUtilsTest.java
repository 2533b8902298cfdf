/*
 * Checks amount normalisation and the commission split. calculatePercentValues reads the
 * commission payer from the SessionStore singleton, so the payer is set before each call.
 */
package com.evbevik.turuncu.tahsilat.helper;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MoneyUtilsTest {

    private final MoneyUtils mu = new MoneyUtils();

    @Test
    public void amountsAreNormalizedToADotDecimal() {
        assertEquals("1234.50", mu.normalizeAmount(mu.formatCurrency(1234.5)));
        assertEquals("100", mu.normalizeAmount("100"));
        assertEquals("12.", mu.normalizeAmount("12."));
        assertEquals("12.5", mu.normalizeAmount("12,5"));
    }

    @Test
    public void commissionIsAddedOnlyWhenTheCustomerPaysIt() {
        SessionStore.getInstance().setCommissionPayer("MUV");
        // Under MUV, the commission 199.99 × 18% = 35.9982 rounds to 36.0 and is added: [235.99,
        // 199.99, 36.0].
        assertEquals(Arrays.asList(235.99, 199.99, 36.0), mu.calculatePercentValues("199.99", "18"));
        SessionStore.getInstance().setCommissionPayer("AV");
        // Under AV the payment is not raised: "₺100,00" at 1.75% gives a commission of 1.75 but a
        // total of 100.0.
        assertEquals(Arrays.asList(100.0, 100.0, 1.75), mu.calculatePercentValues("₺100,00", "1.75"));
    }
}
