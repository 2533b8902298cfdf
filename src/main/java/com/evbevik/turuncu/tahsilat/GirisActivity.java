/*
 * Runs the login screen: a 16-digit card number and a six-character password go to
 * TahsilatService, and a successful answer fills the SessionStore singleton and saves the card
 * number in preferences. A full login chains LoginTask, ParamTokenTask and SendSmsTask. Then a
 * code dialog opens, the SMS User Consent API may fill the code, and OtpVerifyTask sends it and
 * opens KullaniciActivity. The forgot-password path runs CardInfoTask to fetch a masked phone,
 * asks for confirmation in a dialog, then runs ForgotPasswordTask. The tasks pass data through
 * activity fields such as requestOk, smsCode and approvalNo, and through SessionStore, so each
 * step reads what the earlier one left there.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.FourCharSpacer;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.helper.TokenService;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.model.ParamResponse;
import com.evbevik.turuncu.tahsilat.model.Wrapper;
import com.evbevik.turuncu.tahsilat.soap.ParamService;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class GirisActivity extends AppCompatActivity implements View.OnFocusChangeListener {
    /**
     * Opened in onCreate on the "NFCPreference" file. It holds the saved card number under
     * "TahsilatKartNo" and, when present, the push key under "FCMKEY".
     */
    private SharedPreferences prefs;
    /**
     * Made from prefs in onCreate. LoginTask writes the encoded card number through it and
     * commits.
     */
    SharedPreferences.Editor editor;

    EditText cardNoField;
    EditText passwordField;
    TextView infoText;
    Button applyButton;
    Button loginButton;
    Button forgotPasswordButton;

    SessionStore session = SessionStore.getInstance();
    TahsilatService apiClient;
    ParamService paramClient;
    /**
     * Every background task sets this true at the start of doInBackground and false when its call
     * throws. Its onPostExecute reads the flag to tell a failed connection apart from an answer
     * the server sent.
     */
    public boolean requestOk = false;
    /**
     * Written by LoginTask on the background thread and read in its onPostExecute, which runs
     * after doInBackground has returned.
     */
    ParamResponse loginResult = null;
    /**
     * Filled by CardInfoTask. Its value becomes maskedPhone once the task has finished.
     */
    Wrapper cardInfo = null;

    /**
     * Read by showForgotPasswordDialog, which takes characters up to index 9, so the dialog needs
     * at least ten characters. CardInfoTask opens the dialog only when the fetched value is that
     * long.
     */
    String maskedPhone = "5XX XXX XXXX";
    /**
     * The last card-number text accepted by the text watcher. It is put back when a typed group
     * grows past four characters.
     */
    String lastCardNo;
    /**
     * Set to 1 by the key listener when delete is pressed, and cleared after the next text change
     * is handled, so a deletion never re-adds the space it removed.
     */
    int backspacePressed;
    int tickCount = 0;
    /**
     * Counts token requests that failed in a row. It is reset after any usable answer and after
     * the third failure.
     */
    int tokenAttempts = 0;

    Timer timer;
    /**
     * Becomes non-null once startSmsRetriever has registered smsReceiver; onDestroy uses this to
     * decide whether to unregister.
     */
    IntentFilter smsFilter;
    Dialog otpDialog;
    EditText otpInput;
    /**
     * The "Onay_No" value from SendSmsTask's answer, sent back with the code by OtpVerifyTask. It
     * stays "" if no answer has supplied it.
     */
    String approvalNo = "";
    /**
     * The code OtpVerifyTask sends. It is copied from otpInput just before each run, because the
     * task reads this field and not its execute arguments.
     */
    String smsCode = "";

    /**
     * The message keeps the first three characters of maskedPhone and the two at index 8 and 9.
     * With the default "5XX XXX XXXX" it reads "(5XX) *** **XX". Gönder runs ForgotPasswordTask,
     * which uses the card number in the field at that moment.
     */
    public void showForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle("Şifremi Unuttum");
        builder.setMessage(String.format("(%s) *** **%s", maskedPhone.substring(0, 3), maskedPhone.substring(8, 10)) + "\n\nnumaralı telefonunuza şifreniz gönderilecektir.");
        builder.setPositiveButton("Gönder",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ForgotPasswordTask task = new ForgotPasswordTask();
                task.execute();
            }
        });
        builder.setNegativeButton("İptal",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_email);

        Dialog dialog = builder.show();
        // The message view exists only after show(), so it is looked up afterwards to center it
        // and give it font 0 from the session list.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(SessionStore.getInstance().getFontList().get(0));
    }

    /**
     * Example: a 25-character message gives the characters at index 14 to 19, six in all. A
     * 16-character message gives only the two at index 14 and 15, and one of 14 characters or
     * fewer gives "". onActivityResult sends the result only when it is six characters long.
     */
    public String extractOtp(String message) {
        // the code is taken from a fixed position in the SMS text; a shorter text gives what it has
        return message.substring(Math.min(14, message.length()), Math.min(20, message.length()));
    }

    /**
     * Each call builds a new dialog and replaces otpDialog and otpInput, so later callbacks such
     * as onActivityResult act on the dialog shown most recently. The fonts come from the session
     * list loaded in onCreate, by index 0, 2 and 4.
     */
    public void showOtpDialog() {
        otpDialog = new Dialog(this);
        otpDialog.setTitle("");
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.dialog_sms_otp);
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Called only from SendSmsTask after the screen is shown, when the decor view exists.
        // On a 1080-pixel-wide window the dialog is 864 pixels wide.
        double screenWidth = (this.getWindow().peekDecorView().getWidth());
        otpDialog.getWindow().setLayout((int) (screenWidth * 0.80),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        otpDialog.setCanceledOnTouchOutside(false);
        otpDialog.show();

        TextView paramText1 = (TextView) otpDialog.findViewById(R.id.paramTxt1);
        TextView paramText2 = (TextView) otpDialog.findViewById(R.id.paramTxt2);
        TextView paramText3 = (TextView) otpDialog.findViewById(R.id.paramTxt3);
        TextView paramText4 = (TextView) otpDialog.findViewById(R.id.paramTxt4);

        otpInput = (EditText) otpDialog.findViewById(R.id.onayKod);
        FrameLayout iptalButton = (FrameLayout) otpDialog.findViewById(R.id.iptalButton);
        FrameLayout gonderButton = (FrameLayout) otpDialog.findViewById(R.id.devamButton);

        paramText1.setTypeface(session.getFontList().get(2));
        otpInput.setTypeface(session.getFontList().get(0));
        paramText2.setTypeface(session.getFontList().get(4));
        paramText3.setTypeface(session.getFontList().get(2));
        paramText4.setTypeface(session.getFontList().get(2));

        gonderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a six-character entry is sent. Shorter input gets a toast, and the dialog
                // stays open for another try.
                if (otpInput.length() == 6) {
                    smsCode = otpInput.getText().toString();

                    OtpVerifyTask task = new OtpVerifyTask();
                    task.execute();
                } else {
                    Toast.makeText(GirisActivity.this, "Lütfen, 6 haneli sms doğrulama kodunu giriniz.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iptalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog leaves the session filled by LoginTask. A new login is needed
                // to get a new code.
                otpDialog.dismiss();
            }
        });
    }

    /**
     * Registers smsReceiver for the consent broadcast, then starts a User Consent request with no
     * sender number. The broadcast then leads to the consent screen for a matching message.
     */
    public void startSmsRetriever() {
        smsFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        registerReceiver(smsReceiver, smsFilter);

        // The success listener only logs that the request started. The user can type the code by
        // hand in any case.
        SmsRetriever.getClient(this).startSmsUserConsent(null).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("A", "Task Running");
            }
        });
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // The status extra tells whether a message was found. Only SUCCESS goes on.
                Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

                // on success, ask the user for consent to read the SMS
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Request code 2 ties the consent screen's result to onActivityResult. Other
                    // status codes, such as a timeout, do nothing here.
                    Intent consentIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");

                    try {
                        startActivityForResult(consentIntent, 2);
                    } catch (ActivityNotFoundException e) {
                        // If no activity can show the consent screen, only the stack trace is
                        // printed, and the code has to be typed.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Handles only the consent result (request code 2). On approval the SMS text is reduced to its
     * code, which is shown in the dialog and sent at once if it has six characters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    String code = extractOtp(message);
                    // The code is written into the field so the user sees it even when it is too
                    // short to send.
                    otpInput.setText(code);

                    if (otpInput.getText().length() == 6) {
                        smsCode = otpInput.getText().toString();
                        OtpVerifyTask task = new OtpVerifyTask();
                        // The argument is ignored by OtpVerifyTask. What is sent is smsCode, set
                        // just above.
                        task.execute(code);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // After a refusal, consent is requested again for the next message. The
                    // receiver is still registered, so a new broadcast is handled the same way.
                    SmsRetriever.getClient(this).startSmsUserConsent(null);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // startSmsRetriever sets the filter when it registers the receiver on this activity
        if (smsFilter != null) {
            // stop receiver when the screen is destroyed
            unregisterReceiver(smsReceiver);
            // The receiver is unregistered before the reference is dropped. Nulling it first would
            // make unregisterReceiver fail.
            smsReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the typed code, approvalNo from SendSmsTask, and session values filled during
     * login. On a positive Sonuc it opens KullaniciActivity and closes this screen.
     */
    private class OtpVerifyTask extends AsyncTask {
        Dialog progressDialog;
        String result = "";

        @Override
        protected String doInBackground(Object[] params) {
            try {
                // Set before the call so an earlier task's false value does not carry over.
                requestOk = true;
                paramClient = new ParamService();

                // Sends the card number and push key stored in the session, the typed code, the
                // approval number from SendSmsTask and the session's device id.
                result = paramClient.sendSmsVerification(
                        session.getCardNumber(),
                        smsCode,
                        approvalNo,
                        session.getAndroidId(),
                        session.getPushKey()
                );

                return result;
            }
            catch (Exception e) {
                requestOk = false;
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            // The progress dialog always exists here, because onPreExecute runs on the UI thread
            // before doInBackground starts.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            int sonuc = 0;
            String error = "";
            String toast = "Bağlantı kurulamadı, Lütfen tekrar deneyin";

            // An exception in doInBackground or a null answer counts as a failed connection, and
            // the code dialog stays open.
            if (!requestOk || response == null) {
                Toast.makeText(GirisActivity.this, toast, Toast.LENGTH_LONG).show();
                return;
            }

            if (!response.equals("")) {
                try {
                    // The answer is read as a JSON object with "Sonuc" and "Sonuc_Str". If it
                    // cannot be read as JSON, sonuc stays 0 and the failure branch runs.
                    JSONObject jsonRead = new JSONObject((response).toString());
                    sonuc = Integer.parseInt(jsonRead.getString("Sonuc"));
                    error = jsonRead.getString("Sonuc_Str");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A positive Sonuc closes the code dialog and opens KullaniciActivity. finish()
                // removes the login screen, so back does not return to it.
                if (sonuc > 0) {
                    otpDialog.dismiss();
                    Intent intent = new Intent(GirisActivity.this, KullaniciActivity.class);
                    GirisActivity.this.startActivity(intent);
                    finish();
                } else {
                    // Shows the server's Sonuc_Str text, and the user can correct the code in the
                    // same dialog.
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(GirisActivity.this, toast, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A progress dialog with no title and a clear background. It cannot be closed by touch
            // or back and is dismissed in onPostExecute. Most tasks in this class use the same
            // setup.
            progressDialog = new Dialog(GirisActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }
    }

    /**
     * Second step after login: asks the server to send an SMS code to the member's phone. A
     * positive answer opens the code dialog and starts listening for the message.
     */
    private class SendSmsTask extends AsyncTask {
        Dialog progressDialog;
        String result = "";

        @Override
        protected String doInBackground(Object[] params) {
            try {
                requestOk = true;
                paramClient = new ParamService();

                // Uses the card number and phone that LoginTask put in the session, along with the
                // fixed "ETAHSILAT" value.
                result = paramClient.sendSms(
                        session.getCardNumber(),
                        session.getMemberGsm(),
                        "ETAHSILAT"
                );

                return result;
            }
            catch (Exception e) {
                requestOk = false;
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            long sonuc = 0;
            String error = "";
            String toast = "Bağlantı kurulamadı, Lütfen tekrar deneyin";

            if (!requestOk || response == null) {
                Toast.makeText(GirisActivity.this, toast, Toast.LENGTH_LONG).show();
                return;
            }

            if (!response.equals("")) {
                JSONObject jsonRead = null;
                try {
                    // The first and last characters are dropped before parsing, so an answer such
                    // as [{"Sonuc":"1"}] is read as the single object inside. Its failure text
                    // comes from "Durum_Str", not "Sonuc_Str".
                    jsonRead = new JSONObject((response).toString().substring(1, (response).toString().length() - 1));
                    sonuc = Long.parseLong(jsonRead.getString("Sonuc"));
                    error = jsonRead.getString("Durum_Str");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The dialog and retriever start before "Onay_No" is read. If that key is missing,
                // approvalNo keeps its earlier value while the dialog is open.
                if (sonuc > 0) {
                    try {
                        showOtpDialog();
                        startSmsRetriever();

                        approvalNo = jsonRead.getString("Onay_No");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A zero or negative Sonuc shows the Durum_Str text, and no code dialog opens.
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(GirisActivity.this, toast, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(GirisActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }
    }

    /**
     * Asks the server to send a new password for the card number in the field. It runs after the
     * user confirms in showForgotPasswordDialog.
     */
    private class ForgotPasswordTask extends AsyncTask {
        Dialog progressDialog;
        String result = "";

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                requestOk = true;

                // Spaces are removed, so "1234 5678 9012 3456" is sent as sixteen digits.
                String cardNo = cardNoField.getText().toString().replace(" ", "");

                apiClient = new TahsilatService();
                result = apiClient.resetPassword(cardNo, "0.0.0.0");

                return result;
            }
            catch (Exception e) {
                requestOk = false;
                DebugLog.debug(e.toString());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object returnValue) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String msg = "Bağlantı kurulamadı, Lütfen tekrar deneyin";

            if (requestOk) {
                // A null answer with no exception ends without any message.
                if (returnValue == null) {
                    return;
                }

                // The answer has the form "flag#text", so "1#text" splits into "1" and "text".
                // Whatever the flag, the text part is shown as a toast. A flag of "0" just shows
                // it earlier and returns.
                String[] parametreArr = returnValue.toString().split("\\#");
                if (parametreArr[0].equals("0")) {
                    Toast.makeText(GirisActivity.this, parametreArr[1], Toast.LENGTH_LONG).show();
                    return;
                }
                msg = parametreArr[1];
            }

            // When requestOk is false, this shows the connection message instead of a server text.
            Toast.makeText(GirisActivity.this, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(GirisActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }
    }

    /**
     * Fetches the member's masked phone for the card number in the field. Enough of it opens the
     * forgot-password confirmation.
     */
    private class CardInfoTask extends AsyncTask<Void, Void, Wrapper> {
        Dialog progressDialog;

        @Override
        protected Wrapper doInBackground(Void... params) {
            try {
                requestOk = true;

                // The device's ANDROID_ID is sent along with the card number.
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String cardNo = cardNoField.getText().toString().replace(" ", "");

                apiClient = new TahsilatService();
                cardInfo = apiClient.getPersonInfo(cardNo, deviceId);

                // An answer with no value is treated the same as no answer.
                if (cardInfo != null && cardInfo.getValue() != null) {
                    return cardInfo;
                } else {
                    return null;
                }

            }
            catch (Exception e) {
                requestOk = false;
                DebugLog.debug(e.toString());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Wrapper returnValue) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String msg = "Bağlantı kurulamadı, Lütfen tekrar deneyin";

            if (requestOk) {
                // A missing value gets its own message, apart from a failed connection.
                if (returnValue == null) {
                    msg = "Bilgilerinize ulaşılamadı, Lütfen tekrar deneyin";
                    Toast.makeText(GirisActivity.this, msg, Toast.LENGTH_LONG).show();
                    return;
                }

                // Reads the field cardInfo, which holds the same object as returnValue when that
                // is non-null.
                maskedPhone = cardInfo.getValue();
                // Ten characters are needed because showForgotPasswordDialog reads up to index 9.
                // A shorter value asks the user to update the phone number.
                if (maskedPhone.length() >= 10) {
                    showForgotPasswordDialog();
                } else {
                    msg = "Lütfen, telefon numaranızı güncelleyiniz!";
                    Toast.makeText(GirisActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(GirisActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(GirisActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }
    }

    /**
     * Logs in with the card number stripped of spaces and the six-character password. On success
     * it fills SessionStore, saves the card number and starts ParamTokenTask.
     */
    private class LoginTask extends AsyncTask<Void, Void, ParamResponse> {
        Dialog progressDialog;

        @Override
        protected ParamResponse doInBackground(Void... params) {
            try {
                // A new client is built on every run, and the field is replaced.
                apiClient = new TahsilatService();
                requestOk = true;

                // The card number is sent without spaces. The password goes as typed, already
                // checked to be six characters.
                String cardNo = cardNoField.getText().toString().replace(" ", "");
                String password = passwordField.getText().toString();

                loginResult = apiClient.login(cardNo, password);
                // Returns null when the permission field is missing or empty. onPostExecute checks
                // the loginResult field, not this return value, so only a null result or a thrown
                // call reaches the connection-failure branch.
                if (loginResult == null || loginResult.getLoginPermission() == null || loginResult.getLoginPermission().equals("")) {
                    return null;
                }

                return loginResult;
            }
            catch (Exception e) {
                requestOk = false;
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ParamResponse returnValue) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // No answer that can be read counts as a failed connection.
            if (requestOk && loginResult != null) {
                Snackbar snackbar;
                // A negative result code shows the server's description. Zero returns with nothing
                // shown, and a positive code goes on to the flag checks below.
                if (Integer.parseInt(loginResult.getResultCode()) < 0) {
                    snackbar = Snackbar.make(forgotPasswordButton, loginResult.getResultDescription(), Snackbar.LENGTH_LONG);
                } else {
                    if (!(Integer.parseInt(loginResult.getResultCode()) > 0)) {
                        return;
                    }

                    // Both fields have the form "flag#text". A first login permission part of
                    // "0" sends the user to the application screen. Otherwise, an app-active part
                    // other than "0" is a full login, and any other case shows its text.
                    String[] loginPermission = loginResult.getLoginPermission().split("\\#");
                    // Both fields are split on '#'. For "1#text", index 0 is the flag and index 1
                    // the text shown on failure.
                    String[] appActive = loginResult.getAppActive().split("\\#");

                    if (loginPermission[0].equals("0")) {
                        // open the application screen
                        startActivity(new Intent(getApplicationContext(), BasvuruActivity.class));

                        // The login screen is not finished, so back from the application screen
                        // returns here.
                        return;
                    } else if (!appActive[0].equals("0")) {
                        // keep the login data in the session
                        session.setLoggedIn(true);
                        // The card type is kept under the amount until step 3 sets the amount.
                        session.setCardNumber(loginResult.getCardNo());
                        session.setMaskedCardNo(loginResult.getMaskedCardNo());
                        // The password is read from the field here, before it is cleared further
                        // down.
                        session.setPassword(passwordField.getText().toString());
                        session.setMemberName(loginResult.getMemberName());
                        session.setTransferCardNo(loginResult.getTransferCardNo());
                        session.setAmount(loginResult.getCardType());
                        session.setMemberGsm(loginResult.getMemberGsm());
                        session.setMemberEmail(loginResult.getMemberEmail());
                        session.setDefaultPosId(loginResult.getDefaultPosId());
                        session.setCommissionRate(loginResult.getCommissionRate());
                        session.setPaymentTypes(loginResult.getPaymentTypes());
                        session.setCommissionPayer(loginResult.getCommissionPayer());
                        session.setEtsGuid(loginResult.getEtsGuid());
                        session.setCallCenter(loginResult.getCallCenter());
                        session.setMinimumAmount(loginResult.getMinimumAmount());
                        // Keeps the card number as typed, with its spaces. setCardNumber above
                        // holds the number the server returned.
                        session.setCardNo(cardNoField.getText().toString());

                        // The digits are encoded in Base64 and then passed to insertRandomChars.
                        // onCreate undoes this with removeInsertedChars and decodeBase64 when it
                        // fills the field again.
                        String storedCardNo = DeviceUtils.encodeBase64(cardNoField.getText().toString().replace(" ", ""));
                        storedCardNo = DeviceUtils.insertRandomChars(storedCardNo);
                        editor.putString("TahsilatKartNo", storedCardNo);
                        // commit() writes at once, before the token step starts.
                        editor.commit();

                        // stop timer
                        if (tickCount > 0 || timer != null) {
                            timer.cancel();
                        }

                        // Clearing the password means a failed later step needs the password typed
                        // again.
                        passwordField.setText("");
                        // Starts the chain: a token, then SendSmsTask, then the code dialog.
                        ParamTokenTask task = new ParamTokenTask();
                        task.execute();

                        return;
                    } else {
                        // The app-active flag is "0": the text after '#' is shown and nothing is
                        // stored.
                        snackbar = Snackbar.make(forgotPasswordButton, appActive[1], Snackbar.LENGTH_LONG);
                    }
                }
                snackbar.setAction("Action", null);
                snackbar.show();
            } else {
                // Reached when the call threw or returned no object.
                Toast.makeText(GirisActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(GirisActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giris);

        getSupportActionBar().hide();

        // The fonts must be in the session before any getFontList index is used, here and in the
        // dialogs opened later.
        SessionStore.getInstance().setFontList(DeviceUtils.loadFonts(getApplicationContext()));

        cardNoField     = (EditText) findViewById(R.id.kartNo);
        passwordField   = (EditText) findViewById(R.id.sifre);
        loginButton     = (Button) findViewById(R.id.giris);
        applyButton     = (Button) findViewById(R.id.basvuruYap);
        forgotPasswordButton  = (Button) findViewById(R.id.sifremiUnuttum);
        infoText        = (TextView) findViewById(R.id.yazi);

        cardNoField.setTypeface(SessionStore.getInstance().getFontList().get(0));
        passwordField.setTypeface(SessionStore.getInstance().getFontList().get(0));
        loginButton.setTypeface(SessionStore.getInstance().getFontList().get(2));
        applyButton.setTypeface(SessionStore.getInstance().getFontList().get(2));
        forgotPasswordButton.setTypeface(SessionStore.getInstance().getFontList().get(3));
        infoText.setTypeface(SessionStore.getInstance().getFontList().get(4));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login needs exactly sixteen characters once spaces are removed and a
                // six-character password. Anything else only shows a snackbar.
                if (cardNoField.getText().toString().replaceAll(" ", "").length() != 16 ||
                        passwordField.getText().length() != 6) {
                    Snackbar snackbar = Snackbar.make(view, "Lütfen 16 haneli kart numaranızı ve şifrenizi giriniz!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    LoginTask task = new LoginTask();
                    task.execute();
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens BasvuruActivity, the same screen LoginTask opens when the login permission
                // flag is "0".
                startActivity(new Intent(getApplicationContext(), BasvuruActivity.class));
            }
        });

        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        prefs = getSharedPreferences("NFCPreference", MODE_PRIVATE);
        editor = prefs.edit();

        // Restores the card number saved by the last full login.
        if (!prefs.getString("TahsilatKartNo", "").equals("")) {
            String formattedCardNo = "";

            // A stored value of sixteen characters is used as plain digits. Any other length is
            // treated as the encoded form that LoginTask writes.
            if (prefs.getString("TahsilatKartNo", "").length() == 16) {
                formattedCardNo = new FourCharSpacer().groupByFour(prefs.getString("TahsilatKartNo", ""));
            } else {
                String decodedCardNo = DeviceUtils.removeInsertedChars(prefs.getString("TahsilatKartNo", ""));
                decodedCardNo =  DeviceUtils.decodeBase64(decodedCardNo);

                formattedCardNo = new FourCharSpacer().groupByFour(decodedCardNo);
            }

            cardNoField.setText(formattedCardNo);
        }

        // use the stored FCM key, or ask Firebase for the current one
        String pushKey = (prefs.getString("FCMKEY", "").equals("")) ? FirebaseInstanceId.getInstance().getToken() : prefs.getString("FCMKEY", "");
        // The push key is kept in the session because OtpVerifyTask sends it with the code.
        session.setPushKey(pushKey);

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a number with fewer than sixteen characters (without spaces) is turned away
                // here.
                if (cardNoField.getText().toString().replaceAll(" ", "").length() < 16) {
                    Snackbar snackbar = Snackbar.make(view, "Lütfen 16 haneli kart numaranızı giriniz!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                } else {
                    // The masked phone is fetched first. The reset itself runs only after the
                    // dialog it leads to is confirmed.
                    CardInfoTask cardInfoTask = new CardInfoTask();
                    cardInfoTask.execute();
                }
            }
        });

        ImageView informationImage = (ImageView) findViewById(R.id.logininfo);
        informationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), InfoActivity.class));
            }
        });

        // group the card number into blocks of four digits while typing
        cardNoField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // flag stays true while no space-separated group is longer than four characters.
                boolean flag = true;
                String[] ex = cardNoField.getText().toString().split(" ");
                // Java's split drops trailing empty strings, so "1234 " counts as one group and
                // "1234 5678 9012 " as three.
                for (int x = 0; x < ex.length; x++){
                    if(ex[x].length() > 4) {
                        flag = false;
                    }
                }
                if (flag) {
                    // The key listener is set again on every accepted change. It only records
                    // delete presses.
                    cardNoField.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if(keyCode == KeyEvent.KEYCODE_DEL) {
                                backspacePressed = 1;
                            }
                            // Returning false lets the field handle the key as usual.
                            return false;
                        }
                    });


                    // Spaces are added only while typing forward. After a delete the text is just
                    // recorded and the flag cleared.
                    if (backspacePressed == 0) {
                        // Example: at the fourth digit the length is 4 and (4 + 1) % 5 is 0, so
                        // "1234" becomes "1234 ". Later checks hit at length 9 and 14.
                        if ((cardNoField.getText().length()+1) % 5 == 0) {

                            // At length 19, "1234 5678 9012 3456" splits into four groups, so no
                            // space follows the last block.
                            if(cardNoField.getText().toString().split(" ").length<=3) {
                                // setText starts onTextChanged again. The new length 5 gives (5 +
                                // 1) % 5 = 1, so that pass only records lastCardNo.
                                cardNoField.setText(cardNoField.getText() + " ");

                                // Puts the cursor after the added space so typing goes on at the
                                // end.
                                cardNoField.setSelection(cardNoField.getText().length());
                            }
                        }

                        lastCardNo = cardNoField.getText().toString();

                    } else {
                        lastCardNo = cardNoField.getText().toString();
                        backspacePressed = 0;
                    }

                } else {
                    // A group longer than four characters, for example sixteen pasted digits with
                    // no spaces, puts back the last accepted text.
                    cardNoField.setText(lastCardNo);
                }
            }
            @Override public void afterTextChanged(Editable editable) { }
        });

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back);

        // start the token service unless it is already running
        if (!DeviceUtils.isServiceRunning(this, TokenService.class)) {
            startService(new Intent(this, TokenService.class));
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) { }

    /**
     * Third step after login: requests a token. Any non-empty answer leads on to SendSmsTask,
     * even when Sonuc is not positive.
     */
    private class ParamTokenTask extends AsyncTask {
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            try {
                requestOk = true;
                paramClient = new ParamService();

                // A new ParamService is built on every attempt.
                result = paramClient.createToken();

                return result;
            }
            catch (Exception e) {
                requestOk = false;
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            int sonuc = 0;
            String error = "";
            // A non-empty answer is usable even if its JSON cannot be read. In that case sonuc
            // stays 0, no token is stored, and SendSmsTask still runs.
            if (requestOk && response != null && !response.equals("")) {
                JSONObject jsonRead = null;
                try {
                    jsonRead = new JSONObject((response).toString());
                    sonuc = Integer.parseInt(jsonRead.getString("Sonuc"));
                    error = jsonRead.getString("Sonuc_Str");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sonuc_Str is stored as the Param token only when Sonuc is positive.
                if (sonuc > 0) {
                    SessionStore.getInstance().setParamToken(error);
                }

                // The counter is cleared so a later login gets its full three attempts.
                tokenAttempts = 0;
                SendSmsTask sendSmsTask = new SendSmsTask();
                sendSmsTask.execute();
                return;
            }

            // no usable answer: reset the token state and try again
            SessionStore.getInstance().setTokenState("FIRST_GET");

            // A new task is needed because an AsyncTask instance can execute only once. After three
            // failed attempts the user is told, and can log in again.
            if (++tokenAttempts < 3) {
                // Example: the first failure makes the count 1 and the second makes it 2, and each
                // starts another attempt. The third makes it 3, which fails the test, so at most
                // three requests are made.
                ParamTokenTask task = new ParamTokenTask();
                task.execute();
            } else {
                tokenAttempts = 0;
                Toast.makeText(GirisActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            }
        }
    }
}
