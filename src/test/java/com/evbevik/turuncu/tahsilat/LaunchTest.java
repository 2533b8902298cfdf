/*
 * Robolectric tests of the checks the start screen makes before login. Each test builds
 * MainActivity under one condition: root tags, no network, a blocked or outdated version, or the
 * permission prompt. It then asserts on the toast, the dialog, the finishing state or the next
 * activity. Every test uses the shared fixture inherited from AppRun, whose data field sets what
 * the version check answers. The start helper grants the permission first, so only the prompt test
 * sees the request.
 */
package com.evbevik.turuncu.tahsilat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppRun {

    @Test
    public void launchChecksTheVersionAndOpensLogin() {
        GirisActivity giris = launch();
        assertEquals("Giriş", ((android.widget.Button) giris.findViewById(R.id.giris)).getText().toString());
    }

    /**
     * Granting BLUETOOTH before setup keeps MainActivity from stopping at the permission request,
     * so the checks run at once. permissionGrantedAtThePromptStartsTheCheck builds the screen
     * without the grant.
     */
    private MainActivity start() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void rootedDeviceIsRefused() {
        // The test expects a tag list that contains "test-keys" to be read as a rooted build.
        ShadowBuild.setTags("release-keys,test-keys");
        MainActivity main = start();
        // Moving the main looper on by one second lets work posted with a delay run before the
        // toast is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"root\""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void deviceWithoutNetworkIsRefused() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network stands for a device with no connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("İnternet bağlantınız bulunmamaktadır!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void blockedVersionShowsTheMessageAndCloses() {
        // The app's own version name is 1.0, as the info screen's "v1.0" shows, so listing it here
        // should block it. After the dialog's button the screen closes without starting anything.
        data.blockedVersions.add("1.0");
        MainActivity main = start();
        waitUntil("the dialog", () -> latestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Bu sürüm artık kullanılmamaktadır.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the close", () -> main.isFinishing());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void oldVersionOpensTheStorePage() {
        // A current version of 2.0 is newer than the app's 1.0, so the app is expected to open its
        // store page with a market URL, toast, and finish.
        data.currentVersion = "2.0";
        MainActivity main = start();
        waitUntil("the store page", () -> main.isFinishing());
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.evbevik.turuncu.tahsilat", store.getDataString());
        assertEquals("Lütfen uygulamanın yeni sürümünü yükleyiniz.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGrantedAtThePromptStartsTheCheck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH, asked[0]);
        // Request code 1 and a granted result are passed by hand, because Robolectric records the
        // request but does not answer it.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the version check", () -> {
            // Each poll moves the main looper on by two seconds, so the posted steps of the check
            // run between polls.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return main.isFinishing();
        });
        next(main, GirisActivity.class);
    }
}
