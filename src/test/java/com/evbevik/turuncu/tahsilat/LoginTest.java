/*
 * Robolectric tests of the login screen and its SMS code step, each driving GirisActivity against
 * the stub services and data inherited from AppRun. A login sends a card number and password to
 * the server, then waits for a code that arrives by SMS and is typed in or filled from the SMS
 * consent flow. On success SessionStore is filled and KullaniciActivity opens. Other tests cover
 * the field checks, server refusals, a stopped SMS service, the forgotten-password dialog and the
 * info and application buttons, with submit as the shared launch, type and press path.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.soap.ParamService;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppRun {

    @Test
    public void loginWithSmsCodeFillsTheSessionAndOpensHome() {
        // The member's name is set before login so the session, the home title and the next start
        // can all be checked against the same text.
        data.members.get(CARD).name = "Ayşe & Ali Yılmaz";
        KullaniciActivity home = login();
        SessionStore session = SessionStore.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals(CARD, session.getCardNumber());
        assertEquals("Ayşe & Ali Yılmaz", session.getMemberName());
        assertEquals("Aidat#Bağış#Etkinlik", session.getPaymentTypes());
        assertEquals("MUV", session.getCommissionPayer());
        assertEquals("10.00", session.getMinimumAmount());
        assertEquals("Ayşe & Ali Yılmaz", ((TextView) home.findViewById(R.id.baslik2)).getText().toString());
        // the card number is kept for the next start, which shows it grouped by four
        GirisActivity again = launch();
        assertEquals("4000 1234 1234 1234 ", ((TextView) again.findViewById(R.id.kartNo)).getText().toString());
    }

    @Test
    public void loginChecksTheFieldsBeforeSending() {
        GirisActivity giris = launch();
        // launch may already have set the token, so it is cleared here and the later null check
        // can only mean that pressing the button sent nothing.
        data.lastClientToken = null;
        ((TextView) giris.findViewById(R.id.kartNo)).setText("4000 1234");
        ((TextView) giris.findViewById(R.id.sifre)).setText(PASSWORD);
        // "4000 1234" has 8 digits, short of the 16 the check needs, so it is refused on the
        // screen itself.
        click(giris, R.id.giris);
        assertEquals("Lütfen 16 haneli kart numaranızı ve şifrenizi giriniz!", snackbar(giris));
        assertNull("nothing is sent", data.lastClientToken);
    }

    @Test
    public void loginWhenTheSmsServiceIsDownSaysSo() {
        // Stopping the SMS service stub makes the login's service call fail, which the app is
        // expected to report with the connection toast.
        param.stop();
        GirisActivity giris = submit("4000 1234 1234 1234", PASSWORD);
        waitUntil("the answer", () -> "Bağlantı kurulamadı, Lütfen tekrar deneyin".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oneParamServiceSendsEachCallOnItsOwn() {
        // A ParamService built directly shows that one instance can send several calls. After a
        // first call, a second call for another card and phone still succeeds, and its SMS starts
        // with the code prefix. Once the stub stops, the same instance answers null instead of
        // throwing.
        ParamService service = new ParamService();
        service.sendSms(CARD, GSM, "ETAHSILAT");
        assertTrue(service.sendSms("4000567856785678", "5339876543", "ETAHSILAT").contains("SMS gönderildi."));
        assertTrue(data.lastSms("5339876543").startsWith("ETAHSILAT KOD:"));
        param.stop();
        assertNull("a failed call answers nothing", service.sendSms(CARD, GSM, "ETAHSILAT"));
    }

    private GirisActivity submit(String card, String password) {
        GirisActivity giris = launch();
        ((TextView) giris.findViewById(R.id.kartNo)).setText(card);
        ((TextView) giris.findViewById(R.id.sifre)).setText(password);
        click(giris, R.id.giris);
        return giris;
    }

    @Test
    public void wrongPasswordShowsTheServersText() {
        // "000000" is not the stub's password for this card, so the server's refusal text should
        // appear in a snackbar and the session should stay logged out.
        GirisActivity giris = submit("4000 1234 1234 1234", "000000");
        waitUntil("the answer", () -> "Kart numaranız veya şifreniz hatalı.".equals(snackbar(giris)));
        assertFalse(SessionStore.getInstance().isLoggedIn());
    }

    @Test
    public void memberWithoutApplicationIsSentToTheForm() {
        // The stub has no application for this card's member, so login leads to BasvuruActivity
        // instead of home.
        GirisActivity giris = submit("4000 5678 5678 5678", "654321");
        next(giris, BasvuruActivity.class);
        assertFalse(SessionStore.getInstance().isLoggedIn());
    }

    @Test
    public void wrongSmsCodeShowsTheReason() {
        GirisActivity giris = submit("4000 1234 1234 1234", PASSWORD);
        // approvalNo is filled from the server's answer, so the test waits for both it and the
        // dialog before reading the code from the last SMS.
        waitUntil("the SMS code dialog", () -> giris.otpDialog != null && !giris.approvalNo.isEmpty());
        String code = giris.extractOtp(data.lastSms(GSM));
        // The first digit is changed so the code is surely wrong: a code starting with 9 gets 1
        // and any other gets 9, so "482913" becomes "982913".
        giris.otpInput.setText(code.startsWith("9") ? "1" + code.substring(1) : "9" + code.substring(1));
        giris.otpDialog.findViewById(R.id.devamButton).performClick();
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("SMS doğrulama kodu hatalı.", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the dialog open so the user can try again.
        assertTrue(giris.otpDialog.isShowing());
        Intent sms = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // This is the receiver count before a second screen starts its retriever. Destroying that
        // screen must bring the count back, so the receiver from startSmsRetriever has to be
        // unregistered together with its activity.
        int registered = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).size();
        ActivityController<GirisActivity> left = Robolectric.buildActivity(GirisActivity.class).setup();
        left.get().startSmsRetriever();
        left.pause().stop().destroy();
        assertEquals("the SMS receiver goes with the screen", registered,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).size());
    }

    @Test
    public void smsConsentFillsTheCodeAndVerifiesIt() {
        GirisActivity giris = submit("4000 1234 1234 1234", PASSWORD);
        waitUntil("the SMS code dialog", () -> giris.otpDialog != null && !giris.approvalNo.isEmpty());
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        // The broadcast carries a success status of 0 and the consent intent, which the screen is
        // expected to start for the user's consent.
        giris.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT", consent));
        waitUntil("the consent screen", () -> Shadows.shadowOf(giris).peekNextStartedActivity() != null);
        Intent started = Shadows.shadowOf(giris).getNextStartedActivity();
        assertEquals(consent.getAction(), started.getAction());
        // Request code 2 with a short text tests the extraction on its own: "ETAHSILAT KOD:12"
        // leaves "12" in the field instead of being rejected.
        giris.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "ETAHSILAT KOD:12"));
        assertEquals("a short text is left for the user to correct", "12", giris.otpInput.getText().toString());
        // Answering the recorded consent start with the real SMS fills in the full code and goes
        // on to verification and home without a button press.
        Shadows.shadowOf(giris).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", data.lastSms(GSM)));
        assertEquals(giris.extractOtp(data.lastSms(GSM)), giris.otpInput.getText().toString());
        next(giris, KullaniciActivity.class);
    }

    @Test
    public void forgottenPasswordShowsTheMaskedPhoneAndSends() {
        GirisActivity giris = launch();
        ((TextView) giris.findViewById(R.id.kartNo)).setText("4000 1234 1234 1234");
        click(giris, R.id.sifremiUnuttum);
        waitUntil("the dialog", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The registered phone is shown masked, with only the area code and the last two digits
        // visible.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("(532) *** **67"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Şifreniz kayıtlı telefonunuza gönderilmiştir.", ShadowToast.getTextOfLatestToast());
        // The stub records the SMS, which carries the member's password after the "ETAHSILAT
        // SIFRE:" prefix.
        assertEquals("ETAHSILAT SIFRE:" + PASSWORD, data.lastSms(GSM));
    }

    @Test
    public void forgottenPasswordOfAnUnknownCard() {
        GirisActivity giris = launch();
        ((TextView) giris.findViewById(R.id.kartNo)).setText("4000 0000 0000 0000");
        // The stub does not know this card, so the could-not-reach toast comes instead of the
        // dialog.
        click(giris, R.id.sifremiUnuttum);
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bilgilerinize ulaşılamadı, Lütfen tekrar deneyin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoAndApplicationButtons() {
        GirisActivity giris = launch();
        click(giris, R.id.logininfo);
        InfoActivity info = next(giris, InfoActivity.class);
        // InfoActivity shows the version name with a leading v, and its WebView is loaded with
        // HTML that justifies the text.
        assertEquals("v1.0", ((TextView) info.findViewById(R.id.copy)).getText().toString());
        assertTrue(Shadows.shadowOf((android.webkit.WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("text-align:justify"));
        // giris is still the screen under test after InfoActivity was started, so its second
        // button can be clicked directly.
        click(giris, R.id.basvuruYap);
        next(giris, BasvuruActivity.class);
    }
}
