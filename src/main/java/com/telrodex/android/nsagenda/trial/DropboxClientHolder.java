package com.telrodex.android.nsagenda.trial;

import java.util.Locale;

/**
 * Holds the shared Dropbox client
 */
public class DropboxClientHolder {
	private static com.dropbox.core.d.a_2 client;
	
	/**
	 * Throws until initClient has run once.
	 */
	public static com.dropbox.core.d.a_2 getClient(){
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
	        com.dropbox.core.h requestConfig = new com.dropbox.core.h("examples-v2-demo", userLocale, com.dropbox.core.a.b.c);
	        client = new com.dropbox.core.d.a_2(requestConfig, accessToken);
        }
    }
}
