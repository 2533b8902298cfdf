/*
 * Second step of a collection flow: the user picks a payment type from a dialog and types a
 * description, and both are saved to the shared SessionStore singleton before UcuncuAdimActivity
 * is started. Payment type options come from a '#'-separated string held by SessionStore, and
 * picking one fills the field and the store at once. Every touch passes through
 * dispatchTouchEvent, which tracks idle time; after more than three minutes without touches while
 * logged in it logs out and restarts at MainActivity with a cleared task. onRestart also returns
 * to MainActivity if the session ended while this screen was hidden.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.helper.StringListAdapter;

import java.util.Date;

public class IkinciAdimActivity extends AppCompatActivity {
    FrameLayout nextButton;
    ImageView nextTextImage;
    ImageView iconImage;
    TextView title1;
    TextView title2;
    EditText paymentTypeField;
    EditText descriptionField;
    /**
     * Wall-clock milliseconds of the latest counted touch, compared against the 180000 ms idle
     * limit in dispatchTouchEvent.
     */
    long lastTouchTime;
    /**
     * While 0, the next touch resets lastTouchTime instead of measuring idle time; the next button
     * sets it back to 0, so after returning from the following screen the first touch restarts the
     * timer.
     */
    int sessionStarted = 0;
    /**
     * Never reset, so after the first warning every later back press closes the app.
     */
    int backPressCount = 0;
    String[] paymentTypeOptions;

    /**
     * Builds and shows the option dialog; the adapter and click listener are attached after
     * show(), and each selection both fills paymentTypeField and writes the choice to
     * SessionStore.
     */
    public void showPaymentTypeDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.ekledialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //set dialog dimensions
        double screenWidth = getWindow().peekDecorView().getWidth();
        // Width is 85% of this activity's decor view, e.g. 1080 px gives 918 px; height follows
        // the content.
        dialog.getWindow().setLayout((int)(screenWidth*0.85),ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // A stored value such as "Nakit#Kart" splits into two rows; when SessionStore holds no
        // list, a single fallback option is offered so the dialog is never empty.
        if(SessionStore.getInstance().getPaymentTypes() != null)
        {
            paymentTypeOptions = SessionStore.getInstance().getPaymentTypes().split("#");
        } else
        {
            paymentTypeOptions = new String[1];
            paymentTypeOptions[0] = "Diğer";
        }

        ListView list = dialog.findViewById(R.id.listView);
        // Font index 3 is the same one used for title1, so getFontList must hold at least four
        // entries.
        list.setAdapter(new StringListAdapter(IkinciAdimActivity.this, paymentTypeOptions,
                SessionStore.getInstance().getFontList().get(3)));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                // The chosen text is read back from the row view, so it must match the id the
                // adapter's row layout uses.
                TextView optionText = (TextView) view.findViewById(R.id.textView4);
                //odeme tipi sec
                paymentTypeField.setText(optionText.getText());
                SessionStore.getInstance().setPaymentType(optionText.getText().toString());
                //fokus aciklama alanina gider
                descriptionField.requestFocus();
                dialog.dismiss();
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Only down, move and up actions count as activity; other actions skip the idle check.
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_UP) {

            if (sessionStarted == 0) {
                lastTouchTime = new Date().getTime();
                sessionStarted=1;
            }

            // Example: last touch at 10:00:00 and next at 10:03:01 gives 181000 ms, which exceeds
            // the limit; if logged in, all activities in the task are closed, MainActivity starts
            // in a fresh task and the session is cleared.
            if ((new Date().getTime() - lastTouchTime) > 180000) {
                if(SessionStore.getInstance().isLoggedIn() ) {
                    Toast.makeText(getApplicationContext(), "Oturumunuz sonlandırılmıştır.", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    SessionStore.getInstance().logOut();
                    // Returning true consumes the touch so no view on the closing screen reacts to
                    // it.
                    return true;
                }
            } else {
                // Reached only within the limit; when the limit is exceeded but nobody is logged
                // in, the timestamp is left as is and the event still passes on.
                lastTouchTime = new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onBackPressed() {
        // The first press only warns and counts; from then on a press closes every activity in the
        // task.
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
        setContentView(R.layout.activity_ikinci_adim);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("e-TAHSİLAT");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow just finishes this screen, returning to the previous
                // step.
                finish();
            }
        });

        DeviceUtils.applyToolbarFont(toolbar);

        lastTouchTime = new Date().getTime();

        nextButton = findViewById(R.id.ileri);
        nextTextImage = findViewById(R.id.sonrakiYazi);
        iconImage = findViewById(R.id.icon);
        title1 = findViewById(R.id.baslik1);
        title2 = findViewById(R.id.baslik2);
        paymentTypeField = (EditText)findViewById(R.id.odemeTip);
        descriptionField = (EditText)findViewById(R.id.aciklama);

        Display display = getWindowManager().getDefaultDisplay();
        // Heights scale with the screen, e.g. a 1920 px display gives a 96 px icon and a 192 px
        // next-text image.
        int height = display.getHeight();
        ViewGroup.LayoutParams layoutParams0 = iconImage.getLayoutParams();
        layoutParams0.height = (int)(height*(0.05));
        ViewGroup.LayoutParams layoutParams2 = nextTextImage.getLayoutParams();
        layoutParams2.height = (int)(height*(0.1));

        title1.setTypeface(SessionStore.getInstance().getFontList().get(3));
        title2.setTypeface(SessionStore.getInstance().getFontList().get(2));
        paymentTypeField.setTypeface(SessionStore.getInstance().getFontList().get(2));
        descriptionField.setTypeface(SessionStore.getInstance().getFontList().get(2));


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                String str = "";

                // Checks run in order, so only the first missing value is reported in the
                // Snackbar; emptiness is tested on the raw text.
                if(paymentTypeField.getText().toString().length() == 0) {
                    str = "Ödeme Tipi Seçilmedi!";
                } else if(descriptionField.getText().toString().length() == 0)
                {
                    str = "Açıklama giriniz!";
                } else
                {
                    // Resetting here makes the first touch after coming back restart the idle
                    // timer.
                    sessionStarted = 0;
                    // The description is stored trimmed, and the payment type is stored again even
                    // though the dialog already saved it.
                    SessionStore.getInstance().setDescription(descriptionField.getText().toString().trim());
                    SessionStore.getInstance().setPaymentType(paymentTypeField.getText().toString());

                    Intent intent = new Intent(getApplicationContext(), UcuncuAdimActivity.class);
                    startActivity(intent);
                    return;
                }

                Snackbar snackbar = Snackbar.make(view, str, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();

            }
        });

        paymentTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyboard is hidden before the picker opens, since the field's value comes
                // from the dialog rather than typing.
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(paymentTypeField.getWindowToken(), 0);
                showPaymentTypeDialog();

            }
        });

        descriptionField.setOnKeyListener(new View.OnKeyListener() {
            // Intercepts Enter on the description field; other keys return false and are handled
            // normally.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(descriptionField.getWindowToken(), 0);


                    // Consuming Enter keeps a newline out of the description and only closes the
                    // keyboard.
                    return true;
                }
                return false;

            }
        });

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The token from the window's root view lets a tap on the back area close the
                // keyboard whichever field has focus.
                View currentFocus = getWindow().getDecorView().getRootView();
                in.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

            }
        });

    }

    @Override
    public void onRestart() {
        super.onRestart();

        // If the session was ended elsewhere while this screen was stopped, the flow restarts at
        // MainActivity in a cleared task.
        if (!SessionStore.getInstance().isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

    }
}
