/*
 * Base class for the app's end-to-end tests. Each test builds activities with Robolectric and
 * drives them through the helper chain launch, login, toStepTwo, toStepThree and loadOptions.
 * Every helper clicks views and then blocks in waitUntil until the background tasks' replies have
 * reached the main looper. next consumes the started-activity intent and builds the following
 * screen from it, so it must be given the activity that actually started that screen.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ParamServer;
import stub.StubData;
import stub.TahsilatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Runs the app as Android would, against the stand-in servers on this machine: each test gets
 * fresh seed data, both servers on free ports, the endpoint settings pointed at them and an empty
 * session. The run also does what only a phone does (the install-time permission, the Firebase
 * provider at process start).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /**
     * CARD is the number login types, with spaces. GSM is the phone whose last SMS carries the
     * login code.
     */
    public static final String CARD = "4000123412341234", PASSWORD = "123456", GSM = "5321234567";

    protected StubData data;
    protected TahsilatServer tahsilat;
    protected ParamServer param;

    @Before
    public void startServers() throws Exception {
        data = StubData.load();
        // Port 0 lets each server take a free port, and the service URLs are then read back from
        // the started servers.
        tahsilat = (TahsilatServer) new TahsilatServer(data, 0).start();
        param = (ParamServer) new ParamServer(data, 0).start();
        System.setProperty("tahsilat.url", tahsilat.url("/service.asmx"));
        System.setProperty("param.url", param.url("/service_param.asmx"));
        // Clears the SessionStore singleton through its private static field, so no login or
        // payment state carries over from an earlier test.
        Field instance = SessionStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // a fresh process has no Snackbar from an earlier test in its queue
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.evbevik.turuncu.tahsilat.firebaseinitprovider");
    }

    @After
    public void stopServers() {
        tahsilat.stop();
        param.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks call the servers. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Each wait allows 15 seconds. The looper is drained before every check so callbacks
        // posted by finished background tasks have run, and a failure message includes the latest
        // toast to show what the app reported.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // The short sleep gives background threads time to reach the servers between
                // drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // removes each intent it returns, so a started screen is read only once.
        waitUntil(type.getSimpleName(), () -> (started[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The new activity receives the same intent, extras included, and setup runs its create,
        // start and resume.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * The text of the Snackbar the activity shows, or null. A shown Snackbar is then left to time
     * out, as while the user reads it, so that the next one is shown at once: one queued behind
     * it is only weakly held and may be lost.
     */
    public static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        if (text == null) {
            return null;
        }
        String shown = text.getText().toString();
        // Four seconds is longer than a Snackbar.LENGTH_LONG display, so the bar has timed out
        // when this returns.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shown;
    }

    /** The launch: MainActivity, its version check against the stand-in and then the login screen. */
    public GirisActivity launch() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the version check", () -> {
            // Each round moves the main looper's clock two seconds, so callbacks posted with a
            // delay also run before MainActivity finishes.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return main.isFinishing();
        });
        return next(main, GirisActivity.class);
    }

    /** A full login with card, password and the SMS code the stand-in sent, up to the home screen. */
    public KullaniciActivity login() {
        GirisActivity giris = launch();
        ((TextView) giris.findViewById(R.id.kartNo)).setText("4000 1234 1234 1234");
        ((TextView) giris.findViewById(R.id.sifre)).setText(PASSWORD);
        giris.findViewById(R.id.giris).performClick();
        waitUntil("the SMS code dialog", () -> giris.otpDialog != null && giris.otpDialog.isShowing() && !giris.approvalNo.isEmpty());
        // The code is read from the last SMS the servers recorded for GSM. It is only read once
        // the dialog shows and approvalNo is set.
        giris.otpInput.setText(giris.extractOtp(data.lastSms(GSM)));
        giris.otpDialog.findViewById(R.id.devamButton).performClick();
        return next(giris, KullaniciActivity.class);
    }

    /** Picks a row of a list as a tap would, with the row's own view. */
    public static void pick(android.widget.ListView list, int position) {
        // A real row view is passed so a listener that reads the clicked view gets one. The
        // position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Step 1 from the home screen, up to the payment type screen. */
    public static IkinciAdimActivity toStepTwo(KullaniciActivity home) {
        click(home, R.id.tahsilatYap);
        IlkAdimActivity first = next(home, IlkAdimActivity.class);
        ((TextView) first.findViewById(R.id.kisiAdi)).setText("Ali Veli");
        ((TextView) first.findViewById(R.id.gsmNo)).setText("5551112233");
        click(first, R.id.ileri);
        return next(first, IkinciAdimActivity.class);
    }

    /** Steps 1 and 2 from the home screen, up to the amount screen. */
    public static UcuncuAdimActivity toStepThree(KullaniciActivity home) {
        IkinciAdimActivity second = toStepTwo(home);
        click(second, R.id.odemeTip);
        // Chooses the first payment type in the dialog's list.
        pick((android.widget.ListView) latestDialog().findViewById(R.id.listView), 0);
        ((TextView) second.findViewById(R.id.aciklama)).setText("Ocak aidatı");
        click(second, R.id.ileri);
        return next(second, UcuncuAdimActivity.class);
    }

    /** Types an amount on step 3 and waits for the installment options. */
    public static void loadOptions(UcuncuAdimActivity third, String amount) {
        ((TextView) third.findViewById(R.id.tutar)).setText(amount);
        click(third, R.id.yenile);
        // items stays null until the options reply has been handled.
        waitUntil("the options", () -> third.items != null);
    }

    public static View click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A wrong id fails here as an assertion rather than as a null pointer in performClick.
        assertNotNull(view);
        view.performClick();
        return view;
    }

    public static Dialog latestDialog() {
        // The looper is drained first, so a dialog shown from a posted callback is already
        // counted.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }
}
