/*
 * Collects card details for a payment whose option, amounts and customer fields already sit in
 * SessionStore, checks them locally with checkCard and sends them through TahsilatService in a
 * background PaymentTask. The task's reply picks the next screen. It either stores a transaction
 * id and payment URL in the session and opens GuvenliOdemeActivity, or opens DekontActivity, or
 * only shows a toast. Every touch passes through dispatchTouchEvent, which ends a logged-in
 * session after more than three idle minutes. sessionTimerFlag and lastTouchTime are shared
 * between that check and the task, which resets the idle clock before leaving the screen.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.helper.DeviceInfoProvider;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import java.util.Calendar;
import java.util.Date;

/**
 * Card payment screen opened by UcuncuAdimActivity once an option is picked. It shows the chosen
 * option, takes the card and sends the pre-authorisation with the option stored in the session.
 */
public class KKartActivity extends AppCompatActivity {

    /**
     * Replaced by each PaymentTask run, so it holds the service used for the latest request.
     */
    TahsilatService api;
    /**
     * Epoch milliseconds of the last counted touch. It starts in onCreate and each new down, move
     * or up event is compared with it.
     */
    long lastTouchTime;
    /**
     * When 0, the next touch restarts the idle clock instead of being measured. PaymentTask sets
     * it to 0 before opening another screen, so time spent there does not count as idleness here.
     */
    int sessionTimerFlag = 1;
    /**
     * Written by PaymentTask.doInBackground and read by onPostExecute. It is true only when the
     * service call returned without throwing.
     */
    public boolean requestOk = false;

    TextView optionText;
    EditText holderField, cardNumberField, monthField, yearField, cvcField;
    FrameLayout payButton;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only down, move and up count; other actions such as cancel leave the clock alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            if (sessionTimerFlag == 0) {
                lastTouchTime = new Date().getTime();
                sessionTimerFlag = 1;
            }
            // Example: with the last touch at t, a touch at t+181000 ms is over 180000 and ends
            // the session, while one at t+180000 only refreshes the clock. If the limit is passed
            // but the session is already logged out, the clock is not refreshed and the event is
            // passed on as usual.
            if (new Date().getTime() - lastTouchTime > (1000 * 60 * 3)) { //session timeout 3 mins
                if (SessionStore.getInstance().isLoggedIn()) {
                    Toast.makeText(getApplicationContext(), "Oturumunuz sonlandırılmıştır.", Toast.LENGTH_SHORT).show();
                    // This screen's task is closed before MainActivity starts on a cleared task
                    // and the session is logged out. Returning true then consumes the touch so no
                    // view receives it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    SessionStore.getInstance().logOut();
                    return true;
                }
            } else lastTouchTime = new Date().getTime();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kkart);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("e-TAHSİLAT");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow just finishes this screen and leaves the session and its values as
                // they are.
                finish();
            }
        });
        DeviceUtils.applyToolbarFont(toolbar);

        lastTouchTime = new Date().getTime();
        optionText = findViewById(R.id.kartBilgi);
        holderField = findViewById(R.id.kartSahibi);
        cardNumberField = findViewById(R.id.kartNumarasi);
        monthField = findViewById(R.id.sonKullanmaAy);
        yearField = findViewById(R.id.sonKullanmaYil);
        cvcField = findViewById(R.id.guvenlikKodu);
        payButton = findViewById(R.id.odemeYap);

        SessionStore session = SessionStore.getInstance();
        // Summary of the chosen option built from session values. The amount and the collected
        // total get a " TL" suffix here, while the commission is shown as stored.
        optionText.setText(session.getCardDescription() + "\n" + session.getInstallmentCount() + " Taksit"
                + "\nTutar: " + session.getAmount() + " TL\nKomisyon: " + session.getCommissionAmount()
                + "\nTahsilat Tutarı: " + session.getCollectedAmount() + " TL");
        // Uses index 2 of the session's font list, so that list must hold at least three
        // typefaces.
        optionText.setTypeface(session.getFontList().get(2));
        holderField.setTypeface(session.getFontList().get(2));
        cardNumberField.setTypeface(session.getFontList().get(2));

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkCard reports only the first failing field. The request starts only when it
                // returns null.
                String str = checkCard();
                if (str == null) {
                    new PaymentTask().execute();
                    return;
                }
                Snackbar snackbar = Snackbar.make(view, str, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            }
        });
    }

    /**
     * The message for the first card field that is wrong, or null when all are right.
     */
    String checkCard() {
        // The expiry year is compared with the current calendar year alone. The month is checked
        // for its format only.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (holderField.getText().toString().trim().length() == 0) {
            return "Lütfen kart sahibinin adını giriniz!";
        } else if (!cardNumberField.getText().toString().matches("\\d{16}")) {
            return "Lütfen 16 haneli kart numaranızı giriniz!";
        } else if (!monthField.getText().toString().matches("0[1-9]|1[0-2]")) {
            return "Son kullanma ayını kontrol ediniz: AA";
        } else if (!yearField.getText().toString().matches("\\d{4}") || Integer.parseInt(yearField.getText().toString()) < year) {
            return "Son kullanma yılını kontrol ediniz: YYYY";
        } else if (!cvcField.getText().toString().matches("\\d{3}")) {
            return "Lütfen 3 haneli güvenlik kodunu giriniz!";
        }
        return null;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A logged-out session at this point means another screen ended it while this one was
        // stopped. The app then restarts from MainActivity on a cleared task.
        if (!SessionStore.getInstance().isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /**
     * Sends the same values as UcuncuAdimActivity.PaymentTask, with the card fields filled, and
     * handles the reply the same way.
     */
    private class PaymentTask extends AsyncTask {

        /**
         * Shown in onPreExecute and dismissed first thing in onPostExecute. The user cannot cancel
         * it, so the screen stays blocked until the reply arrives.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(KKartActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // The transparent background and wrap-content size leave only the servisdialog layout
            // visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            try {
                // Set before the call, so only an exception switches it back to false.
                requestOk = true;
                SessionStore session = SessionStore.getInstance();
                api = new TahsilatService();
                // Card values come from the fields and every other argument from the session. The
                // commission text loses its first character and the commission amount its last
                // three, so "12,50 TL" would be sent as "12,50". A value too short for either cut
                // throws, and the catch turns that into the connection-failure toast.
                return api.preAuthPayment(session.getPosId(), session.getTransferCardNo(), holderField.getText().toString(),
                        cardNumberField.getText().toString(), monthField.getText().toString(), yearField.getText().toString(),
                        cvcField.getText().toString(), session.getCustomerName(), session.getPhoneNumber(), session.getPaymentType(),
                        session.getDescription(), session.getAmount(), session.getExtraInstallments(), session.getCommissionPayer(),
                        session.getCommissionText().substring(1), session.getCommissionAmount().substring(0, session.getCommissionAmount().length() - 3),
                        session.getInstallmentCount(), session.getCollectedAmount(), new DeviceInfoProvider().getDeviceInfo());
            } catch (Exception exception) {
                // A null result with requestOk false makes onPostExecute show the connection
                // message instead of parsing a reply.
                requestOk = false;
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            if (requestOk) {
                // The reply is '#'-separated. For "1#T42#u", status 1 stores T42 as the
                // transaction id and u as the payment URL, then opens the secure payment screen
                // while this one stays open. Any other status shows the third field as a toast.
                String[] results = o.toString().split("#");
                if (results[0].equals("1")) {
                    // Reset so that, after coming back from the next screen, the first touch
                    // restarts the idle clock.
                    sessionTimerFlag = 0;
                    SessionStore.getInstance().setTransactionId(results[1]);
                    SessionStore.getInstance().setPaymentUrl(results[2]);
                    startActivity(new Intent(getApplicationContext(), GuvenliOdemeActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), results[2], Toast.LENGTH_LONG).show();
                    // A positive second field, as in "0#5#msg", is stored through setCustomerName
                    // and the receipt screen replaces this one. "0#0#msg" only shows msg and
                    // leaves the form open for another try.
                    if (Integer.parseInt(results[1]) > 0) {
                        sessionTimerFlag = 0;
                        SessionStore.getInstance().setCustomerName(results[1]);
                        startActivity(new Intent(getApplicationContext(), DekontActivity.class));
                        finish();
                    }
                }
            } else
                Toast.makeText(KKartActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
        }
    }
}
