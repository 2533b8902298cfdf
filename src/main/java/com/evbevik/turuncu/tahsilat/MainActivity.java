/*
 * Runs app startup: it loads fonts into the shared SessionStore and stops on a rooted device or
 * without a network connection. Otherwise it asks the server whether this app version may run. On
 * Android M and later the Bluetooth runtime permission must be granted before VersionCheckTask
 * starts; earlier versions start the task directly. The task calls TahsilatService.checkVersion on
 * a worker thread. Its reply, a code and a text joined by '#', decides whether GirisActivity opens
 * after a delay, a message closes the app, or the user is sent to the store page.
 */
package com.evbevik.turuncu.tahsilat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.RootDetector;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;

public class MainActivity extends AppCompatActivity {

    /**
     * Written by VersionCheckTask on its worker thread and read in onPostExecute to tell a failed
     * call from a completed one.
     */
    public boolean connectionOk = false;
    TahsilatService apiClient;

    AnimationDrawable logoAnimation;

    /**
     * The same singleton that SessionStore.getInstance() returns; openLoginAfterDelay stores the
     * Android id through it.
     */
    SessionStore session = SessionStore.getInstance();

    // Permissions requested at runtime on Android M and later

    String[] requiredPermissions = {
            Manifest.permission.BLUETOOTH
    };

    /**
     * Returns the manifest versionName, or null if the package lookup fails; the value is sent to
     * checkVersion.
     */
    private String getAppVersion() {
        String version = null;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return version;
    }

    /**
     * Shows a server message in a dialog whose OK button closes this activity, so startup stops
     * there.
     */
    public void showMessageDialog(String values) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
        builder.setTitle("e-Tahsilat");
        builder.setMessage(values);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The message TextView exists only after show() builds the dialog, so it is looked up on
        // the shown dialog to center it and apply font 0.
        TextView tv = (TextView) builder.show().findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(SessionStore.getInstance().getFontList().get(0));
    }

    public void openLoginAfterDelay() {

        // Read now, but stored as the Android id only after the 2000 ms delay, just before
        // GirisActivity opens and this screen closes.
        final String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Handler handler = new Handler();
        // The Handler is created on the UI thread, so the delayed run that starts GirisActivity
        // and calls finish() also happens there.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                session.setAndroidId(androidId);
                Intent i = new Intent(getApplicationContext(), GirisActivity.class);
                startActivity(i);
                finish();
            }
        }, (2000));

    }

    // Permissions

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions() {
        // Each missing permission is requested with code 1, which onRequestPermissionsResult
        // handles; each granted one starts the version check. With the single entry in
        // requiredPermissions, a call does exactly one of the two.
        for (String permission : requiredPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission}, 1);
            } else {
                new VersionCheckTask().execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        // Fonts must be stored before any later screen reads getFontList by index.
        SessionStore.getInstance().setFontList(DeviceUtils.loadFonts(getApplicationContext()));
        final ImageView image = (ImageView) findViewById(R.id.girislogo);
        image.setBackgroundResource(R.drawable.loading);

        // On a rooted device a notice is shown and the activity closes after 1000 ms.
        if (RootDetector.isRooted()) {
            Toast.makeText(getApplicationContext(), "Uygulama güvenliğimiz gereği \"root\" yapılmış cihazlarda çalışmamaktadır!", Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, (1000));

        } else {

            if (DeviceUtils.isNetworkAvailable(MainActivity.this)) {


                // Below Honeycomb the static t3 image replaces the background; otherwise the
                // loading background is treated as an AnimationDrawable and started.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    image.setBackgroundResource(R.drawable.t3);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        new VersionCheckTask().execute();
                    } else {
                        checkPermissions();
                    }
                } else {

                    // onPostExecute stops this animation before it opens the store page.
                    logoAnimation = (AnimationDrawable) image.getBackground();
                    logoAnimation.start();

                    // Runtime permissions exist only from M on, so earlier versions run the check
                    // at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        new VersionCheckTask().execute();
                    } else {
                        checkPermissions();
                    }
                }

            } else {

                Toast.makeText(getApplicationContext(), "İnternet bağlantınız bulunmamaktadır!", Toast.LENGTH_LONG).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, (1000));

            }

        }


    }

    // Permission request result

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A grant starts the version check, as an already granted permission does. A
                // refusal re-requests the permission and shows a reminder, and this repeats until
                // it is granted.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new VersionCheckTask().execute();
                } else {
                    checkPermissions();
                    Toast.makeText(MainActivity.this, "Lütfen, gerekli izinleri veriniz!", Toast.LENGTH_SHORT).show();
                }
                return;
            // Other request codes are left to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs off the UI thread, and its return value goes to
     * onPostExecute on the UI thread.
     */
    private class VersionCheckTask extends AsyncTask {

        /**
         * Holds the reply; onPostExecute works from its own parameter, which hides this field.
         */
        String result = "";

        @Override
        protected String doInBackground(Object[] params) {

            String param;

            try {
                // Any exception, whether from building device info or from the service call, lands
                // in the catch and marks the connection as failed.
                param = new DeviceUtils().buildDeviceInfo(MainActivity.this);
                connectionOk = true;
                apiClient = new TahsilatService();
                result = apiClient.checkVersion(getAppVersion(), param);

                return result;
            } catch (Exception e) {
                connectionOk = false;
                DebugLog.debug(e.toString());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {

            if (connectionOk) {
                if (result != null) {
                    // split drops trailing empty parts. '2#text' gives ['2','text'] and shows the
                    // dialog, while '1#' gives ['1'], of length 1, and goes to login through the
                    // outer else.
                    String[] txt = result.toString().split("\\#");
                    if (txt.length == 2) {
                        if (txt[0].equals("1")) {
                            openLoginAfterDelay();

                        } else if (txt[0].equals("2")) {

                            showMessageDialog(txt[1]);

                        } else {
                            // Any code other than 1 or 2 stops the logo animation, shows the
                            // server text, opens this app's store page in a new task and closes
                            // this screen.
                            logoAnimation.stop();
                            Toast.makeText(MainActivity.this, txt[1], Toast.LENGTH_LONG).show();
                            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                            updateIntent.setData(Uri.parse("market://details?id=com.evbevik.turuncu.tahsilat"));
                            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(updateIntent);
                            finish();
                        }
                    } else {
                        openLoginAfterDelay();
                    }
                }
            } else {
                // When the connection fails, a notice is shown and the activity closes after 1000
                // ms.
                Toast.makeText(MainActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, (1000));
            }

        }
    }

}
