package com.telrodex.android.nsagenda.trial;

import android.os.AsyncTask;

/**
 * Async task to get the account from Dropbox
 */
class FetchAccountTask extends AsyncTask<Void, Void, com.dropbox.core.v2.users.FullAccount> {

	public static interface AccountCallback {
		void onAccount(com.dropbox.core.v2.users.FullAccount result);

		void onError(Exception e);
	}

	private final com.dropbox.core.v2.DbxClientV2 client;
	private final AccountCallback callback;
	private Exception error;

	FetchAccountTask(com.dropbox.core.v2.DbxClientV2 client,
			AccountCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	/**
	 * On failure the exception is kept for onPostExecute and null is returned.
	 */
	@Override
	protected com.dropbox.core.v2.users.FullAccount doInBackground(Void... params) {
		try {
			return client.users().getCurrentAccount();
		} 
		catch (com.dropbox.core.DbxException e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(com.dropbox.core.v2.users.FullAccount result) {
		super.onPostExecute(result);
		// The error is checked first, so onAccount never receives the null left by a failure.
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onAccount(result);
		}
	}
}
