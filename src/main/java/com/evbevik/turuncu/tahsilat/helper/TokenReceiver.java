package com.evbevik.turuncu.tahsilat.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;

/**
 * Starts a background token fetch each time a broadcast arrives; each fetch stores its outcome in
 * the SessionStore singleton.
 */
public class TokenReceiver extends BroadcastReceiver {

    public boolean tokenSaved = false;
    int failedFetches = 0;

    TahsilatService tokenClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        new TokenFetchTask().execute();
    }

    private class TokenFetchTask extends AsyncTask {

        String token;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            try{
                // Set before the request and cleared only by the catch, so onPostExecute reads it
                // as "the request did not throw".
                tokenSaved = true;
                tokenClient = new TahsilatService();
                token = tokenClient.requestToken();
                return token;
            }catch (Exception ex){
                tokenSaved = false;
                DebugLog.debug(ex.toString());
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The !tokenSaved test runs first, so a null result from a failed request is never
            // dereferenced. Failure starts another fetch, up to three in all, an empty token sets
            // "FIRST_TOKEN", and any other value is stored as the token state.
            if(!tokenSaved || result.toString().equals("")){
                if (tokenSaved) {
                    SessionStore.getInstance().setTokenState("FIRST_TOKEN");
                } else if (++failedFetches < 3) {
                    // Retry a failed token request; after the third failure the service's next
                    // broadcast tries again
                    new TokenFetchTask().execute();
                }
            } else {
                SessionStore.getInstance().setTokenState(result.toString());
            }
        }

    }

}
