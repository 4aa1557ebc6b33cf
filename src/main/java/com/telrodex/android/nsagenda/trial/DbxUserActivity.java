/*
 * Screen for backing up and restoring the dbAgenda database through Dropbox. onResume and the link
 * and download buttons call updateLinkButtons. It shows backup and restore only while
 * hasAccessToken is true, and shows the download button only when the Dropbox app is not
 * installed. Backup uploads the database file with BackupTask and records the backup day in
 * default preferences. Restore downloads with DownloadDbTask after a confirmation dialog. Both
 * operations share one progressDialog field, which onDestroy cancels if it is still showing.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.users.FullAccount;

import java.io.File;
import java.util.Calendar;

public class DbxUserActivity extends DropboxActivity {

    Button loginButton;
    Button downloadButton;
    Button backupButton;
    Button restoreButton;
    TextView messageView;
    Toolbar toolbar;
    SharedPreferences prefs;
    String dbPath;
    ProgressDialog progressDialog = null;
    /**
     * Static reference set in onCreate and not cleared in this class.
     */
    public static Activity instance;

    /**
     * Fetches the account with FetchAccountTask; both callbacks are empty, so nothing on screen
     * changes. It is called again after every successful backup.
     */
    @Override
    protected void onClientReady() {
        new FetchAccountTask(
                DropboxClientHolder.getClient(),
                new FetchAccountTask.AccountCallback() {
                    @Override
                    public void onAccount(FullAccount account) {

                    }

                    @Override
                    public void onError(Exception e) {
                    }
                })
                .execute();
    }


    /**
     * Must run after onCreate has looked up the buttons, otherwise the fields are null; onResume
     * guarantees that order.
     */
    public void updateLinkButtons() {
        if (hasAccessToken()) {
            loginButton.setText(R.string.msgUnLinkDropBox);
            backupButton.setVisibility(View.VISIBLE);
            restoreButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setText(R.string.msgLinkDropBox);
            backupButton.setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
        }
        if (!MyApp.isAppInstalled(getBaseContext(), "com.dropbox.android")) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbx);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setSubtitle(R.string.action_main_backup);

        // The unlink path below clears the "access-token" entry in this preferences file.
        prefs = getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        instance = DbxUserActivity.this;


        loginButton = (Button) findViewById(R.id.btnLogin);
        downloadButton = (Button) findViewById(R.id.btnDownload);
        backupButton = (Button) findViewById(R.id.btnBackup);
        restoreButton = (Button) findViewById(R.id.btnRestore);
        messageView = (TextView) findViewById(R.id.txtMessage);

        messageView.setText(R.string.msgBackup);

        // Link/Unlink Dropbox
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasAccessToken()) {
                    // When not linked, each of the three action buttons starts OAuth instead of
                    // its own action; onResume refreshes the buttons on return.
                    Auth.startOAuth2Authentication(DbxUserActivity.this,
                            getString(R.string.app_key));
                } else {
                    // Clears both the saved token and the pending AuthActivity.result, then
                    // refreshes the buttons immediately rather than waiting for onResume.
                    prefs.edit().putString("access-token", null).apply();
                    AuthActivity.result = null;
                    updateLinkButtons();
                }
            }
        });

        // Backup
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasAccessToken()) {
                    Auth.startOAuth2Authentication(DbxUserActivity.this,
                            getString(R.string.app_key));
                } else {
                    // Recomputed on each click, and then passed as path, so both upload arguments
                    // below are the same file path.
                    dbPath = getDatabasePath("dbAgenda").getPath();
                    backupDatabase(dbPath);
                }

            }
        });

        //Restore
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasAccessToken()) {
                    Auth.startOAuth2Authentication(DbxUserActivity.this,
                            getString(R.string.app_key));
                } else {
                    // Restore asks for confirmation when MyApp.premiumUnlocked is false; when it
                    // is true, only the msgAvailableOnlyFullVersion toast is shown.
                    if (!MyApp.premiumUnlocked) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(DbxUserActivity.this);
                        alert.setTitle(R.string.msgRestoreDialogTitle);
                        alert.setMessage(R.string.msgRestoreDialogMsg);
                        alert.setIconAttribute(android.R.attr.alertDialogIcon);
                        alert.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dbPath = getDatabasePath("dbAgenda").getPath();
                                // No FileMetadata is chosen, so DownloadDbTask receives null as
                                // its parameter.
                                restoreDatabase(null);
                            }
                        });
                        alert.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.create();
                        alert.show();
                    } else {
                        MyApp.showToast(DbxUserActivity.this, R.string.msgAvailableOnlyFullVersion, Toast.LENGTH_LONG);
                    }
                }
            }
        });

        String dlButton = getResources().getString(R.string.msgDemoDialogButton)
                + " DropBox";

        downloadButton.setText(dlButton);

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String linkURL = "";
                // Uses the store link when the MyApp.vendingPackageName app is installed,
                // otherwise the browser link.
                if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName)) {
                    linkURL = getResources().getString(R.string.fullLinkDropBox);

                } else {

                    linkURL = getResources().getString(R.string.fullLinkDropBoxBrowser);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
                startActivity(intent);
                // Refreshes as soon as the link is launched; onResume refreshes again when the
                // user comes back.
                updateLinkButtons();
            }
        });
    }

    /**
     * Shows a non-cancellable spinner that only the backup callbacks dismiss, so it blocks the
     * screen until the upload finishes or fails.
     */
    private void backupDatabase(final String path) {
        String saveMsg = getBaseContext().getResources().getString(R.string.btnBackup);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(saveMsg+" dbAgenda");
        progressDialog.show();
        BackupTask upload = new BackupTask(DbxUserActivity.this, DropboxClientHolder.getClient(),
                new BackupTask.BackupListener() {
                    public void onBackupDone(FileMetadata result) {
                        progressDialog.dismiss();
                        MyApp.showToast(getBaseContext(), R.string.msgBackupOk, Toast.LENGTH_LONG);
                        Calendar updateCalendar = Calendar.getInstance();
                        // Stores today's midnight in milliseconds as a string under "lastbackup",
                        // so every backup on the same day records the same value; for example, a
                        // backup at 15:42 stores today's 00:00:00.000.
                        updateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        updateCalendar.set(Calendar.MINUTE, 0);
                        updateCalendar.set(Calendar.SECOND, 0);
                        updateCalendar.set(Calendar.MILLISECOND, 0);
                        Long newMills = updateCalendar.getTimeInMillis();
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                                .edit().putString("lastbackup", String.valueOf(newMills)).apply();

                        onClientReady();
                    }

                    @Override
                    public void onBackupError(Exception e) {
                        progressDialog.dismiss();
                        MyApp.showToast(getBaseContext(), R.string.msgBackupFailed, Toast.LENGTH_LONG);
                    }
                });
        upload.execute(path, dbPath);
    }

    /**
     * Same spinner pattern as backupDatabase; success and failure each dismiss it and show their
     * own toast.
     */
    private void restoreDatabase(final FileMetadata entry) {
        String saveMsg = getBaseContext().getResources().getString(R.string.btnRestore);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(saveMsg+" dbAgenda");
        progressDialog.show();
        new DownloadDbTask(this, DropboxClientHolder.getClient(), new DownloadDbTask.DownloadCallback() {
            @Override
            public void onDownloaded(File result) {
                progressDialog.dismiss();
                MyApp.showToast(getBaseContext(), R.string.msgRestoreOk, Toast.LENGTH_LONG);

            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                MyApp.showToast(getBaseContext(), R.string.msgRestoreFailed, Toast.LENGTH_LONG);

            }
        }).execute(entry);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a dialog that is still showing stops it from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLinkButtons();
    }
}
