package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Async task to download file from Dropbox
 */
class DownloadDbTask extends AsyncTask<com.dropbox.core.d.b.h, Void, File> {

	public interface DownloadCallback {
		void onDownloaded(File result);

		void onError(Exception e);
	}

	private final com.dropbox.core.d.a_2 client;
	private final Context context;
	private final DownloadCallback callback;
	private Exception error;

	/**
	 * The callback runs on the main thread, from onPostExecute.
	 */
	DownloadDbTask(Context context, com.dropbox.core.d.a_2 client, DownloadCallback callback) {
		this.context = context;
		this.client = client;
		this.callback = callback;
	}
	
	/**
	 * Only params[0] is read, so at least one argument is required. The download overwrites
	 * dbAgenda in this app's databases directory. On failure the exception is kept and null is
	 * returned.
	 */
	protected File downloadDatabase(com.dropbox.core.d.b.h... params) {
		
		com.dropbox.core.d.b.h firstEntry= params[0];
		File downloadedFile = null;
		
		try {
			downloadedFile= new File(Environment.getDataDirectory()+"/data/com.telrodex.android.nsagenda.trial/databases/", "dbAgenda");
			FileOutputStream outputStream = new FileOutputStream(downloadedFile);
			client.a().a("/dbAgenda").a(outputStream);
		} 
		
		catch (com.dropbox.core.f e) {
			error=e;
			downloadedFile = null;
		} 
		catch (IOException e) {
			error=e;
			downloadedFile = null;
		}
		return downloadedFile;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		// An error takes precedence, so onDownloaded is never called after a failure.
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onDownloaded(result);
		}
	}

	@Override
	protected File doInBackground(com.dropbox.core.d.b.h... params) {
		return downloadDatabase(params);
	}
}
