package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Async task to download file from Dropbox
 */
class DownloadDbTask extends AsyncTask<FileMetadata, Void, File> {

	public interface DownloadCallback {
		void onDownloaded(File result);

		void onError(Exception e);
	}

	private final DbxClientV2 client;
	private final Context context;
	private final DownloadCallback callback;
	private Exception error;

	/**
	 * The callback runs on the main thread, from onPostExecute.
	 */
	DownloadDbTask(Context context, DbxClientV2 client, DownloadCallback callback) {
		this.context = context;
		this.client = client;
		this.callback = callback;
	}
	
	/**
	 * Only params[0] is read, so at least one argument is required. The download is held in memory
	 * and written over dbAgenda in this app's databases directory, the same file that an open
	 * database reads, only once it has succeeded. On failure dbAgenda is left as it was, the
	 * exception is kept and null is returned.
	 */
	protected File downloadDatabase(FileMetadata... params) {
		
		FileMetadata firstEntry= params[0];
		File downloadedFile = context.getDatabasePath("dbAgenda");
		
		try {
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			client.files().download("/dbAgenda").download(downloaded);
			FileOutputStream outputStream = new FileOutputStream(downloadedFile);
			try {
				downloaded.writeTo(outputStream);
			} finally {
				outputStream.close();
			}
		} 
		
		catch (DbxException e) {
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
	protected File doInBackground(FileMetadata... params) {
		return downloadDatabase(params);
	}
}
