/*
 * Shows a fixed about text and the installed app version. The text is written into a
 * JustifiedTextView with UTF-8 as its default encoding and HTML line breaks between paragraphs.
 * Text size is chosen from the physical screen diagonal, worked out from pixel size and dpi. The
 * version label comes from the package manager and uses a font from SessionStore.
 */
package com.evbevik.turuncu.tahsilat;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.JustifiedTextView;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InfoActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    TextView copyText;

    /**
     * Reads versionName of this package from the package manager; returns null if the package
     * lookup throws NameNotFoundException.
     */
    private String getAppVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info2);
        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("UYGULAMA HAKKINDA");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DeviceUtils.applyToolbarFont(toolbar);

        Intent i = getIntent();
        String info = i.getStringExtra("info");
        JustifiedTextView textView;
        copyText = (TextView)findViewById(R.id.copy);

        textView = (JustifiedTextView) findViewById(R.id.webView);
        // The encoding is set before setText so the Turkish characters in the about text are read
        // as UTF-8.
        textView.getSettings().setDefaultTextEncodingName("utf-8");

        // Paragraphs are separated with "<br/><br/>" tags instead of newline characters.
        info = "Örnek Ödeme Şirketi, 27 Haziran 2013 tarihli ve 6493 sayılı Ödeme ve Menkul Kıymet Mutabakat Sistemleri, Ödeme Hizmetleri ve Elektronik Para Kuruluşları hakkındaki kanun ve ilgili kanunun 27 Haziran 2014 tarihli yönetmelik ve tebliğ kapsamında faaliyet göstermek için 05.08.2014 tarihinde kurulmuş ve 27.08.2015 tarihinde faaliyet izni almış ilk iki firmadan biri olmuştur." +
                "<br/><br/>" +
                "Elektronik para kuruluşu lisansı sonrasında Mastercard, PCI DSS sertifikalarını da alarak faaliyet alanlarında gücüne güç katmıştır." +
                "<br/><br/>" +
                "Ayrıca şirket yönetiminin vizyonu sayesinde Bankalararası Kart Merkezi A.Ş.’ye üye olan ilk elektronik para kuruluşu olmuştur. Troy lisansını da alarak ön ödemeli kart dağıtım faaliyetlerine başlamıştır." +
                "<br/><br/>" +
                "2004 yılından beri ödeme sistemleri ve ön ödemeli kart sistemleri alanında farklı bir çok projeye imza atmış ve bu sayede yüz binlerce tekil kullanıcıya ve milyonlarca adet işleme ulaşmıştır." +
                "<br/><br/>" +
                "Örnek Ödeme Şirketi elde ettiği bu değerli tecrübe, sahip olduğu teknik altyapı ve elektronik para lisansı sayesinde hizmet verdiği tüm alanları ve sahip olduğu tüm ürünleri, 2015 yılında yarattığı Kumbara markasının çatısı altında buluşturmuştur." +
                "<br/><br/>" +
                "Hem bireysel hem de kurumsal olarak faaliyet gösteren Kumbara, elektronik para hesabı, ön ödemeli kart, para transferi, fatura ödeme, sanal POS konularında faaliyet göstermektedir.";

        textView .setText(info);

        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        // Diagonal in inches from pixels divided by dpi on each axis, e.g. 1080x1920 px at 420 dpi
        // gives 2.57 and 4.57 inches and a diagonal of about 5.24.
        double x = Math.pow(width/dm.xdpi,2);
        double y = Math.pow(height/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);

        // The checks are not exclusive: screens of 7 inches or more first get 14 then 19, while
        // screens under 4.5 inches keep the layout's size.
        if(screenInches >= 4.5)
            textView.setTextSize(14);
        if(screenInches >= 7)
            textView.setTextSize(19);

        String date = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());

        // Shows the version with a "v" prefix in the font at index 3, so SessionStore's font list
        // must hold at least four entries.
        copyText.setText("v" + getAppVersion());
        copyText.setTypeface(SessionStore.getInstance().getFontList().get(3));
    }
}
