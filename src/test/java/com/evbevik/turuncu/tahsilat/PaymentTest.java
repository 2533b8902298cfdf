/*
 * Robolectric tests of the payment flow. It runs from home through three steps (payer, then
 * payment type and note, then amount and option) to the card screen, the bank's 3-D page and the
 * receipt, or to a wallet payment that gives the receipt at once. Each test logs in through
 * helpers inherited from AppRun, loads options for an amount of 100 and picks a row of
 * UcuncuAdimActivity's list. It then checks SessionStore, snackbars, toasts and the screens
 * started. answer3d answers the 3-D page outside the WebView, and tests stop the tahsilat stub and
 * restart it on the same port to make status queries fail.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import stub.TahsilatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PaymentTest extends AppRun {

    /**
     * Reads a view's text as a String; the id must belong to a TextView, or the cast throws.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The card holder's part on the bank's 3-D page, which the app's WebView shows. */
    private static void answer3d(String url, boolean confirm) throws Exception {
        // The form is posted straight to the URL the WebView loaded, which the stub serves over
        // HTTP. onay=1 confirms and onay=0 refuses, and any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("onay=" + (confirm ? "1" : "0")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Picking a row of the options list is expected to store that choice in SessionStore and open
     * the card screen.
     */
    private KKartActivity cardScreen(UcuncuAdimActivity third, int row) {
        pick(third.itemList, row);
        return next(third, KKartActivity.class);
    }

    /**
     * Fills every card field with a valid value. The expiry year is next year by the clock, so the
     * card never reads as expired whatever year the tests run.
     */
    private static void typeCard(KKartActivity card, String number) {
        ((TextView) card.findViewById(R.id.kartSahibi)).setText("Ali Veli");
        ((TextView) card.findViewById(R.id.kartNumarasi)).setText(number);
        ((TextView) card.findViewById(R.id.sonKullanmaAy)).setText("12");
        ((TextView) card.findViewById(R.id.sonKullanmaYil)).setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
        ((TextView) card.findViewById(R.id.guvenlikKodu)).setText("123");
    }

    @Test
    public void stepsCheckTheirFields() {
        KullaniciActivity home = login();
        click(home, R.id.tahsilatYap);
        IlkAdimActivity first = next(home, IlkAdimActivity.class);
        click(first, R.id.ileri);
        // With both fields empty, the emptiness check fails before the phone format is looked at.
        assertEquals("Lütfen Boş Bırakmayınız!", snackbar(first));
        ((TextView) first.findViewById(R.id.kisiAdi)).setText("Ali Veli");
        ((TextView) first.findViewById(R.id.gsmNo)).setText("4551112233");
        click(first, R.id.ileri);
        // A GSM number must start with 5 and have ten digits; 4551112233 fails on its first digit.
        assertEquals("GSM Numaranızı Kontrol Ediniz: 5XX1234567!", snackbar(first));
        ((TextView) first.findViewById(R.id.gsmNo)).setText("5551112233");
        click(first, R.id.ileri);
        IkinciAdimActivity second = next(first, IkinciAdimActivity.class);
        assertEquals("5551112233", SessionStore.getInstance().getPhoneNumber());
        click(second, R.id.ileri);
        assertEquals("Ödeme Tipi Seçilmedi!", snackbar(second));
        click(second, R.id.odemeTip);
        // The session's payment types "Aidat#Bağış#Etkinlik" are split on '#' into three rows, so
        // row 1 is "Bağış".
        ListView types = latestDialog().findViewById(R.id.listView);
        assertEquals(3, types.getAdapter().getCount());
        pick(types, 1);
        assertEquals("Bağış", text(second, R.id.odemeTip));
        click(second, R.id.ileri);
        assertEquals("Açıklama giriniz!", snackbar(second));
    }

    @Test
    public void paymentTypesDefaultToOther() {
        KullaniciActivity home = login();
        // With no payment types in the session, the list falls back to a single row, "Diğer".
        SessionStore.getInstance().setPaymentTypes(null);
        IkinciAdimActivity second = toStepTwo(home);
        click(second, R.id.odemeTip);
        ListView types = latestDialog().findViewById(R.id.listView);
        assertEquals(1, types.getAdapter().getCount());
        pick(types, 0);
        assertEquals("Diğer", text(second, R.id.odemeTip));
    }

    @Test
    public void amountBelowTheMinimumIsRefused() {
        UcuncuAdimActivity third = toStepThree(login());
        ((TextView) third.findViewById(R.id.tutar)).setText("5");
        // 5 is below the session's minimum of 10.00, and the message shows that minimum in lira
        // format with a decimal comma.
        click(third, R.id.yenile);
        assertEquals("Minimum yükleme tutarı : ₺10,00", snackbar(third));
    }

    @Test
    public void amountLoadsTheSinglePaymentRowsThenEachPos() {
        UcuncuAdimActivity third = toStepThree(login());
        // Loading 100 fills eight rows. For the single payment in row 1, a rate of 1.75% gives 100
        // × 1.0175 = 101.75, and row 4, three installments with two extra, totals 103.20.
        loadOptions(third, "100");
        assertEquals("₺100,00", text(third, R.id.tutar));
        assertEquals(8, third.items.getRows().size());
        assertEquals("Tek Çekim", third.items.getRows().get(1).getLabel());
        assertEquals("%1.75", third.items.getRows().get(1).getCommissionText());
        assertEquals("₺101,75", third.items.getRows().get(1).getShownTotal());
        // Row 2's kind "0" marks it as a header row, not an option.
        assertEquals("0", third.items.getRows().get(2).getRowKind());
        assertEquals("3 Taksit(+2)", third.items.getRows().get(4).getLabel());
        assertEquals("₺103,20", third.items.getRows().get(4).getShownTotal());
        assertEquals("Param", third.items.getRows().get(7).getCardProgramme());
        // a header row's view scrolled off and handed back for an option row shows the option
        android.widget.Adapter adapter = third.itemList.getAdapter();
        // The view built for header row 2 is handed back as convertView for option row 4, as a
        // ListView does while scrolling. The adapter must fill in the option's text instead of
        // keeping the header layout.
        View row = adapter.getView(4, adapter.getView(2, null, third.itemList), third.itemList);
        assertEquals("3 Taksit(+2)", ((TextView) row.findViewById(R.id.tYazi)).getText().toString());
    }

    @Test
    public void withoutACommissionRateTheSecondRowIsThePosOption() {
        UcuncuAdimActivity third = toStepThree(login());
        // With the rate cleared, row 1 is still expected to be the single payment, with POS 200
        // and 101.75 collected.
        SessionStore.getInstance().setCommissionRate(null);
        loadOptions(third, "100");
        cardScreen(third, 1);
        assertEquals("200", SessionStore.getInstance().getPosId());
        assertEquals("101.75", SessionStore.getInstance().getCollectedAmount());
    }

    @Test
    public void cardPaymentThroughThe3dPageOpensTheReceipt() throws Exception {
        UcuncuAdimActivity third = toStepThree(login());
        loadOptions(third, "100");
        KKartActivity card = cardScreen(third, 4);
        // Row 4 stores three installments and two extra ones in the session.
        assertEquals("3", SessionStore.getInstance().getInstallmentCount());
        assertEquals("2", SessionStore.getInstance().getExtraInstallments());
        click(card, R.id.odemeYap);
        // The holder's name is the first card field checked, so its message comes before any
        // other.
        assertEquals("Lütfen kart sahibinin adını giriniz!", snackbar(card));
        typeCard(card, "4111111111111111");
        click(card, R.id.odemeYap);
        GuvenliOdemeActivity secure = next(card, GuvenliOdemeActivity.class);
        String page = Shadows.shadowOf((WebView) secure.findViewById(R.id.webViewOdeme)).getLastLoadedUrl();
        // The 3-D page is the session's payment URL with the transaction id appended as SID.
        assertEquals(SessionStore.getInstance().getPaymentUrl() + "&SID=" + SessionStore.getInstance().getTransactionId(), page);
        // The wait toast shows that the screen has started asking for the payment's status.
        waitUntil("the wait toast", () -> WAIT.equals(ShadowToast.getTextOfLatestToast()));
        answer3d(page, true);
        DekontActivity receipt = next(secure, DekontActivity.class);
        waitUntil("the receipt", () -> text(receipt, R.id.deger1).length() > 0);
        assertEquals("Ali Veli", text(receipt, R.id.deger4));
        assertEquals("Aidat - Ocak aidatı", text(receipt, R.id.deger5));
        assertEquals("₺100,00", text(receipt, R.id.deger6));
        // The receipt splits row 4's total: 100.00 paid plus 3.20 commission gives 103.20.
        assertEquals("₺3,20", text(receipt, R.id.deger7));
        assertEquals("₺103,20", text(receipt, R.id.deger8));
    }

    @Test
    public void cardFieldsAreCheckedInOrder() {
        // The card screen is built directly, without login, so the session's font list is filled
        // here first, as login would leave it.
        SessionStore.getInstance().setFontList(com.evbevik.turuncu.tahsilat.helper.DeviceUtils.loadFonts(org.robolectric.RuntimeEnvironment.getApplication()));
        KKartActivity card = org.robolectric.Robolectric.buildActivity(KKartActivity.class).setup().get();
        // Each case starts from a valid card from typeCard and breaks one field: 15 digits, month
        // 13, a past year, or a two-digit code. checkCard returns the message for that field.
        typeCard(card, "411111111111111");
        assertEquals("Lütfen 16 haneli kart numaranızı giriniz!", card.checkCard());
        typeCard(card, "4111111111111111");
        ((TextView) card.findViewById(R.id.sonKullanmaAy)).setText("13");
        assertEquals("Son kullanma ayını kontrol ediniz: AA", card.checkCard());
        typeCard(card, "4111111111111111");
        ((TextView) card.findViewById(R.id.sonKullanmaYil)).setText("2001");
        assertEquals("Son kullanma yılını kontrol ediniz: YYYY", card.checkCard());
        typeCard(card, "4111111111111111");
        ((TextView) card.findViewById(R.id.guvenlikKodu)).setText("12");
        assertEquals("Lütfen 3 haneli güvenlik kodunu giriniz!", card.checkCard());
    }

    /** A single card payment sent, up to the card screen that opens the 3-D page. */
    private KKartActivity cardSent() {
        UcuncuAdimActivity third = toStepThree(login());
        loadOptions(third, "100");
        KKartActivity card = cardScreen(third, 1);
        typeCard(card, "4111111111111111");
        click(card, R.id.odemeYap);
        return card;
    }

    /**
     * The toast the 3-D screen shows while its status query runs; tests wait for it before
     * answering the page.
     */
    private static final String WAIT = "İşleminiz devam ediyor!Lütfen bekleyin..";

    @Test
    public void statusIsAskedAgainAfterAFailedQuery() throws Exception {
        GuvenliOdemeActivity secure = next(cardSent(), GuvenliOdemeActivity.class);
        waitUntil("the wait toast", () -> WAIT.equals(ShadowToast.getTextOfLatestToast()));
        // The port is kept so the new server can take it, because the app keeps calling the same
        // address.
        int port = tahsilat.port();
        tahsilat.stop();
        waitUntil("the failed query", () -> "Bağlantı kurulamadı, Lütfen tekrar deneyin".equals(ShadowToast.getTextOfLatestToast()));
        // The new server shares data, so the transaction started before the stop is still known
        // after the restart and the next query can find it paid.
        tahsilat = (TahsilatServer) new TahsilatServer(data, port).start();
        answer3d(Shadows.shadowOf((WebView) secure.findViewById(R.id.webViewOdeme)).getLastLoadedUrl(), true);
        next(secure, DekontActivity.class);
    }

    @Test
    public void leavingThe3dPageStopsAskingForItsStatus() throws Exception {
        KKartActivity card = cardSent();
        Intent[] started = new Intent[1];
        waitUntil("the 3-D page", () -> (started[0] = Shadows.shadowOf(card).getNextStartedActivity()) != null);
        // The started intent is built into a controller of its own so the test can destroy that
        // screen itself.
        ActivityController<GuvenliOdemeActivity> secure = Robolectric.buildActivity(GuvenliOdemeActivity.class, started[0]).setup();
        waitUntil("the wait toast", () -> WAIT.equals(ShadowToast.getTextOfLatestToast()));
        secure.pause().stop().destroy();
        answer3d(Shadows.shadowOf((WebView) secure.get().findViewById(R.id.webViewOdeme)).getLastLoadedUrl(), true);
        // After the screen is destroyed and the page confirmed, four seconds of wall time pass,
        // and no receipt screen may be started by a query left running.
        long end = System.currentTimeMillis() + 4000;
        waitUntil("the next tick", () -> System.currentTimeMillis() > end);
        assertNull(Shadows.shadowOf(secure.get()).getNextStartedActivity());
    }

    @Test
    public void refusedOn3dPageShowsTheErrorPanel() throws Exception {
        GuvenliOdemeActivity secure = next(cardSent(), GuvenliOdemeActivity.class);
        // Refusing the page is expected to show the error panel with the refusal text.
        answer3d(Shadows.shadowOf((WebView) secure.findViewById(R.id.webViewOdeme)).getLastLoadedUrl(), false);
        waitUntil("the error panel", () -> secure.findViewById(R.id.odemeLayout2).getVisibility() == View.VISIBLE);
        assertEquals("3D doğrulama başarısız, ödeme alınamadı.", text(secure, R.id.hataMesajiIcerik));
    }

    @Test
    public void cardRefusedByTheServerShowsItsText() {
        UcuncuAdimActivity third = toStepThree(login());
        loadOptions(third, "100");
        KKartActivity card = cardScreen(third, 1);
        // This number differs from the accepted one only in its last digit, and the stub refuses
        // it with a text the app shows as a toast.
        typeCard(card, "4111111111111112");
        click(card, R.id.odemeYap);
        waitUntil("the answer", () -> "Kart bilgileriniz hatalı.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private Dialog paramDialog(UcuncuAdimActivity third, String wallet) {
        loadOptions(third, "100");
        // Row 7 is the wallet row, which opens a dialog for the wallet number instead of the card
        // screen.
        pick(third.itemList, 7);
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.paramEdit)).setText(wallet);
        dialog.findViewById(R.id.paramOdeme).performClick();
        return dialog;
    }

    @Test
    public void paramWalletPaysAtOnceAndOpensTheReceipt() {
        UcuncuAdimActivity third = toStepThree(login());
        paramDialog(third, "5000111122223333");
        DekontActivity receipt = next(third, DekontActivity.class);
        assertEquals("Ödemeniz Param hesabınızdan alınmıştır.", ShadowToast.getTextOfLatestToast());
        waitUntil("the receipt", () -> text(receipt, R.id.deger1).length() > 0);
        // The wallet total for 100 is 101.00, and the stub's balance for this wallet ends at
        // 899.0, which shows the amount was taken.
        assertEquals("₺101,00", text(receipt, R.id.deger8));
        assertEquals(899.0, data.wallets.get("5000111122223333"), 0.001);
    }

    @Test
    public void paramRefusalShowsTheServersText() {
        UcuncuAdimActivity third = toStepThree(login());
        paramDialog(third, "5000000000000000");
        waitUntil("the answer", () -> "Param kartı bulunamadı.".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the options screen open so another option can be picked.
        assertTrue(!third.isFinishing());
    }
}
