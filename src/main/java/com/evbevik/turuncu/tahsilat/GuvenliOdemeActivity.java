/*
 * Runs the secure-payment web page and polls for its outcome. onCreate loads the session's payment
 * URL with the transaction id as SID into a JavaScript-enabled WebView. It also starts a timer
 * that fires every 3 seconds. Each tick posts to the main thread, which starts a PaymentStatusTask
 * only if the previous one has finished. A "1" status stores the receipt number in the session and
 * opens DekontActivity. An error status, a page load error, or 60 answered polls stop the timer
 * and show the error layout. Idle logout and back handling match DekontActivity.
 */
package com.evbevik.turuncu.tahsilat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GuvenliOdemeActivity extends AppCompatActivity {

    WebView webView;
    TahsilatService paymentService;
    LinearLayout loadingLayout;
    LinearLayout errorLayout;
    TextView errorTitle;
    TextView errorMessage;
    Button retryButton;
    long lastTouchTime;
    public boolean connected = false;
    /**
     * Main-thread handler that carries timer ticks to the UI thread; onDestroy clears it.
     */
    Handler handler;
    /**
     * Polling timer; every path that ends polling, and onDestroy, cancels it.
     */
    Timer pollTimer;
    /**
     * True while no status query is running; this keeps at most one PaymentStatusTask running at a
     * time.
     */
    boolean pollReady = true;
    int active=1; // 0 iken bir sonraki dokunuşta zaman sayacı sıfırlanır
    /**
     * Counts status replies received on a working connection; failed connections do not count.
     */
    int pollCount = 0;
    int backPressCount = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        if(ev.getAction()==MotionEvent.ACTION_DOWN||ev.getAction()==MotionEvent.ACTION_MOVE||ev.getAction()==MotionEvent.ACTION_UP){
            if(active==0){
                lastTouchTime=new Date().getTime();
                active=1;
            }
            // Same three-minute idle check as DekontActivity; a consumed touch never reaches the
            // WebView.
            if((new Date().getTime()-lastTouchTime)>180000){
                if(SessionStore.getInstance().isLoggedIn()){
                    Toast toast = Toast.makeText(getApplicationContext(),"Oturumunuz sonlandırılmıştır.",Toast.LENGTH_SHORT);
                    toast.show();
                    finishAffinity();
                    Intent intent=new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    SessionStore.getInstance().logOut();
                    return true;
                }
            }else{
                lastTouchTime=new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The first press warns and counts; any later press closes the whole task.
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
        setContentView(R.layout.activity_guvenli_odeme);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("e-TAHSİLAT");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pollReady is false while a query is running; the timer is cancelled here in that
                // case, and onDestroy cancels it again in every case.
                if(!pollReady){
                    pollTimer.cancel();
                }
                finish();
            }
        });

        DeviceUtils.applyToolbarFont(toolbar);

        String URL=SessionStore.getInstance().getPaymentUrl();
        String transactionId=SessionStore.getInstance().getTransactionId();

        lastTouchTime=new Date().getTime();
        loadingLayout=(LinearLayout) findViewById(R.id.odemeLayout1);
        errorLayout=(LinearLayout) findViewById(R.id.odemeLayout2);
        retryButton=(Button) findViewById(R.id.tekrarButon);
        errorTitle=(TextView) findViewById(R.id.hataMesaji);
        errorMessage=(TextView) findViewById(R.id.hataMesajiIcerik);

        errorTitle.setTypeface(SessionStore.getInstance().getFontList().get(2));
        retryButton.setTypeface(SessionStore.getInstance().getFontList().get(2));
        errorMessage.setTypeface(SessionStore.getInstance().getFontList().get(0));

        webView = (WebView) findViewById(R.id.webViewOdeme);
        webView.getSettings().setJavaScriptEnabled(true);
        // The '&' assumes the stored payment URL already carries a query part; the transaction id
        // is added as SID.
        String completeURL=URL+"&SID="+transactionId;
        webView.loadUrl(completeURL);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A page load error stops polling and swaps the loading layout for the error
                // layout with a no-connection message.
                pollTimer.cancel();
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorMessage.setText("İnternet bağlantısı bulunamadığı için sayfa yüklenemedi!");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        try{
            pollTimer = new Timer();
            handler=new Handler(Looper.getMainLooper());
            // TimerTask runs on the timer's own thread. The tick is posted to the main looper so
            // that pollReady and AsyncTask.execute are handled on the UI thread.
            pollTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable(){
                        public void run() {
                            if (pollReady) {
                                pollReady = false;
                                PaymentStatusTask statusTask = new PaymentStatusTask();
                                statusTask.execute();
                            }
                        }
                    });
                }
            }, 0, 3000); // 3 sn de bir çalışıyor.
        }catch (Exception error){
            Toast.makeText(getBaseContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error screen's button only closes this screen, returning to the one below.
                finish();
            }
        });
    }
    /**
     * Runs one status query and acts on the first '#'-separated field of the reply: "-1" pending,
     * "1" success, above 1 error, and anything else keeps polling.
     */
    private class PaymentStatusTask extends AsyncTask {
        String result;
        @Override
        protected Object doInBackground(Object[] arg0) {
            try {
                connected = true;
                String transactionId = SessionStore.getInstance().getTransactionId();
                paymentService = new TahsilatService();
                result = paymentService.queryTransactionStatus(transactionId);
                return result;
            } catch (Exception e) {
                connected = false;
                DebugLog.debug(e.toString());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ob) {
            if (connected) {
                String temp[] = ob.toString().split("#");
                // Cleared on every reply, so the next tick may query again.
                pollReady = true;
                pollCount++;
                if (temp[0].equals("-1")) {
                    // pollCount is odd and below 3 only on the first reply, so the "please wait"
                    // toast appears once.
                    if (pollCount % 2 == 1) {
                        if (pollCount < 3) {
                            Toast toast = Toast.makeText(getApplicationContext(), "İşleminiz devam ediyor!Lütfen bekleyin..", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else if (temp[0].equals("1")) {
                    // Setting active to 0 makes the next touch restart the idle clock before the
                    // timer is cancelled and DekontActivity opens.
                    active=0;
                    pollTimer.cancel();
                    Toast toast = Toast.makeText(getApplicationContext(), temp[1], Toast.LENGTH_SHORT);
                    toast.show();
                    // The third field is stored as the customer name; DekontActivity reads it from
                    // there as the receipt number.
                    SessionStore.getInstance().setCustomerName(temp[2]);
                    Intent intent = new Intent(getApplicationContext(), DekontActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Example: "0#x" matches no branch, so nothing happens and the next tick asks
                    // again; "2#text" shows text on the error layout.
                    if (Integer.parseInt(temp[0]) > 1) {
                        pollTimer.cancel();
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorMessage.setText(temp[1]);
                    }
                }

                // After 60 counted replies (at least 3 minutes at one tick per 3 s) polling stops
                // and the error layout is shown with its existing message.
                if (pollCount == 60) {
                    pollCount = 0;
                    pollTimer.cancel();
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }else{
                // the next tick asks again
                pollReady = true;
                Toast toast = Toast.makeText(GuvenliOdemeActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // however the screen is left, no tick queries after it is gone
        pollTimer.cancel();
        // Removes ticks already posted but not yet run, so no new status query starts after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Coming back after a logout elsewhere clears the task and opens MainActivity.
        if(!SessionStore.getInstance().isLoggedIn()){
            Intent intent=new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TASK | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
