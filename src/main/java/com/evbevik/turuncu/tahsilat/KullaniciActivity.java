/*
 * Shows the logged-in member's home screen with the member's name, the grouped masked card number
 * and a 3D payment notice. It also opens the collection flow, settings, reports and the framework
 * contract. dispatchTouchEvent ends a logged-in session after 180000 ms without touches. Screens
 * opened from here set skipSessionCheck to 0, so the next touch after returning restarts the idle
 * clock instead of counting the time spent elsewhere. Names, card data and fonts come from the
 * shared SessionStore singleton, and onRestart returns to MainActivity if the session is no longer
 * logged in when this screen comes back.
 */
package com.evbevik.turuncu.tahsilat;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evbevik.turuncu.tahsilat.helper.FourCharSpacer;
import com.evbevik.turuncu.tahsilat.helper.JustifiedTextView;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import java.util.Date;

public class KullaniciActivity extends AppCompatActivity {
    TextView title1View;
    TextView title2View;
    TextView title3View;
    TextView messageView;
    ImageView tahsilatImage;
    Button termsButton;
    JustifiedTextView webInfoView;

    int backPressCount = 0;
    /**
     * 1 means lastTouchTime is current; 0 means another screen was opened from here and the next
     * touch must restart the clock before the idle test.
     */
    int skipSessionCheck = 1;

    /**
     * Epoch milliseconds of the last touch counted as activity; set in onCreate and refreshed by
     * dispatchTouchEvent.
     */
    long lastTouchTime;

    /**
     * Opens the contract document in whichever app handles the view intent; clearing the flag
     * keeps the time spent there from ending the session on return.
     */
    public void openContract() {
        skipSessionCheck = 0;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=true&url=https://files.example/doc/Cerceve_Sozlesme_20180213.pdf")));
    }

    // Handle touch event

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only down, move and up actions take part in the idle check; every other action goes
        // straight to the default dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_UP) {
            // First touch after coming back from a screen started here: restart the clock so the
            // gap tested below is close to zero.
            if (skipSessionCheck == 0) {
                lastTouchTime = new Date().getTime();
                skipSessionCheck = 1;
            }

            // Example: last counted touch at 1000000 and this one at 1200000; the gap of 200000
            // exceeds 180000 (three minutes), so a logged-in session ends. If the session is not
            // logged in, lastTouchTime is left unchanged and the touch is dispatched normally.
            if ((new Date().getTime() - lastTouchTime) > (180000)) {
                if (SessionStore.getInstance().isLoggedIn()) {
                    Toast.makeText(getApplicationContext(), "Oturumunuz sonlandırılmıştır.", Toast.LENGTH_SHORT).show();
                    // Close every activity in the task first, then start MainActivity in a fresh
                    // task, then clear the session. The touch is not passed on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    SessionStore.getInstance().logOut();
                    return true;
                }
            } else {
                // Within the limit, each touch moves the deadline forward.
                lastTouchTime = new Date().getTime();
            }
        }

        return super.dispatchTouchEvent(event);
    }


    // Handle the back button

    @Override
    public void onBackPressed() {

        // The first press only warns and counts; a later press closes every activity in the task.
        if (backPressCount >= 1) {
            finishAffinity();
        } else {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }


    // When activity created

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kullanici);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow ends the session and closes this screen instead of navigating to a parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.getInstance().logOut();
                finish();
            }
        });


        title1View = (TextView) findViewById(R.id.baslik1);
        title2View = (TextView) findViewById(R.id.baslik2);
        title3View = (TextView) findViewById(R.id.baslik3);
        messageView = (TextView) findViewById(R.id.bilgilendirme);
        tahsilatImage = (ImageView) findViewById(R.id.tahsilatYap);
        webInfoView = (JustifiedTextView) findViewById(R.id.webViewbilgi);
        termsButton = (Button) findViewById(R.id.hizmetKosullari);

        // Fonts are read by index from the list MainActivity stores at startup, so that list needs
        // at least five entries.
        termsButton.setTypeface(SessionStore.getInstance().getFontList().get(3));


        title1View.setTypeface(SessionStore.getInstance().getFontList().get(0));
        title2View.setTypeface(SessionStore.getInstance().getFontList().get(2));
        messageView.setTypeface(SessionStore.getInstance().getFontList().get(2));
        title3View.setTypeface(SessionStore.getInstance().getFontList().get(4));

        // Starts the collection flow; resetting the flag restarts the idle clock when the user
        // comes back.
        tahsilatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipSessionCheck = 0;
                startActivity(new Intent(getApplicationContext(), IlkAdimActivity.class));
            }
        });


        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContract();
            }
        });

        // The idle clock starts when the screen is created.
        lastTouchTime = new Date().getTime();
        title2View.setText(SessionStore.getInstance().getMemberName());

        FourCharSpacer formatTransform = new FourCharSpacer();
        // The masked card number from the session is shown after FourCharSpacer.groupByFour
        // formats it.
        title3View.setText(formatTransform.groupByFour(SessionStore.getInstance().getMaskedCardNo()));
        // The notice is HTML containing Turkish characters, so the encoding is set before the
        // text.
        webInfoView.getSettings().setDefaultTextEncodingName("utf-8");
        webInfoView.setText("Kredi kartınız ile 3D Güvenli ödeme yapabilmek için, kredi kartınızın 3D aktivasyonu <strong style=\"font-size:14px\">açık</strong> olmalıdır."
                + "<br/><br/>"
                + "3D güvenli Ödeme yapamıyorsanız bu aktivasyonu açtırmak için banka çağrı merkezini aramanız gerekmektedir."
                + "<br/><br/>"
        );
        webInfoView.setTextColor(Color.WHITE);
        webInfoView.setTextSize(12);

    }

    // Options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // Options item selected

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Intent i;

        // Both menu entries reset skipSessionCheck, so time spent in settings or reports does not
        // count as idle time.
        if (id == R.id.ayarlar) {
            skipSessionCheck = 0;
            i = new Intent(getApplicationContext(), AyarlarActivity.class);
            startActivity(i);

            return true;
        } else if (id == R.id.rapor) {
            skipSessionCheck = 0;
            i = new Intent(getApplicationContext(), RaporActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // On restart activity

    @Override
    public void onRestart() {
        super.onRestart();
        // If the session is no longer logged in when this screen returns, MainActivity restarts in
        // a cleared task and this screen closes.
        if (!SessionStore.getInstance().isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

}
