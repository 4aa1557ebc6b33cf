package com.telrodex.android.nsagenda.trial;

import android.os.AsyncTask;

/**
 * Async task to get the account from Dropbox
 */
class FetchAccountTask extends AsyncTask<Void, Void, com.dropbox.core.d.f.d> {

	public static interface AccountCallback {
		void onAccount(com.dropbox.core.d.f.d result);

		void onError(Exception e);
	}

	private final com.dropbox.core.d.a_2 client;
	private final AccountCallback callback;
	private Exception error;

	FetchAccountTask(com.dropbox.core.d.a_2 client,
			AccountCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	/**
	 * On failure the exception is kept for onPostExecute and null is returned.
	 */
	@Override
	protected com.dropbox.core.d.f.d doInBackground(Void... params) {
		try {
			return client.b().a();
		} 
		catch (com.dropbox.core.f e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(com.dropbox.core.d.f.d result) {
		super.onPostExecute(result);
		// The error is checked first, so onAccount never receives the null left by a failure.
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onAccount(result);
		}
	}
}
