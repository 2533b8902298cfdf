/*
 * Downloads an image with an HTTP GET on a background thread and hands the decoded Bitmap to each
 * registered listener on the main thread. openStream returns a stream only for a 200 response,
 * downloadBitmap decodes it at full size, and any failure along the way yields null, which
 * listeners receive as is. Listeners must be added before the task finishes, because onPostExecute
 * walks the list once.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    ArrayList<OnBitmapLoadedListener> listeners = new ArrayList<>();


    @Override
    protected Bitmap doInBackground(String... urls) {

        Bitmap result = null;
        // Each URL is downloaded in turn, but only the last result is returned and earlier bitmaps
        // are discarded.
        for (String url: urls) {
            result = downloadBitmap(url);

        }
        return result;
    }

    private Bitmap downloadBitmap(String url) {
        // Initialize the default bitmap for if it fails later.
        Bitmap bitmap = null;
        // A sample size of 1 decodes at full resolution.
        int sampleSize = 1;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        InputStream inputStream = null;
        try {
            inputStream = openStream(url);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    private InputStream openStream(String link) throws IOException {
        InputStream in = null;
        URL url = new URL(link);
        URLConnection conn = url.openConnection();
        try {
            // A non-HTTP URL fails this cast; that and any connection error are caught and the
            // method returns null.
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            // Any status other than 200 disconnects and returns null, which downloadBitmap treats
            // as no image.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            } else {
                httpConn.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return in;
    }



    @Override
    protected void onPostExecute(Bitmap result) {

        for (OnBitmapLoadedListener l : listeners) {
            l.onBitmapLoaded(result);
        }
    }

    public void addListener(OnBitmapLoadedListener listener) {
        listeners.add(listener);
    }
}
