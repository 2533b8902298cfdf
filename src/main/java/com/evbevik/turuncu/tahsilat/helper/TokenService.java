/*
 * Runs a Timer from the moment the service is created until it is destroyed, and each tick sends a
 * broadcast with the action com.evbevik.turuncu.tahsilat.USER_ACTION. The Timer thread only posts
 * an empty message; the Handler, built with the looper of the thread that creates the service,
 * sends the broadcast.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TokenService extends Service {

    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction("com.evbevik.turuncu.tahsilat.USER_ACTION");
            sendBroadcast(broadCastIntent);
        }

    };

    /**
     * One Timer per service instance, cancelled when the service is destroyed.
     */
    private final Timer timer = new Timer();

    @Override
    public void onCreate() {
        super.onCreate();
        startTokenTimer();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    // Broadcasts a token refresh request every ten minutes
    private void startTokenTimer() {
        // A delay of 0 sends the first broadcast at once, and fixed-rate scheduling runs late
        // ticks back to back to keep the 600000 ms cadence.
        timer.scheduleAtFixedRate(new TokenTimerTask(), 0, 600000);
    }

    private class TokenTimerTask extends TimerTask {
        @Override
        public void run() {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process, the service and its timer are not
        // recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling ends the timer thread and drops pending ticks; without it the broadcasts
        // would keep going after the service is destroyed.
        timer.cancel();
    }

}
