/*
 * Shows a payment receipt and lets the user mail it. onCreate binds eight label/value view pairs
 * and starts ReceiptLoadTask. That task asks TahsilatService for the receipt, using the card
 * number and the number kept in the session's customer-name slot, and fills the value views on the
 * main thread. The floating button opens a mail dialog whose send button runs SendReceiptTask.
 * Both tasks write the shared connected and service fields, and their onPostExecute then reads
 * connected. A touch after more than three minutes of idleness, or a restart while logged out,
 * sends the user back to MainActivity.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.helper.AutoResizeTextView;
import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.model.ResultData;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class DekontActivity extends AppCompatActivity {

    /**
     * Label views baslik1 to baslik8; onCreate gives every one of them font 0 of the session's
     * font list.
     */
    TextView titleView1;
    TextView titleView2;
    TextView titleView3;
    TextView titleView4;
    TextView titleView5;
    TextView titleView6;
    TextView titleView7;
    TextView titleView8;

    /**
     * Value views filled by ReceiptLoadTask: 1 receipt number, 2 date, 3 payee, 4 payer, 5
     * description, 6 payment amount, 7 commission, 8 collected amount.
     */
    AutoResizeTextView valueView1;
    AutoResizeTextView valueView2;
    AutoResizeTextView valueView3;
    AutoResizeTextView valueView4;
    AutoResizeTextView valueView5;
    AutoResizeTextView valueView6;
    AutoResizeTextView valueView7;
    AutoResizeTextView valueView8;

    /**
     * Both tasks reassign service, and receipt keeps the last getReceipt result. onPostExecute
     * reads receipt rather than its own parameter; both hold the same object.
     */
    TahsilatService service;
    ResultData receipt;

    /**
     * Read in onCreate, and only null versus non-null is used. Null means the screen was started
     * without extras, which is how the payment screen opens it, and that changes back navigation
     * and failure handling.
     */
    Bundle extras;
    /**
     * Milliseconds since the epoch of the last touch that counted as activity.
     */
    long lastTouchTime;
    /**
     * Set true when a task's background work starts and false if it throws; onPostExecute treats
     * it as the success flag.
     */
    public boolean connected = false;
    /**
     * Number of automatic reloads made after failed connections; ReceiptLoadTask stops retrying
     * once it reaches 3.
     */
    int retryCount = 0;
    /**
     * Starts at 1; dispatchTouchEvent restarts the idle clock on a touch only while this is 0.
     */
    int isActive = 1;
    /**
     * Never reset, so after the first warning any later back press closes the app.
     */
    int backPressCount=0;

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;

    /**
     * Builds the mail dialog, pre-filled with the member's e-mail address from the session.
     * Pressing the positive button starts SendReceiptTask with the address in the field.
     */
    private void showEmailDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Dekont Gönder");
        builder.setMessage("e-posta adresinize dekont gönderilecektir.");

        final EditText recipientEditText = new EditText(this);
        recipientEditText.setTextColor(getResources().getColor(R.color.colorPrimary));
        recipientEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        recipientEditText.setText(SessionStore.getInstance().getMemberEmail());

        recipientEditText.setTextSize(15);
        builder.setView(recipientEditText);
        builder.setIcon(android.R.drawable.ic_dialog_email);
        builder.setPositiveButton("Gönder", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DekontActivity.SendReceiptTask receiptTask=new DekontActivity.SendReceiptTask();
                // The field text is passed as typed, so an empty field sends an empty string as
                // the address.
                receiptTask.execute(recipientEditText.getText().toString());
            }
        });

        builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog dialog = builder.show();
        // The message view is looked up only after show(), because the AlertDialog builds its
        // views when it is shown.
        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTypeface(SessionStore.getInstance().getFontList().get(0));
    }

    /**
     * Formats with the Turkish locale's currency format, so 1234.5 gets dot grouping and a comma
     * decimal (1.234,50) plus the lira sign.
     */
    public String formatCurrency(double amount){
        Locale locale=new Locale("tr","TR");
        NumberFormat currencyFormatter=NumberFormat.getCurrencyInstance(locale);
        return currencyFormatter.format(amount);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Only down, move and up actions count as activity; other touch actions go straight to the
        // default dispatch.
        if(ev.getAction()==MotionEvent.ACTION_DOWN||ev.getAction()==MotionEvent.ACTION_MOVE||ev.getAction()==MotionEvent.ACTION_UP){
            if(isActive==0){
                lastTouchTime=new Date().getTime();
                isActive=1;
            }
            // 180000 ms is three minutes. If the user is logged out, lastTouchTime is not
            // refreshed here, so every later touch takes this branch again.
            if((new Date().getTime()-lastTouchTime)>180000){
                if(SessionStore.getInstance().isLoggedIn()){
                    Toast toast = Toast.makeText(getApplicationContext(),"Oturumunuz sonlandırılmıştır.",Toast.LENGTH_SHORT);
                    toast.show();
                    finishAffinity();
                    Intent intent=new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    SessionStore.getInstance().logOut();
                    // Returning true consumes the touch so it never reaches the views of the
                    // screen being closed.
                    return true;
                }
            }else{
                // Any touch within three minutes of the previous one restarts the idle clock.
                lastTouchTime=new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The first press only warns and counts; the second closes every activity in the task.
        if(backPressCount>=1){
            finishAffinity();
        }else{
            Toast.makeText(this,"Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.",Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dekont);
        toolbar=findViewById(R.id.MyToolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without extras, as after a payment, up navigation clears the task and opens
                // KullaniciActivity instead of returning to the screen below.
                if(extras!=null){
                    finish();
                }else{
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), KullaniciActivity.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        collapsingToolbar.setTitle("e-Tahsilat Dekont");
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.colorWhite));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.colorWhite));
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setCollapsedTitleTypeface(SessionStore.getInstance().getFontList().get(2));
        collapsingToolbar.setExpandedTitleTypeface(SessionStore.getInstance().getFontList().get(0));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEmailDialog();
            }
        });

        titleView1=(TextView) findViewById(R.id.baslik1);
        valueView1=(AutoResizeTextView) findViewById(R.id.deger1);

        titleView2=(TextView) findViewById(R.id.baslik2);
        valueView2=(AutoResizeTextView) findViewById(R.id.deger2);

        titleView3=(TextView) findViewById(R.id.baslik3);
        valueView3=(AutoResizeTextView) findViewById(R.id.deger3);

        titleView4=(TextView) findViewById(R.id.baslik4);
        valueView4=(AutoResizeTextView) findViewById(R.id.deger4);

        titleView5=(TextView) findViewById(R.id.baslik5);
        valueView5=(AutoResizeTextView) findViewById(R.id.deger5);

        titleView6=(TextView) findViewById(R.id.baslik6);
        valueView6=(AutoResizeTextView) findViewById(R.id.deger6);

        titleView7=(TextView) findViewById(R.id.baslik7);
        valueView7=(AutoResizeTextView) findViewById(R.id.deger7);

        titleView8=(TextView) findViewById(R.id.baslik8);
        valueView8=(AutoResizeTextView) findViewById(R.id.deger8);

        // Labels use font 0 and values font 3, and the toolbar above uses fonts 0 and 2, so the
        // session font list needs at least four entries.
        titleView1.setTypeface(SessionStore.getInstance().getFontList().get(0));
        titleView2.setTypeface(SessionStore.getInstance().getFontList().get(0));
        titleView3.setTypeface(SessionStore.getInstance().getFontList().get(0));
        titleView4.setTypeface(SessionStore.getInstance().getFontList().get(0));
        titleView5.setTypeface(SessionStore.getInstance().getFontList().get(0));
        titleView6.setTypeface(SessionStore.getInstance().getFontList().get(0));
        titleView7.setTypeface(SessionStore.getInstance().getFontList().get(0));
        titleView8.setTypeface(SessionStore.getInstance().getFontList().get(0));

        valueView1.setTypeface(SessionStore.getInstance().getFontList().get(3));
        valueView2.setTypeface(SessionStore.getInstance().getFontList().get(3));
        valueView3.setTypeface(SessionStore.getInstance().getFontList().get(3));
        valueView4.setTypeface(SessionStore.getInstance().getFontList().get(3));
        valueView5.setTypeface(SessionStore.getInstance().getFontList().get(3));
        valueView6.setTypeface(SessionStore.getInstance().getFontList().get(3));
        valueView7.setTypeface(SessionStore.getInstance().getFontList().get(3));
        valueView8.setTypeface(SessionStore.getInstance().getFontList().get(3));

        // Without this, lastTouchTime would be 0 and the first touch would look more than three
        // minutes idle, logging the user out.
        lastTouchTime=new Date().getTime();
        // extras must be set before the load task runs, because its onPostExecute reads extras to
        // choose between retrying and closing.
        extras=getIntent().getExtras();
        ReceiptLoadTask loadTask=new ReceiptLoadTask();
        loadTask.execute();
    }

    /**
     * Loads the receipt once and shows it. If the connection fails, it either retries or closes
     * the screen. onPreExecute creates the progress dialog, so onPostExecute can dismiss it.
     */
    private class ReceiptLoadTask extends AsyncTask<Void, Void, ResultData> {
        Dialog progressDialog;

        @Override
        protected ResultData doInBackground(Void... arg0) {
            try{
                // Set before the call, so only an exception from the service or the session
                // lookups makes the result count as a failure.
                connected=true;
                // The receipt number comes from the session's customer-name slot, which
                // GuvenliOdemeActivity fills from its success reply.
                String receiptNo=SessionStore.getInstance().getCustomerName();
                String cardNumber=SessionStore.getInstance().getCardNumber();
                service = new TahsilatService();
                receipt=service.getReceipt(cardNumber, receiptNo);
                return receipt;
            }catch (Exception e){
                connected=false;
                DebugLog.debug(e.toString());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultData result) {
            // The dialog is dismissed first so that each branch below, including finish(), leaves
            // no dialog open.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(connected){
                // A receipt without a number counts as not found, so a toast is shown and the screen
                // closes.
                if(receipt!=null&&receipt.getReceiptNo()!=null){
                    // getReceiptNo is already checked for null above; the other text fields are
                    // passed to setText as returned.
                    valueView1.setText(receipt.getReceiptNo());
                    valueView2.setText(receipt.getDate());
                    valueView3.setText(receipt.getPayeeName());
                    valueView4.setText(receipt.getPayerName());
                    valueView5.setText(receipt.getDescription());

                    // Tutardaki virgül, sayıya çevrilmeden önce noktaya çevrilir
                    String temp = receipt.getCommissionAmount().replaceAll(",","\\.");
                    // All three amounts go through Double.valueOf, but only the commission has
                    // its comma turned into a dot. So "12,5" parses as 12.5, while the other two
                    // must already use a dot.
                    valueView7.setText(formatCurrency(Double.valueOf(temp)));
                    valueView8.setText(formatCurrency(Double.valueOf(receipt.getCollectedAmount())));
                    valueView6.setText(formatCurrency(Double.valueOf(receipt.getPaymentAmount())));
                }else{
                    Toast toast = Toast.makeText(DekontActivity.this, "Dekont bilgilerine erişilemedi.", Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                }
            }else{
                // Only a screen opened without extras retries; one opened with extras simply
                // closes.
                if(extras==null) {
                    // Example: the first, second and third failures raise retryCount to 1, 2 and 3
                    // and each start a new load; the fourth failure finds 3 and takes the else
                    // branch.
                    if(retryCount<3){

                        retryCount++;
                        Toast toast = Toast.makeText(DekontActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneniyor...", Toast.LENGTH_LONG);
                        toast.show();
                        ReceiptLoadTask loadTask=new ReceiptLoadTask();
                        loadTask.execute();
                    }else{
                        // After three retries, DekontActivity is started again with CLEAR_TOP and
                        // this instance finishes.
                        Intent intent = new Intent(getApplicationContext(), DekontActivity.class);
                        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by touch or by back, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = new Dialog(DekontActivity.this);
            progressDialog.setTitle("");
            // requestWindowFeature has to come before setContentView; Android rejects it once
            // content has been added.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }

    }

    /**
     * Mails the receipt to the address passed to execute. The text after the first '#' in the
     * reply is shown as a toast.
     */
    private class SendReceiptTask extends AsyncTask {
        /**
         * result starts empty and holds the raw service reply once the call returns.
         */
        Dialog progressDialog;
        String result="";

        @Override
        protected Object doInBackground(Object[] arg0) {
            try{
                connected=true;
                String receiptNo=SessionStore.getInstance().getCustomerName();
                String cardNumber=SessionStore.getInstance().getCardNumber();
                // The raw AsyncTask passes its execute arguments as Object[], so the address is
                // cast back from the first one.
                String email=(String) arg0[0];
                service = new TahsilatService();
                result=service.sendReceiptEmail(cardNumber, receiptNo,email);
                return result;
            }catch (Exception e){
                connected=false;
                DebugLog.debug(e.toString());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ob) {
            String message;
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(connected){
                // A null reply while connected is true ends here without a toast.
                if(ob==null){
                    return;
                }else{
                    // The reply is split on '#' and the second piece is shown, so a reply of
                    // "A#B#C" shows "B".
                    String[] temp=ob.toString().split("\\#");
                    message=temp[1];
                }
            }else{
                // On a failed connection a fixed message is shown and nothing is retried; the user
                // can press send again.
                message="Bağlantı kurulamadı, Lütfen tekrar deneyin";
            }
            Toast toast = Toast.makeText(DekontActivity.this, message, Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(DekontActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Returning to this screen after the session has been logged out elsewhere clears the task
        // and opens MainActivity.
        if(!SessionStore.getInstance().isLoggedIn()){
            Intent intent=new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

}
