/*
 * Fetches the signed-in Dropbox account off the main thread and hands the result to an
 * AccountCallback on the main thread. On a DbxException, doInBackground stores it in error and
 * returns null. onPostExecute then calls onError if an error was stored, and onAccount otherwise.
 */
package com.telrodex.android.nsagenda.trial;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Async task to get the account from Dropbox
 */
class FetchAccountTask extends AsyncTask<Void, Void, FullAccount> {

	public static interface AccountCallback {
		void onAccount(FullAccount result);

		void onError(Exception e);
	}

	private final DbxClientV2 client;
	private final AccountCallback callback;
	private Exception error;

	FetchAccountTask(DbxClientV2 client,
			AccountCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	@Override
	protected FullAccount doInBackground(Void... params) {
		try {
			return client.users().getCurrentAccount();
		} 
		catch (DbxException e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(FullAccount result) {
		super.onPostExecute(result);
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onAccount(result);
		}
	}
}
