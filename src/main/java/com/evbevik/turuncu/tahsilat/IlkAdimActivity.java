/*
 * First step of the same collection flow: it takes a customer name and a mobile number, checks
 * them, stores them in SessionStore and opens IkinciAdimActivity. It shares its idle-timeout,
 * double back-press exit and restart checks with the next step. Touches older than three minutes
 * since the last counted one log out a logged-in user and reopen MainActivity in a new cleared
 * task. The next button is the only path forward, and it resets the idle tracking before leaving.
 */
package com.evbevik.turuncu.tahsilat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import java.util.Date;

public class IlkAdimActivity extends AppCompatActivity {
    long lastTouchTime;
    /**
     * 0 means the next touch only restarts the timer; the next button sets it back to 0 before
     * opening the second step.
     */
    int sessionStarted = 0;
    FrameLayout nextButton;
    ImageView nextTextImage;
    ImageView iconImage;
    TextView title1;
    TextView title2;
    EditText nameField;
    EditText phoneField;
    /**
     * Counts warning presses; it is never reset, so one warning is all the user gets.
     */
    int backPressCount = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        // Only down, move and up actions count as user activity for the idle timer.
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_UP) {

            if (sessionStarted == 0) {
                lastTouchTime = new Date().getTime();
                sessionStarted=1;
            }

            // The limit is 180000 ms; e.g. a touch 200000 ms after the last one exceeds it and, if
            // logged in, ends the session and consumes the touch.
            if ((new Date().getTime() - lastTouchTime) > 180000) {
                if(SessionStore.getInstance().isLoggedIn() ) {
                    Toast.makeText(getApplicationContext(), "Oturumunuz sonlandırılmıştır.", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    SessionStore.getInstance().logOut();
                    return true;
                }
            } else {
                // Within the limit every counted touch refreshes the timestamp; over the limit
                // without a login the old timestamp stays.
                lastTouchTime = new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onBackPressed() {
        // First press warns and counts, any later press closes all activities in the task.
        if(backPressCount >= 1)
            finishAffinity();
        else
        {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ilk_adim);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("e-TAHSİLAT");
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

        lastTouchTime = new Date().getTime();

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.ly);
        nextButton = findViewById(R.id.ileri);
        nextTextImage = findViewById(R.id.sonrakiYazi);
        iconImage = findViewById(R.id.icon);
        title1 = findViewById(R.id.baslik1);
        title2 = findViewById(R.id.baslik2);
        nameField = (EditText)findViewById(R.id.kisiAdi);
        phoneField = (EditText)findViewById(R.id.gsmNo);

        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        ViewGroup.LayoutParams layoutParams0 = iconImage.getLayoutParams();
        // Icon height is 5% and the next-text image 10% of the display height, e.g. 1920 px gives
        // 96 px and 192 px.
        layoutParams0.height = (int)(height*(0.05));
        ViewGroup.LayoutParams layoutParams2 = nextTextImage.getLayoutParams();
        layoutParams2.height = (int)(height*(0.1));

        // Needs at least four fonts in SessionStore; index 3 is used for the main title, index 2
        // for the rest.
        title1.setTypeface(SessionStore.getInstance().getFontList().get(3));
        title2.setTypeface(SessionStore.getInstance().getFontList().get(2));
        nameField.setTypeface(SessionStore.getInstance().getFontList().get(2));
        phoneField.setTypeface(SessionStore.getInstance().getFontList().get(2));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                String str = "";

                // The name only has to be non-empty; the phone rule applies only once a name is
                // present.
                if(nameField.getText().toString().length() == 0) {
                    str = "Lütfen Boş Bırakmayınız!";
                } else if(phoneField.getText().length() < 10 || !phoneField.getText().toString().substring(0, 1).equals("5"))
                {
                    str = "GSM Numaranızı Kontrol Ediniz: 5XX1234567!";
                } else
                {
                    // Resets idle tracking so returning to this screen starts a fresh timer.
                    sessionStarted = 0;
                    SessionStore.getInstance().setCustomerName(nameField.getText().toString());
                    SessionStore.getInstance().setPhoneNumber(phoneField.getText().toString());

                    Intent intent = new Intent(getApplicationContext(), IkinciAdimActivity.class);
                    startActivity(intent);
                    return;
                }

                // Reached only on a failed check, showing the one message chosen above.
                Snackbar snackbar = Snackbar.make(view, str, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();

            }
        });

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping the back area hides the keyboard, using the root view's window token so
                // it works whichever field has focus.
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View currentFocus = getWindow().getDecorView().getRootView();
                in.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

            }
        });

    }

    @Override
    public void onRestart() {
        super.onRestart();


        // Returns to MainActivity in a cleared task when the session ended while this screen was
        // stopped.
        if (!SessionStore.getInstance().isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

    }
}
