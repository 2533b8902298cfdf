/*
 * Checks the screen reached through login(): the masked card header, the justified info page, the
 * settings and terms entries, leaving by back or by the toolbar, and the three-minute idle logout
 * the screens share. tap sends touches through each activity's dispatchTouchEvent, so the idle
 * check sees them as it would a finger's.
 */
package com.evbevik.turuncu.tahsilat;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppRun {

    @Test
    public void homeShowsTheMemberAndItsMenusOpenTheirScreens() {
        KullaniciActivity home = login();
        // Only the first and last four digits of CARD are shown, followed by a trailing space.
        assertEquals("4000 **** **** 1234 ", ((TextView) home.findViewById(R.id.baslik3)).getText().toString());
        // The info text is read from what the WebView last loaded. The justify style is the one
        // JustifiedTextView.render writes.
        String info = Shadows.shadowOf((WebView) home.findViewById(R.id.webViewbilgi)).getLastLoadDataWithBaseURL().data;
        assertTrue(info.contains("text-align:justify") && info.contains("3D güvenli Ödeme"));
        Shadows.shadowOf(home).clickMenuItem(R.id.ayarlar);
        next(home, AyarlarActivity.class);
        click(home, R.id.hizmetKosullari);
        // The terms entry opens a VIEW intent on an address rather than an app screen.
        Intent contract = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contract.getAction());
        assertTrue(contract.getDataString().contains("Cerceve_Sozlesme"));
    }

    @Test
    public void backTwiceLeavesAndNavigationLogsOut() {
        KullaniciActivity home = login();
        // The first back press keeps the screen open; only the second finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // A fresh home screen is built because the first has finished. The toolbar's navigation
        // button has no id, so it is found as the toolbar's ImageButton child.
        KullaniciActivity again = Robolectric.buildActivity(KullaniciActivity.class).setup().get();
        androidx.appcompat.widget.Toolbar toolbar = again.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertFalse(SessionStore.getInstance().isLoggedIn());
        assertTrue(again.isFinishing());
    }

    /** A finger's tap on the view: down and up at its centre, through the activity. */
    private static void tap(android.app.Activity activity, int id) {
        int[] at = new int[2];
        android.view.View view = activity.findViewById(id);
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatched on the activity rather than the view, so the idle check in
            // dispatchTouchEvent runs before any view gets the tap. The coordinates are the view's
            // centre in window space.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void touchAfterThreeIdleMinutesEndsTheSession() {
        KullaniciActivity home = login();
        // Moving 181000 ms back puts the gap just over the 180000 ms limit.
        home.lastTouchTime -= 181000;
        tap(home, R.id.tahsilatYap);
        assertEquals("Oturumunuz sonlandırılmıştır.", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionStore.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The logout consumes the touch, so the button under it never starts its screen.
        assertNull("the tap opens nothing after the logout", Shadows.shadowOf(home).getNextStartedActivity());
        // the settings screen counts from its opening, not from its first touch
        SessionStore.getInstance().setLoggedIn(true);
        // Built with the session logged in again; this screen's clock field is lastActivityTime.
        AyarlarActivity settings = Robolectric.buildActivity(AyarlarActivity.class).setup().get();
        settings.lastActivityTime -= 181000;
        tap(settings, R.id.tabs);
        assertFalse(SessionStore.getInstance().isLoggedIn());
        // a step screen that comes back after the logout goes to the start too
        ActivityController<IlkAdimActivity> step = Robolectric.buildActivity(IlkAdimActivity.class).setup();
        // Pause, stop and restart lead to onRestart, which sends a logged-out session back to
        // MainActivity.
        step.pause().stop().restart();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(step.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
