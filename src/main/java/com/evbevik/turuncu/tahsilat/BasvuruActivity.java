/*
 * Collects an application form of name, surname, phone and e-mail and sends it through
 * TahsilatService on a background AsyncTask. onCreate loads typefaces into SessionStore and styles
 * the labels, inputs and button from that list. The click handler validates the fields in order
 * and starts SubmitApplicationTask with the four values; the task shows a non-cancelable progress
 * dialog, calls submitApplication off the main thread, then reports the outcome. The shared
 * requestSent flag, set in the background and read afterwards, separates a failed call from a null
 * reply.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.model.ResultStatus;

public class BasvuruActivity extends AppCompatActivity implements View.OnClickListener {

    Button submitButton;
    EditText nameInput, surnameInput, phoneInput, emailInput;
    /**
     * Set true as the background call begins and back to false if it throws; onPostExecute reads
     * it to choose the connection-error message.
     */
    public boolean requestSent = false;
    TahsilatService applicationService;
    TextView headingText1, headingText2, headingText3, headingText4, headingText5, headingText6, headingText7;

    @Override
    public void onClick(View v) {

        // Checks run in order and stop at the first failure, so only one message shows: empty name
        // or surname first, then phone length, then e-mail format.
        if (nameInput.getText().toString().isEmpty() || surnameInput.getText().toString().isEmpty()) {
            Snackbar.make(nameInput, "Bilgilerinizi giriniz!", Snackbar.LENGTH_LONG).show();
        } else if (phoneInput.getText().toString().length() < 10) {
            Snackbar.make(nameInput, "GSM numaranızı giriniz!", Snackbar.LENGTH_LONG).show();
        } else if (!DeviceUtils.isValidEmail(emailInput.getText().toString())) {
            Snackbar.make(nameInput, "Geçerli bir e-posta adresi giriniz!", Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // The argument order name, surname, phone, e-mail must match params[0] to params[3] in
            // doInBackground.
            new SubmitApplicationTask().execute(nameInput.getText().toString(), surnameInput.getText().toString(), phoneInput.getText().toString(), emailInput.getText().toString());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basvuru);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("BAŞVURU YAP");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DeviceUtils.applyToolbarFont(toolbar);

        // The loaded typeface list is stored in SessionStore; the lines below read indices 0, 2
        // and 3 from it, so it needs at least four entries.
        SessionStore.getInstance().setFontList(DeviceUtils.loadFonts(getApplicationContext()));

        submitButton = (Button) findViewById(R.id.kaydet);

        headingText1 = (TextView) findViewById(R.id.baslik1);
        headingText2 = (TextView) findViewById(R.id.baslik2);
        headingText3 = (TextView) findViewById(R.id.baslik3);
        headingText4 = (TextView) findViewById(R.id.baslik4);
        headingText5 = (TextView) findViewById(R.id.baslik5);
        headingText6 = (TextView) findViewById(R.id.baslik6);
        headingText7 = (TextView) findViewById(R.id.baslik7);

        nameInput = (EditText) findViewById(R.id.edit1);
        surnameInput = (EditText) findViewById(R.id.edit2);
        phoneInput = (EditText) findViewById(R.id.edit3);
        emailInput = (EditText) findViewById(R.id.edit4);

        // Inputs use typeface 0; headings 1 to 4 use 3, headings 5 and 6 use 0, and heading 7 and
        // the button use 2.
        nameInput.setTypeface(SessionStore.getInstance().getFontList().get(0));
        surnameInput.setTypeface(SessionStore.getInstance().getFontList().get(0));
        phoneInput.setTypeface(SessionStore.getInstance().getFontList().get(0));
        emailInput.setTypeface(SessionStore.getInstance().getFontList().get(0));

        headingText1.setTypeface(SessionStore.getInstance().getFontList().get(3));
        headingText2.setTypeface(SessionStore.getInstance().getFontList().get(3));
        headingText3.setTypeface(SessionStore.getInstance().getFontList().get(3));
        headingText4.setTypeface(SessionStore.getInstance().getFontList().get(3));
        headingText5.setTypeface(SessionStore.getInstance().getFontList().get(0));
        headingText6.setTypeface(SessionStore.getInstance().getFontList().get(0));
        headingText7.setTypeface(SessionStore.getInstance().getFontList().get(2));

        submitButton.setTypeface(SessionStore.getInstance().getFontList().get(2));

        submitButton.setOnClickListener(this);

    }

    private class SubmitApplicationTask extends AsyncTask<String, Void, ResultStatus> {
        Dialog progressDialog;
        ResultStatus result = new ResultStatus();

        @Override
        protected ResultStatus doInBackground(String... params) {
            try {
                // The flag is raised before the service is created, so any exception from
                // construction or the call resets it below.
                requestSent = true;
                applicationService = new TahsilatService();
                result = applicationService.submitApplication(params[0], params[1], params[2], params[3]);
                // A null reply is returned as is and reported as a failed application, not a
                // connection error.
                if (result == null) return null;
                return result;
            } catch (Exception e) {
                // Exceptions end as a null result with requestSent false, which onPostExecute
                // shows as a connection failure.
                requestSent = false;
                DebugLog.debug(e.toString());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by touch or back key, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = new Dialog(BasvuruActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final ResultStatus result) {

            // The dialog is closed first so every outcome below is shown without it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // requestSent false means the call threw; true with a null result means the service
            // replied with nothing.
            if (!requestSent) {
                Toast.makeText(BasvuruActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            } else if (result == null) {
                Toast.makeText(BasvuruActivity.this, "Başvuru işleminiz başarısız.", Toast.LENGTH_LONG).show();
            } else {
                // The reply code is read as an integer: "1" or higher shows the server message in
                // red until dismissed, then the form is cleared and the screen closes; "0" or a
                // negative code shows it briefly and keeps the entries for another try.
                if (Integer.parseInt(result.getCode()) > 0) {
                    Snackbar snackbar = Snackbar.make(nameInput, result.getMessage(), Snackbar.LENGTH_INDEFINITE);
                    // The empty listener only gives the snackbar a Tamam button; tapping it
                    // dismisses the snackbar, which runs the dismissal callback below.
                    snackbar.setAction("Tamam", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    snackbar.setActionTextColor(Color.WHITE);
                    TextView txtMessage = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    txtMessage.setTextColor(Color.RED);
                    snackbar.show();
                    // Clears the form and closes the screen once the message is dismissed
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            nameInput.setText("");
                            surnameInput.setText("");
                            phoneInput.setText("");
                            emailInput.setText("");
                            finish();
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {

                        }
                    });
                } else {
                    // The form stays filled here, so the user can correct the entries and submit
                    // again.
                    Snackbar.make(nameInput, result.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
