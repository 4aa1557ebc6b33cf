package com.telrodex.android.nsagenda.trial;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.dropbox.core.android.Auth;

/**
 * This activity provides a mechanism for subclasses to authenticate with the Dropbox API. {@link #onClientReady} is
 * called once the Dropbox client has been initialized.
 */
public abstract class DropboxActivity extends AppCompatActivity {

	/**
	 * Initializes the DbxClient before calling onClientReady()
	 * @param accessToken the accessToken used to initialize the client
	 */
	private void initClient(String accessToken){
		// onClientReady runs here even when the holder already had a client.
		DropboxClientHolder.initClient(accessToken);
		onClientReady();
	}
	
	
	
	/**
	 * Checks whether an access token has been stored on the device.
	 * @return True if an access token is stored
	 */
	protected boolean hasAccessToken(){
		// Uses the same preference file and key as onResume.
		return getSharedPreferences("dropbox-sample", MODE_PRIVATE).getString("access-token", null) != null;
	}

    /**
     * Override this method to perform any operation on the initialized client
     */
    protected abstract void onClientReady();

    /**
     * A stored token initializes the client on every resume, so onClientReady may run many times.
     * Without one, a token returned by the call below is saved and used. If that is also null,
     * onClientReady does not run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
                
                initClient(accessToken);
            }
        } 
        else 
        	initClient(accessToken);
    }
}
