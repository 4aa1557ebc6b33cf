/*
 * Sends one GET request off the main thread and reports on the main thread whether the server
 * answered with HTTP 200. Any exception is kept in error, and onPostExecute then calls
 * onRemoteError instead of onRemoteResult, so the listener gets exactly one callback per run.
 */
package com.telrodex.android.license;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks whether the licence server answers at all, before the device is registered and checked.
 */
public class RemoteCheckTask extends AsyncTask<Void, Void, Boolean> {

    private Exception error;
    private final RemoteCheckListener listener;

    public interface RemoteCheckListener {
        void onRemoteResult(Boolean result);
        void onRemoteError(Exception error);
    }

    public RemoteCheckTask(RemoteCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.agenda-vendor.example/xml-evo/").openConnection();
            c.setRequestMethod("GET");
            c.connect();
            // Any other status, such as 404 or 500, gives false with no error, so
            // onRemoteResult(false) is reported.
            result = c.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        catch(Exception e){
            error = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (error != null) {
            listener.onRemoteError(error);
        }   else {
            listener.onRemoteResult(result);
        }
    }

}
