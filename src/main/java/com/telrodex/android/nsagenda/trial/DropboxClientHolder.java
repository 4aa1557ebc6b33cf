/*
 * Keeps one process-wide Dropbox client. initClient builds it on the first call, and getClient
 * throws IllegalStateException until then.
 */
package com.telrodex.android.nsagenda.trial;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.util.Locale;

/**
 * Holds the shared Dropbox client
 */
public class DropboxClientHolder {
	private static DbxClientV2 client;
	
	public static DbxClientV2 getClient(){
		if(client!=null)
			return client;
		else
			throw new IllegalStateException("Client not initialized.");
	}
	
	public static void initClient(String accessToken) {
        // Later calls are ignored, so a different token passed after the first has no effect.
        if(client==null){
	    	String userLocale = Locale.getDefault().toString();
	        DbxRequestConfig requestConfig = new DbxRequestConfig("examples-v2-demo", userLocale, StandardHttpRequestor.INSTANCE);
	        client = new DbxClientV2(requestConfig, accessToken);
        }
    }
}
