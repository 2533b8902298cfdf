/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification that opens
 * MainActivity when tapped. onMessageReceived picks where the text comes from. parseMessage
 * unwraps a JSON payload when the push carries one. showNotification builds the notification and
 * posts it with the chosen text. Each path through the class ends in showNotification, so the
 * look, sound and vibration of every notification are set in that one method.
 */
package com.evbevik.turuncu.tahsilat.FCM;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evbevik.turuncu.tahsilat.MainActivity;
import com.evbevik.turuncu.tahsilat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MesajServisi extends FirebaseMessagingService {

    private SharedPreferences preferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A data entry under "message" takes priority; the notification body is used only when
        // that entry is absent. A push with neither raises nothing.
        if(remoteMessage.getData().get("message") != null)
            parseMessage(remoteMessage.getData().get("message"));

        else if (remoteMessage.getNotification() != null) showNotification(remoteMessage.getNotification().getBody());
    }


    /**
     * Expects message to be a JSON object whose "Mesaj" string becomes the notification text, and
     * whose "Tip" string must also be readable. If the JSON is malformed, or either key is
     * missing, the JSONException branch still posts a notification, with empty text.
     */
    private void parseMessage(String message)
    {
        this.preferences = getSharedPreferences("Kullanici", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try
        {
            JSONObject jObject = new JSONObject(message);
            // "Tip" must hold a decimal integer string such as "3". Integer.parseInt throws
            // NumberFormatException for anything else, and the catch below only handles
            // JSONException.
            int notificationId = Integer.parseInt(jObject.getString("Tip"));
            String notification = jObject.getString("Mesaj"); // Deger

            showNotification(notification);


        } catch (JSONException e) {
            e.printStackTrace();
            // Posting even on a parse failure means the user still sees that a push arrived, with
            // the app name as the title and no body.
            showNotification("");
        }


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(String notificationText)
    {
        // With CLEAR_TOP, any activities above an existing MainActivity in the task are finished,
        // so tapping the notification returns the user to MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. The request code is fixed at 0,
        // so every notification uses the same PendingIntent slot.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle(getString(R.string.app_name));

        mBuilder.setSmallIcon(R.mipmap.small);

        // The large icon is the launcher icon converted to a Bitmap. The cast requires that
        // resource to load as a BitmapDrawable, or a ClassCastException is thrown.
        Bitmap icon = ((BitmapDrawable) getApplicationContext().getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();


        mBuilder.setLargeIcon(icon);
        mBuilder.setColor(Color.parseColor("#5b5b5b"));
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // The same text goes into the expanded big-text style and the collapsed content text, so a
        // long message shows in full only when expanded.
        bigStyle.bigText(notificationText);
        mBuilder.setStyle(bigStyle);
        mBuilder.setContentText(notificationText);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The pattern alternates off and on durations in milliseconds, starting with off: wait 0,
        // buzz 100, pause 1000, buzz 300, pause 200, buzz 100.
        mBuilder.setVibrate(new long[]{0, 100, 1000, 300, 200, 100});
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so a new push replaces a notification that is still
        // showing instead of adding a second one.
        notificationManager.notify(0, mBuilder.build());

    }


}
