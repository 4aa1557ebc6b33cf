/*
 * Reports this device to a remote service on a background thread and hands the outcome to a
 * listener on the UI thread. The device key is built from the secure Android ID and the build
 * serial, and is URL-encoded into a GET query. Success means the response stream could be opened.
 * doInBackground delegates to registerDevice, and onPostExecute delegates to deliverResult, which
 * sends the listener either the caught exception or the boolean, never both.
 */
package com.telrodex.android.license;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.telrodex.android.nsagenda.trial.MyApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RegisterTask extends AsyncTask<Void, Void, Boolean>{

    private final Context context;
    /**
     * Set only by registerDevice on the worker thread and read in deliverResult afterwards; when
     * it is non-null it takes precedence over the result.
     */
    private Exception error;
    private final RegisterListener listener;

    public interface RegisterListener {
        void onRegisterResult(Boolean result);
        void onRegisterError(Exception error);
    }

    public RegisterTask(Context context, RegisterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return registerDevice(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    protected Boolean registerDevice(Void... params) {

        HttpURLConnection c;
        Boolean result = false;

        try {

            // Builds the key as "<android id>-<serial>", the same form UserCheckTask compares
            // against the android_id entries.
            String uuid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + Build.SERIAL;
            if (uuid == null || uuid.equals("")) {
                uuid = "xxxx-" + MyApp.deviceManufacturer + "-" + MyApp.deviceModel + "-xxxx";
            }
            String url = "http://www.agenda-vendor.example/xml-evo/getid.php?id="+URLEncoder.encode(uuid, "UTF-8");
            URL urlInstance = new URL(url);
            c = (HttpURLConnection) urlInstance.openConnection();
            c.setRequestMethod("GET");
            c.connect();
            // Opening the input stream forces the request to complete; a network failure or HTTP
            // error status throws here, so result stays false and error is set.
            c.getInputStream();
            result = true;
        }
        catch(Exception e){
            error = e;
        }

        return result;
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        if (error != null) {
            listener.onRegisterError(error);
        }   else {
            listener.onRegisterResult(result);
        }
    }

}
