/*
 * Hosts the settings screen: a toolbar above a ViewPager whose two tabs hold OdemeFragment and
 * TahsilatFragment, linked to a TabLayout. Every touch passes through dispatchTouchEvent, which
 * compares the time since the previous touch with a fixed limit and, while SessionStore reports a
 * login, closes the task's activities, reopens MainActivity and logs out. onRestart sends the user
 * back to MainActivity if the session ended while this screen was stopped. The back key needs two
 * presses before finishAffinity runs.
 */
package com.evbevik.turuncu.tahsilat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AyarlarActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Counts back presses; it is never reset, so after the first warning any later press leaves.
     */
    int backPressCount=0;
    int timerStarted = 1;
    /**
     * Time of the last accepted touch in epoch milliseconds, first set in onCreate and moved
     * forward by each touch within the limit.
     */
    long lastActivityTime;

    /**
     * Pages appear in the order added, so OdemeFragment is page 0 and TahsilatFragment page 1,
     * matching the tab indices set in onCreate.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new OdemeFragment(), "Ödeme Ayarları");
        adapter.addFragment(new TahsilatFragment(), "Tahsilat Ayarları");
        viewPager.setAdapter(adapter);
    }

    // Ends the session after three minutes without touch input
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            // onCreate starts the clock, so the flag starts at 1 and the first touch is checked
            // against it like any other.
            if (timerStarted == 0) {
                lastActivityTime = new Date().getTime();
                timerStarted = 1;
            }
            // The test is strictly greater: a touch 200000 ms after the last one ends the session,
            // while one at exactly 180000 ms only refreshes the clock.
            if ((new Date().getTime() - lastActivityTime) > 180000) {
                if(SessionStore.getInstance().isLoggedIn()){
                    Toast.makeText(getApplicationContext(), "Oturumunuz sonlandırılmıştır.", Toast.LENGTH_SHORT).show();
                    // The task's activities are finished before MainActivity starts in a cleared
                    // task, and logOut comes last. Returning true consumes the touch so no view
                    // receives it.
                    finishAffinity();
                    final Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                    SessionStore.getInstance().logOut();
                    return true;
                }
            } else {
                // Only touches inside the limit move the clock forward; an over-limit touch with
                // no login leaves it unchanged and is passed on.
                lastActivityTime = new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a hint; any later press closes every activity in the task's
        // affinity.
        if (backPressCount >=1) {
            finishAffinity();
        } else {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayarlar);

        lastActivityTime = new Date().getTime();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("AYARLAR");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager already takes tab titles from getPageTitle; these lines set the same
        // texts again and need at least two pages to exist.
        tabLayout.getTabAt(0).setText("Ödeme Ayarları");
        tabLayout.getTabAt(1).setText("Tahsilat Ayarları");

        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        // The up arrow only finishes this screen, unlike the back key, which asks for a second
        // press.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DeviceUtils.applyToolbarFont(toolbar);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs when the screen returns from being stopped. If the login was cleared meanwhile,
        // MainActivity is started in a fresh task and this screen closes.
        if (!SessionStore.getInstance().isLoggedIn()) {
            final Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFragment, so index i
     * of each describes the same page; getCount follows the fragment list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles.get(i);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
