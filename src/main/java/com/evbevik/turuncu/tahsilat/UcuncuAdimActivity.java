/*
 * Lets the user enter an amount, fetches installment options for it and turns the chosen option
 * into a payment request. The refresh button normalizes the amount, checks it against the stored
 * minimum and runs InstallmentTask. buildItems flattens the result into a ResponseTable of header
 * and option rows, which ItemAdapter draws. A tap on an option writes the choice into the
 * SessionStore singleton and opens the card screen, or, for a Param row, asks for a 16-digit card
 * number and runs PaymentTask. items and amounts must be filled by buildItems before the list is
 * tapped, and dispatchTouchEvent logs the user out after three idle minutes.
 */
package com.evbevik.turuncu.tahsilat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.helper.DeviceInfoProvider;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.ImageLoadTask;
import com.evbevik.turuncu.tahsilat.helper.MoneyUtils;
import com.evbevik.turuncu.tahsilat.helper.OnBitmapLoadedListener;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.model.ResponseTable;
import com.evbevik.turuncu.tahsilat.model.ResultList;

import java.util.ArrayList;
import java.util.Date;

public class UcuncuAdimActivity extends AppCompatActivity {
    /**
     * Last installment result, written on the background thread of InstallmentTask and also passed
     * to its onPostExecute.
     */
    ResultList response;
    /**
     * Rows built by buildItems. The adapter and the item click listener both index into it by list
     * position, so a list position and a row index are the same number.
     */
    ResponseTable items;
    ItemAdapter adapter;

    TahsilatService api;

    /**
     * Time in milliseconds of the last counted touch. dispatchTouchEvent compares it with the
     * current time to detect three idle minutes.
     */
    long lastTouchTime;

    ImageView icon;
    TextView title, description;
    EditText amountField;
    FrameLayout refreshButton;
    ListView itemList;
    /**
     * Values from MoneyUtils.calculatePercentValues. Index 0 is shown in the default row, and the
     * click listener reads indexes 0, 1 and 2, so the list must hold at least three entries.
     */
    ArrayList<Double> amounts;

    int screenHeight;
    /**
     * Set by the Param dialog just before PaymentTask starts, and sent as the card number argument
     * of preAuthPayment.
     */
    String cardNumber = "";
    /**
     * Never reset in this class, so after the first warning every later back press closes the app.
     */
    int backPressCount = 0;
    /**
     * Set to 0 just before another screen opens. The next touch here then restarts the idle timer,
     * so time spent on the other screen is not counted as idleness.
     */
    int sessionTimerFlag = 1;


    /**
     * Shared by PaymentTask and InstallmentTask. Each sets it true at the start of doInBackground
     * and false on an exception, and its own onPostExecute reads it to choose between the result
     * and a connection-error toast.
     */
    public boolean requestOk = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {

            if (sessionTimerFlag == 0) {
                lastTouchTime = new Date().getTime();
                sessionTimerFlag = 1;
            }

            // 1000 * 60 * 3 is 180000 ms. A gap within this range just refreshes lastTouchTime.
            if (new Date().getTime() - lastTouchTime > (1000 * 60 * 3)) { //session timeout 3 mins
                if (SessionStore.getInstance().isLoggedIn()) {
                    Toast.makeText(getApplicationContext(), "Oturumunuz sonlandırılmıştır.", Toast.LENGTH_SHORT).show();
                    // finishAffinity closes every activity of this task. MainActivity then starts
                    // in a cleared task, and returning true consumes the touch so no view reacts
                    // to it.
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
    public void onBackPressed() {
        if (backPressCount >= 1) {
            finishAffinity();
        } else {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }


    /**
     * Spins the icon about its own centre from 0 to angle degrees over one second. fillAfter keeps
     * the end angle after the animation. The refresh button passes -720, two full turns
     * counterclockwise, which ends at the start orientation.
     */
    private void startRotation(float angle) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, angle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);

        icon.startAnimation(rotateAnimation);
    }


    public void loadImage(final ImageView imageView, final String arg_url) {
        ImageLoadTask loadImage = new ImageLoadTask();

        loadImage.addListener(new OnBitmapLoadedListener() {
            @SuppressLint("NewApi")
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        loadImage.execute("https://" + arg_url);
    }


    /**
     * Raw AsyncTask. doInBackground returns the service's String, which reaches onPostExecute as
     * an Object and is turned back into text with toString.
     */
    private class PaymentTask extends AsyncTask {

        String result;
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(UcuncuAdimActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog can't be cancelled by touch or back, so the screen stays blocked until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {

            progressDialog.dismiss();

            // The reply is split on "#". When the first field is "1", fields 1 and 2 are the
            // transaction id and payment URL, e.g. "1#T9#host/pay" stores "T9" and "host/pay".
            // Otherwise field 2 is shown as a toast and field 1 is parsed as an integer.
            // "0#42#text" stores "42" as the customer name and opens the receipt screen, while
            // "0#0#text" only shows the toast.
            if (requestOk) {

                String response = o.toString();

                String[] results = response.split("#");

                if (results[0].equals("1")) {
                    // Resets the idle timer on return, because the user leaves this screen for the
                    // secure payment page.
                    sessionTimerFlag = 0;
                    SessionStore.getInstance().setTransactionId(results[1]);
                    SessionStore.getInstance().setPaymentUrl(results[2]);
                    startActivity(new Intent(getApplicationContext(), GuvenliOdemeActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), results[2], Toast.LENGTH_LONG).show();

                    if (Integer.parseInt(results[1]) > 0) {
                        sessionTimerFlag = 0;
                        SessionStore.getInstance().setCustomerName(results[1]);
                        startActivity(new Intent(getApplicationContext(), DekontActivity.class));
                        // Only the receipt path finishes this activity, so back from the receipt
                        // does not lead here. The secure payment path keeps it on the stack.
                        finish();
                    }
                }
            } else
                Toast.makeText(UcuncuAdimActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(Object[] objects) {

            try {
                requestOk = true;

                //tahsilat input values
                String posId = SessionStore.getInstance().getPosId();
                String transferCardNo = SessionStore.getInstance().getTransferCardNo();
                String cardHolder = "";
                String cardMonth = "";
                String cardYear = "";
                String cvc = "";
                String payerName = SessionStore.getInstance().getCustomerName();
                String payerGsm = SessionStore.getInstance().getPhoneNumber();
                String paymentType = SessionStore.getInstance().getPaymentType();
                String description = SessionStore.getInstance().getDescription();
                String amount = SessionStore.getInstance().getAmount();
                String extraInstallments = SessionStore.getInstance().getExtraInstallments();
                String commissionPayer = SessionStore.getInstance().getCommissionPayer();
                // The rate drops the leading "%" of the commission text and the amount the trailing
                // " TL", so "%1.75" becomes "1.75" and "1.75 TL" becomes "1.75". A null or too
                // short value throws, and the catch turns that into requestOk false.
                String commissionRate = SessionStore.getInstance().getCommissionText().substring(1, SessionStore.getInstance().getCommissionText().length());
                String commissionAmount = SessionStore.getInstance().getCommissionAmount().substring(0, SessionStore.getInstance().getCommissionAmount().length() - 3);
                String installmentCount = SessionStore.getInstance().getInstallmentCount();
                String collectedAmount = SessionStore.getInstance().getCollectedAmount();
                // Passed as the last argument of preAuthPayment.
                String ipAddress = new DeviceInfoProvider().getDeviceInfo();
                api = new TahsilatService();
                // The 19 arguments are positional, so their order must match preAuthPayment. The
                // card holder, expiry and CVC are sent empty.
                result = api.preAuthPayment(posId, transferCardNo, cardHolder, cardNumber, cardMonth, cardYear, cvc, payerName, payerGsm, paymentType, description, amount, extraInstallments, commissionPayer, commissionRate, commissionAmount, installmentCount, collectedAmount, ipAddress);
                return result;

            } catch (Exception exception) {
                requestOk = false;
                exception.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Fetches installment options for the stored amount. It blocks the screen with the same
     * non-cancelable dialog as PaymentTask.
     */
    private class InstallmentTask extends AsyncTask<Void, Void, ResultList> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(UcuncuAdimActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ResultList result) {

            progressDialog.dismiss();

            if (requestOk) {
                // A successful call with no items is reported as an error toast, and the list
                // keeps its previous adapter.
                if (result.getItems().size() != 0) {
                    items = buildItems(result);
                    adapter = new ItemAdapter(UcuncuAdimActivity.this);
                    itemList.setAdapter(adapter);
                    // Caps the list height at two fifths of the screen, e.g. a 1920 px screen
                    // gives 768 px.
                    DeviceUtils.fixListViewHeight(itemList, adapter, (screenHeight * 2) / 5);
                } else
                    Toast.makeText(getApplicationContext(), "Hata oluştu.", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
        }

        @Override
        protected ResultList doInBackground(Void... voids) {

            try {
                api = new TahsilatService();
                requestOk = true;

                String androidId = SessionStore.getInstance().getAndroidId();
                String amount = SessionStore.getInstance().getAmount();

                response = api.getInstallmentOptions(
                        androidId,
                        amount);
                return response;

            } catch (Exception exception) {
                requestOk = false;
                exception.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Row order matters to the click listener. When both the amount and the commission rate are
     * stored, a header row goes at index 0 and a single-payment row at index 1, before the service
     * rows.
     */
    public ResponseTable buildItems(ResultList result) {

        ResponseTable table = new ResponseTable();
        MoneyUtils mu = new MoneyUtils();

        if (SessionStore.getInstance().getAmount() != null && SessionStore.getInstance().getCommissionRate() != null) {
            // Calculates the value list once per build. Index 0 becomes the total shown in the
            // single-payment row.
            amounts = mu.calculatePercentValues(SessionStore.getInstance().getAmount(), SessionStore.getInstance().getCommissionRate());
            table.addRow(
                    SessionStore.getInstance().getDefaultPosId(), "0", "", "", "", "", "0", "", "", "", "",""
            );
            table.addRow(
                    SessionStore.getInstance().getDefaultPosId(), "1", "Tek Çekim", "%" + SessionStore.getInstance().getCommissionRate().substring(0, 4), mu.formatCurrency(amounts.get(0)), "", "1", "", "", "", "","");
        }


        for (ResultList.Item item : result.getItems()) {
            // Each item gets a header row first. In these rows the seventh value "0" marks a
            // header and "1" marks a selectable option, which is what getRowKind() is compared
            // against later.
            table.addRow(String.valueOf(item.getPosId()), "0", "", "", "", item.getLogo(), "0", "", "","","","");
            // Options are separated by "-", so "a-b" gives two option rows under this item's
            // header.
            String installments = item.getInstallments();

            // options are separated by "-", the fields of an option by "#"
            String[] options = installments.split("-");

            for (String option : options) {
                // Fields 0 to 5 are read, so every option needs at least six "#"-separated parts.
                String[] fields = option.split("#");
                // When the extra installments are "0" or the option is "Tek Çekim", the label is
                // kept as is. Otherwise their first word is appended in parentheses, so label "6"
                // with extra installments "+2 ek" becomes "6(+2)".
                if (item.getExtraInstallments().equals("0") || fields[1].equals("Tek Çekim"))
                    table.addRow(String.valueOf(item.getPosId()), fields[0], fields[1], fields[2], fields[4], "", "1", fields[3], fields[5], item.getCardProgramme(),item.getAmount(),item.getExtraInstallments());
                else {
                    // Only the first space-separated word of the extra installments is shown. The
                    // full text is still stored in the row for the click listener.
                    String[] extraWords = item.getExtraInstallments().split(" ");
                    table.addRow(String.valueOf(item.getPosId()), fields[0], fields[1] + "(" + extraWords[0] + ")", fields[2], fields[4], "", "1", fields[3], fields[5], item.getCardProgramme(),item.getAmount(),item.getExtraInstallments());
                }

            }
        }
        return table;
    }


    /**
     * Asks for a Param card number. The dialog is 80% of the window width, e.g. 1080 px gives 864
     * px. The selection fields in SessionStore were already written by the click listener, so this
     * dialog only adds the card number.
     */
    public void showParamDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setTitle("");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.paramodemedialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout((int) (((double) getWindow().peekDecorView().getWidth()) * 0.8d), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final TextView textView, textView2, textView3, textView4;
        final FrameLayout cancelButton, functionButton;
        final EditText inputField;

        textView = (TextView) dialog.findViewById(R.id.paramTxt1);
        inputField = (EditText) dialog.findViewById(R.id.paramEdit);
        textView2 = (TextView) dialog.findViewById(R.id.paramTxt2);
        textView3 = (TextView) dialog.findViewById(R.id.paramTxt3);
        textView4 = (TextView) dialog.findViewById(R.id.paramTxt4);
        cancelButton = (FrameLayout) dialog.findViewById(R.id.paramIptal);
        functionButton = (FrameLayout) dialog.findViewById(R.id.paramOdeme);

        // Fonts come from SessionStore by index, so its font list needs at least five entries.
        textView.setTypeface(SessionStore.getInstance().getFontList().get(2));
        inputField.setTypeface(SessionStore.getInstance().getFontList().get(0));
        textView2.setTypeface(SessionStore.getInstance().getFontList().get(4));
        textView3.setTypeface(SessionStore.getInstance().getFontList().get(2));
        textView4.setTypeface(SessionStore.getInstance().getFontList().get(2));


        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exactly 16 characters are accepted. Any other length keeps the dialog open
                // and shows a toast.
                if (inputField.getText().length() == 16) {
                    dialog.dismiss();
                    cardNumber = inputField.getText().toString();
                    new PaymentTask().execute();
                } else
                    Toast.makeText(getApplicationContext(), "Lütfen, Param üyesi kartınızın 16 haneli numarasını giriniz!", Toast.LENGTH_LONG).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog. Values already stored in SessionStore stay in
                // place.
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucuncu_adim);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("e-TAHSİLAT");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        // The up arrow closes only this screen, unlike the back key, which closes the whole app.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DeviceUtils.applyToolbarFont(toolbar);

        // Starts the idle timer when the screen is created.
        lastTouchTime = new Date().getTime();
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.baslik);
        description = findViewById(R.id.yazi);
        amountField = findViewById(R.id.tutar);
        refreshButton = findViewById(R.id.yenile);
        itemList = findViewById(R.id.listView);

        title.setTypeface(SessionStore.getInstance().getFontList().get(3));
        amountField.setTypeface(SessionStore.getInstance().getFontList().get(2));
        description.setTypeface(SessionStore.getInstance().getFontList().get(4));

        Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Read once here and used later to cap the list height.
        screenHeight = size.y;

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and a lone "." are ignored. The text is normalized, parsed,
                // formatted back into the field and normalized again, so the stored amount matches
                // what is shown.
                if (amountField.getText().toString().length() > 0) {
                    if (!amountField.getText().toString().equals(".")) {
                        findViewById(R.id.ly).requestFocus();

                        MoneyUtils mu = new MoneyUtils();
                        amountField.setText(mu.formatCurrency(Double.valueOf(mu.normalizeAmount(amountField.getText().toString()))));
                        String amount = mu.normalizeAmount(amountField.getText().toString());

                        SessionStore.getInstance().setAmount(amount);

                        if (amountField.getText().length() != 0)
                            if (!(Double.valueOf(amount) < Double.valueOf(SessionStore.getInstance().getMinimumAmount()))) {
                                startRotation(-720);
                                new InstallmentTask().execute();
                            } else {
                                // Hides the keyboard and moves focus off the amount field before
                                // the snackbar shows.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                                findViewById(R.id.ly).requestFocus();
                                Snackbar.make(view, "Minimum yükleme tutarı : " + mu.formatCurrency(Double.valueOf(SessionStore.getInstance().getMinimumAmount())), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        else {

                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                            findViewById(R.id.ly).requestFocus();
                            Snackbar.make(view, "Minimum yükleme tutarı : " + mu.formatCurrency(Double.valueOf(SessionStore.getInstance().getMinimumAmount())), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    }
                }
            }
        });

        amountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus clears the field, so tapping it again erases the previous amount.
                if (view.getId() == R.id.tutar) {
                    if (b) {
                        amountField.setText("");
                    }
                }
            }
        });


        // Maps a tapped row to SessionStore values, then opens the card screen or the Param
        // dialog. Header rows do nothing.
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                {
                    // Position 1 is the default row from buildItems when a commission rate is set.
                    // Its values come from amounts: index 2 becomes the commission amount, index 0
                    // the collected amount and index 1 the new stored amount.
                    if (i == 1 && SessionStore.getInstance().getCommissionRate() != null) {
                        // Further taps are disabled once a choice is made. onResume turns them
                        // back on.
                        itemList.setClickable(false);
                        SessionStore.getInstance().setPosId(SessionStore.getInstance().getDefaultPosId());
                        SessionStore.getInstance().setInstallmentCount("1");
                        // The "%" prefix and the " TL" suffix on the next line match what
                        // PaymentTask removes with substring(1) and length() - 3.
                        SessionStore.getInstance().setCommissionText("%" + SessionStore.getInstance().getCommissionRate());
                        SessionStore.getInstance().setCommissionAmount(amounts.get(2).toString() + " TL");
                        SessionStore.getInstance().setCollectedAmount(amounts.get(0).toString());
                        SessionStore.getInstance().setAmount(amounts.get(1).toString());
                        SessionStore.getInstance().setExtraInstallments("0");
                        SessionStore.getInstance().setCardDescription("Master Card / Visa");
                        sessionTimerFlag = 0;
                        startActivity(new Intent(getApplicationContext(), KKartActivity.class));
                    } else if (items.getRows().get(i).getRowKind().equals("1")) {
                        itemList.setClickable(false);
                        SessionStore.getInstance().setPosId(items.getRows().get(i).getPosId());
                        SessionStore.getInstance().setInstallmentCount(items.getRows().get(i).getInstallmentCount());
                        SessionStore.getInstance().setCommissionText(items.getRows().get(i).getCommissionText());
                        SessionStore.getInstance().setCommissionAmount(items.getRows().get(i).getCommissionAmount());
                        SessionStore.getInstance().setCollectedAmount(items.getRows().get(i).getTotal());
                        SessionStore.getInstance().setAmount(items.getRows().get(i).getAmount());
                        SessionStore.getInstance().setCardDescription(items.getRows().get(i).getCardProgramme() + " - " + items.getRows().get(i).getShownTotal());

                        // Stored extra installments lose their first character, e.g. "+2 ek" gives
                        // "+2" and then "2". A value of "0" is stored unchanged.
                        if(items.getRows().get(i).getExtraInstallments().equals("0")){
                            SessionStore.getInstance().setExtraInstallments("0");
                        }else{
                            String installmentNumber = items.getRows().get(i).getExtraInstallments().split(" ")[0];
                            String x = installmentNumber.substring(1,installmentNumber.length());
                            SessionStore.getInstance().setExtraInstallments(x);
                        }

                        sessionTimerFlag = 0;
                        // A row whose card programme is "Param" asks for a Param card number instead of
                        // going to the card screen.
                        if (items.getRows().get(i).getCardProgramme().equals("Param")) {
                            // The dialog is shown after the selection is stored, because
                            // PaymentTask reads those values.
                            showParamDialog();
                        } else
                        startActivity(new Intent(getApplicationContext(), KKartActivity.class));
                    }
                }
            }
        });

        // Tapping the background hides the soft keyboard.
        LinearLayout layout = findViewById(R.id.back);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
            }
        });


        // When no minimum amount is stored, "1.00" is used for the refresh check.
        if (SessionStore.getInstance().getMinimumAmount() == null) {
            SessionStore.getInstance().setMinimumAmount("1.00");
        }
    }


    @Override
    public void onRestart() {
        super.onRestart();

        if (!SessionStore.getInstance().isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        itemList.setClickable(true);
    }

    /**
     * Reads the activity's items field directly. The constructor ignores its argument, so an
     * adapter must only be created after buildItems has filled items.
     */
    public class ItemAdapter extends BaseAdapter {
        public ItemAdapter(UcuncuAdimActivity a) {
        }

        @Override
        public int getCount() {
            // Counts header rows as well, so the positions cover every row in items.
            return items.getRows().size();
        }

        @Override
        public Object getItem(int i) {
            return items.getRows().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Header and option rows have different layouts, so each row is inflated anew rather
            // than bound to a recycled view.
            {
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (items.getRows().get(i).getRowKind().equals("0")) {
                    view = layoutInflater.inflate(R.layout.taksititembaslik, null);
                    ImageView imageView = view.findViewById(R.id.bImage);

                    TextView textView = view.findViewById(R.id.bYazi);
                    textView.setTypeface(SessionStore.getInstance().getFontList().get(0));

                    if(!items.getRows().get(i).getLabel().equals("")){
                        loadImage(imageView,items.getRows().get(i).getLabel());
                    }else{
                        imageView.setImageResource(R.drawable.visamastercard);
                    }

                } else {
                    view = layoutInflater.inflate(R.layout.taksititem, null);
                    FrameLayout frameLayout = view.findViewById(R.id.bosluk);

                    TextView textView = view.findViewById(R.id.tYazi);
                    TextView textView1 = view.findViewById(R.id.kYazi);
                    TextView textView2 = view.findViewById(R.id.tuYazi);

                    textView.setTypeface(SessionStore.getInstance().getFontList().get(0));
                    textView1.setTypeface(SessionStore.getInstance().getFontList().get(0));
                    textView2.setTypeface(SessionStore.getInstance().getFontList().get(2));

                    textView.setText(items.getRows().get(i).getLabel());
                    textView1.setText(items.getRows().get(i).getCommissionText());

                    // The total shown is the display string stored in the row. No arithmetic is
                    // done here.
                    textView2.setText(items.getRows().get(i).getShownTotal());

                    // the spacer is shown only before the next group header
                    if (i != (items.getRows().size() - 1)) {
                        if (items.getRows().get(i + 1).getRowKind().equals("0")) {
                            frameLayout.setVisibility(View.VISIBLE);
                        } else {
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return view;
        }
    }

}
