package com.telrodex.android.nsagenda.trial;

import java.util.Locale;

/**
 * Holds the shared Dropbox client
 */
public class DropboxClientHolder {
	private static com.dropbox.core.v2.DbxClientV2 client;
	
	/**
	 * Throws until initClient has run once.
	 */
	public static com.dropbox.core.v2.DbxClientV2 getClient(){
		if(client!=null)
			return client;
		else
			throw new IllegalStateException("Client not initialized.");
	}
	
	/**
	 * Only the first call builds the client; later calls ignore their token.
	 */
	public static void initClient(String accessToken) {
        if(client==null){
	    	String userLocale = Locale.getDefault().toString();
	        com.dropbox.core.DbxRequestConfig requestConfig = new com.dropbox.core.DbxRequestConfig("examples-v2-demo", userLocale, com.dropbox.core.http.StandardHttpRequestor.INSTANCE);
	        client = new com.dropbox.core.v2.DbxClientV2(requestConfig, accessToken);
        }
    }
}
