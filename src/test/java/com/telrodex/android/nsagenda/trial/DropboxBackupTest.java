/*
 * Exercises the Dropbox backup screen against a local stub server rooted in a temporary folder:
 * linking, uploading the agenda database, restoring it after confirmation, unlinking, and the
 * failure toasts. link() plays the browser leg of sign-in, and awaitToast() polls until the
 * transfer reports. writeDatabase() and readMessage() set and read the single message row that
 * proves a restore. Each test starts its own server, and tearDown stops it.
 */
package com.telrodex.android.nsagenda.trial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.telrodex.android.stubs.dropbox.DropboxStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
    /**
     * The stub server accepts this token, and link() hands the same value back as the token
     * secret; a server started with another token makes linked calls fail.
     */
    private static final String TOKEN = "local-test-token";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DropboxStubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The SDK keeps its auth result in this static field; clearing it makes each test start
        // unlinked, as the first visibility assertion expects.
        AuthActivity.result = null;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void linkBackupRestoreUnlink() throws Exception {
        server = DropboxStubServer.start(folder.getRoot().toPath(), TOKEN);
        writeDatabase("kept");
        ActivityController<DbxUserActivity> controller = Robolectric.buildActivity(DbxUserActivity.class).setup();
        DbxUserActivity screen = controller.get();
        // Before linking, the backup button is hidden.
        assertEquals(View.GONE, screen.backupButton.getVisibility());

        link(controller);
        assertEquals(context.getString(R.string.msgUnLinkDropBox), screen.loginButton.getText().toString());
        assertEquals(View.VISIBLE, screen.backupButton.getVisibility());

        // Backup uploads the database file unchanged, so its bytes equal the stub's stored
        // /dbAgenda, and a last-backup value is recorded in preferences.
        screen.backupButton.performClick();
        awaitToast(R.string.msgBackupOk);
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("dbAgenda").toPath()),
                Files.readAllBytes(server.fileFor("/dbAgenda")));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(context).getString("lastbackup", null));

        // Emptying the table first means the restored "kept" row can only come from the backup.
        writeDatabase(null);
        screen.restoreButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.msgRestoreOk);
        assertEquals("kept", readMessage());

        screen.loginButton.performClick();
        // Pause and resume make the screen re-read its link state after unlinking, which hides
        // backup and restore again.
        controller.pause().resume();
        assertEquals(context.getString(R.string.msgLinkDropBox), screen.loginButton.getText().toString());
        assertEquals(View.GONE, screen.backupButton.getVisibility());
        assertEquals(View.GONE, screen.restoreButton.getVisibility());
    }

    @Test
    public void restoredRemindersShowOnTheOpenMainScreen() throws Exception {
        server = DropboxStubServer.start(folder.getRoot().toPath(), TOKEN);
        MainActivity main = AgendaTest.launch();
        AgendaTest.save(main, AgendaTest.fab(main, "first"));
        AgendaTest.save(main, AgendaTest.fab(main, "second"));
        ActivityController<DbxUserActivity> controller = Robolectric.buildActivity(DbxUserActivity.class).setup();
        DbxUserActivity screen = controller.get();
        link(controller);
        screen.backupButton.performClick();
        awaitToast(R.string.msgBackupOk);

        // This reminder is added after the backup, so a working restore must drop it from the
        // list.
        AgendaTest.save(main, AgendaTest.fab(main, "after"));
        screen.restoreButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.msgRestoreOk);
        // Resuming the main screen reloads its list from the restored database.
        AgendaTest.main.pause().resume();
        ListView list = AgendaTest.list(main);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tlMessage)).getText().toString());
        }
        // The main screen is destroyed before the assertion so it is closed even when the check
        // fails.
        AgendaTest.main.pause().stop().destroy();
        // The list is sorted because only the set of messages is checked, not their order.
        Collections.sort(shown);
        assertEquals(Arrays.asList("first", "second"), shown);
    }

    @Test
    public void failuresShowTheirToasts() throws Exception {
        server = DropboxStubServer.start(folder.getRoot().toPath(), TOKEN);
        writeDatabase("kept");
        ActivityController<DbxUserActivity> controller = Robolectric.buildActivity(DbxUserActivity.class).setup();
        DbxUserActivity screen = controller.get();
        link(controller);

        // The stub folder holds no backup yet, so restore fails and the local "kept" row must
        // survive.
        screen.restoreButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.msgRestoreFailed);
        assertEquals("kept", readMessage());

        server.stop();
        // A fresh server in another folder with a different token rejects the linked token, so
        // backup reports failure.
        server = DropboxStubServer.start(folder.newFolder().toPath(), "another-token");
        screen.backupButton.performClick();
        awaitToast(R.string.msgBackupFailed);
    }

    @Test
    public void dropboxAppLinkOpensTheStorePage() {
        // Without linking, the download button is shown and opens the browser link taken from
        // resources.
        DbxUserActivity screen = Robolectric.buildActivity(DbxUserActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.downloadButton.getVisibility());
        screen.downloadButton.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(context.getString(R.string.fullLinkDropBoxBrowser), intent.getDataString());
    }

    /** Plays the browser's part: the SDK's AuthActivity gets the db-<app_key> reply with a token. */
    private void link(ActivityController<DbxUserActivity> controller) {
        // The login button starts the SDK's AuthActivity, which in turn starts a browser intent
        // carrying a state parameter.
        controller.get().loginButton.performClick();
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<AuthActivity> authController = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // Idling lets AuthActivity finish starting the browser before that intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Uri browser = shadowOf(authController.get()).getNextStartedActivity().getData();
        String state = browser.getQueryParameter("state");
        // The reply echoes the state from the browser request so it matches it, and carries TOKEN
        // as the secret; uid 42 is fixed test data.
        authController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + context.getString(R.string.app_key)
                + "://1/connect?oauth_token=oauth2:&oauth_token_secret=" + TOKEN + "&uid=42&state=" + Uri.encode(state))));
        // Pause and resume let the screen pick up the new auth result before the caller checks it.
        controller.pause().resume();
    }

    private void awaitToast(int message) throws InterruptedException {
        String expected = context.getString(message);
        // Backup and restore report only later, so LicenceTest.await polls, idling the main
        // looper, for up to about 30 s.
        LicenceTest.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private void writeDatabase(String message) {
        SQLiteDatabase db = context.openOrCreateDatabase("dbAgenda", 0, null);
        // Dropping and recreating the table leaves exactly zero or one row, whatever earlier runs
        // left in the file.
        db.execSQL("DROP TABLE IF EXISTS " + Reminder.ReminderColumns.tableName);
        db.execSQL(MyApp.buildEventsTable().toString());
        if (message != null) {
            ContentValues values = new ContentValues();
            values.put(Reminder.ReminderColumns.columnMessage, message);
            db.insert(Reminder.ReminderColumns.tableName, null, values);
        }
        db.close();
    }

    private String readMessage() {
        SQLiteDatabase db = context.openOrCreateDatabase("dbAgenda", 0, null);
        Cursor c = db.rawQuery("SELECT message FROM " + Reminder.ReminderColumns.tableName, null);
        // Fails the test when the table holds no row.
        assertTrue(c.moveToFirst());
        String message = c.getString(0);
        c.close();
        db.close();
        return message;
    }
}
