/*
 * Uploads a local file through the given Dropbox client on a background thread, then reports the
 * outcome on the main thread. Try-with-resources closes the file stream whether the upload
 * succeeds or throws. A caught DbxException or IOException is stored in error, so onPostExecute
 * calls onBackupError rather than onBackupDone, and each run makes exactly one listener call.
 */
package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Async task to upload the database file to Dropbox, as "/dbAgenda", where DownloadDbTask
 * restores it from.
 */
class BackupTask extends AsyncTask<String, Void, FileMetadata> {

	public interface BackupListener {
		void onBackupDone(FileMetadata result);

		void onBackupError(Exception e);
	}

	private final DbxClientV2 client;
	private final Context context;
	private final BackupListener listener;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask runs these two in that
	 * order.
	 */
	private Exception error;

	BackupTask(Context context, DbxClientV2 client, BackupListener listener) {
		this.context = context;
		this.client = client;
		this.listener = listener;
	}

	/**
	 * Only params[0], the local database file, is read. An existing backup is overwritten. On
	 * failure the exception is kept for onPostExecute and null is returned.
	 */
	@Override
	protected FileMetadata doInBackground(String... params) {
		try (InputStream inputStream = new FileInputStream(params[0])) {
			return client.files().uploadBuilder("/dbAgenda").withMode(WriteMode.OVERWRITE)
					.uploadAndFinish(inputStream);
		} catch (DbxException | IOException e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(FileMetadata result) {
		super.onPostExecute(result);
		if (error != null) {
			listener.onBackupError(error);
		} else {
			listener.onBackupDone(result);
		}
	}
}
