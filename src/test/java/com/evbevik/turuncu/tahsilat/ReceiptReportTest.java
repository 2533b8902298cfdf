/*
 * Robolectric tests of what follows a payment: mailing the receipt, and the collections report.
 * pay logs in and pays 100 from a wallet so a receipt appears at once. It keeps the home screen in
 * the home field, which the report test uses to open the report menu. The stub's data records each
 * mail as an array holding the address at 0 and the receipt number at 1.
 */
package com.evbevik.turuncu.tahsilat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.TahsilatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReceiptReportTest extends AppRun {

    /**
     * Set by pay or by a test's own login; the report screen is opened from this screen's menu.
     */
    private KullaniciActivity home;

    /** Logs in and takes one payment from a Param wallet, which gives a receipt at once. */
    private DekontActivity pay() {
        home = login();
        UcuncuAdimActivity third = toStepThree(home);
        loadOptions(third, "100");
        pick(third.itemList, 7);
        ((TextView) latestDialog().findViewById(R.id.paramEdit)).setText("5000111122223333");
        latestDialog().findViewById(R.id.paramOdeme).performClick();
        DekontActivity receipt = next(third, DekontActivity.class);
        waitUntil("the receipt", () -> ((TextView) receipt.findViewById(R.id.deger1)).length() > 0);
        return receipt;
    }

    @Test
    public void receiptIsMailedToTheMembersAddress() {
        DekontActivity receipt = pay();
        // The button opens a dialog with the member's stored address, and confirming it unchanged
        // mails the receipt there.
        click(receipt, R.id.fab);
        android.app.AlertDialog dialog = (android.app.AlertDialog) latestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast().startsWith("Dekontunuz"));
        assertEquals("Dekontunuz ayse@example.com adresine gönderilmiştir.", ShadowToast.getTextOfLatestToast());
        assertEquals(((TextView) receipt.findViewById(R.id.deger1)).getText().toString(), data.mails.get(0)[1]);
        // an address typed into the dialog is the one mailed
        click(receipt, R.id.fab);
        // The address field is the first child of the dialog's custom view, and the text typed
        // there is the address mailed.
        dialog = (android.app.AlertDialog) latestDialog();
        ((TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("muhasebe@example.com");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the second mail", () -> data.mails.size() == 2);
        assertEquals("muhasebe@example.com", data.mails.get(1)[0]);
    }

    @Test
    public void reportListsTodaysReceiptsAndARowOpensItsReceipt() throws Exception {
        String receiptNo = ((TextView) pay().findViewById(R.id.deger1)).getText().toString();
        Shadows.shadowOf(home).clickMenuItem(R.id.rapor);
        RaporActivity report = next(home, RaporActivity.class);
        ListView list = report.findViewById(R.id.tahsilatRaporList);
        waitUntil("the list", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // The one row for today shows 101.00, the wallet total for 100 with its commission.
        assertEquals("101.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.raporTxt2)).getText().toString());
        // a search that fails leaves the rows shown, and they still open their receipts
        int port = tahsilat.port();
        tahsilat.stop();
        ((TextView) report.findViewById(R.id.baslangicTarihi)).setText("01.01.2020");
        ((TextView) report.findViewById(R.id.bitisTarihi)).setText("31.01.2020");
        click(report, R.id.listele);
        waitUntil("the failed search", () -> "Bağlantı kurulamadı, Lütfen tekrar deneyin".equals(ShadowToast.getTextOfLatestToast()));
        // The restarted server shares data, so the receipt listed before the failure can still be
        // fetched when its row is picked.
        tahsilat = (TahsilatServer) new TahsilatServer(data, port).start();
        pick(list, 0);
        DekontActivity receipt = next(report, DekontActivity.class);
        waitUntil("the receipt", () -> ((TextView) receipt.findViewById(R.id.deger1)).length() > 0);
        assertEquals(receiptNo, ((TextView) receipt.findViewById(R.id.deger1)).getText().toString());
    }

    @Test
    public void reportRangeWithoutReceiptsAndEmptyDates() {
        home = login();
        Shadows.shadowOf(home).clickMenuItem(R.id.rapor);
        RaporActivity report = next(home, RaporActivity.class);
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Opening the report asks for today's collections, dated as dd.MM.yyyy, and a fresh login
        // has none, so the toast names today.
        waitUntil("today's report", () -> (today + " tarihine ait tahsilat bilginiz bulunmamaktadır!").equals(ShadowToast.getTextOfLatestToast()));
        // Empty dates are refused on the screen with a snackbar.
        click(report, R.id.listele);
        assertEquals("Lütfen tarih giriniz!", snackbar(report));
        ((TextView) report.findViewById(R.id.baslangicTarihi)).setText("01.01.2020");
        ((TextView) report.findViewById(R.id.bitisTarihi)).setText("31.01.2020");
        click(report, R.id.listele);
        waitUntil("the answer", () -> "Bu tarih aralığında tahsilat bilginiz bulunmamaktadır!".equals(ShadowToast.getTextOfLatestToast()));
        // A range with no receipts hides the list entirely.
        assertTrue(report.findViewById(R.id.tahsilatRaporList).getVisibility() == View.GONE);
    }
}
