/*
 * Robolectric tests that walk the limited build's screens as a user would: MainActivity starts
 * from its launcher intent, its toolbar menu opens settings, help and about, and each next screen
 * is built from the intent the previous one started. Preferences one activity writes stay in
 * shared preferences for the rest of a test, which is how settings reach the grid, EditActivity
 * and AlarmReceiver. Started intents are popped from the shadows' queues in order, so each click
 * is followed by one read of its intent.
 */
package com.telrodex.android.nsagenda.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Ringtone URI returned from the faked picker in the first test, which then expects
     * AlarmReceiver's notification to carry exactly this URI as its sound.
     */
    static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");
    /**
     * Robolectric gives each test a fresh application, so preferences set in one test are gone in
     * the next; the defaults test relies on this.
     */
    final Context app = RuntimeEnvironment.getApplication();

    static MainActivity launch() {
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // setup() runs create, start and resume and makes the activity visible, so views and the
        // menu exist; the launcher intent is the one the home screen would send.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static Menu menu(MainActivity main) {
        // Runs work posted to the main looper, such as menu invalidation, so the returned menu
        // holds its inflated items.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Pops the intent the source activity last started and builds the given activity from it,
        // so a later getNextStartedActivity on the source does not return it again.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    String str(int id) { return app.getString(id); }
    String version() throws Exception { return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName; }
    /** The contact mail's subject: app name and the device line, without "k" while unsigned. */
    String subject() throws Exception {
        // Example: app name N, version 2.1, maker M, model X and release 9 give "N v2.1 M X a9".
        return str(R.string.app_name) + " v" + version() + " " + Build.MANUFACTURER + " " + Build.MODEL + " a" + Build.VERSION.RELEASE;
    }
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    static boolean on(Activity a, int id) { return ((CompoundButton) a.findViewById(id)).isChecked(); }

    /** Clicks the view and returns the intent the activity starts; a chooser gives the intent it wraps. */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // A click that starts nothing gives null here and the next line throws
        // NullPointerException, so every id passed in must start an activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    static void choose(Activity a, int row, int item) {
        a.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static Calendar firstCell(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridCalendar);
        String[] ymd = ((String) grid.getAdapter().getView(0, null, grid).getTag()).split("-");
        Calendar c = Calendar.getInstance();
        // The tag "y-m-d" is split and its parts passed to Calendar.set unchanged, so the middle
        // part counts as Calendar's zero-based month (0 is January); callers read only
        // DAY_OF_WEEK.
        c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        return c;
    }

    static String firstHeader(MainActivity main) {
        return (String) ((GridView) main.findViewById(R.id.gridHeader)).getAdapter().getItem(0);
    }

    /**
     * Each setting is changed, read back by a fresh SettingsActivity, then seen in the grid's
     * first weekday, EditActivity's defaults and the notification and renew alarm AlarmReceiver
     * makes.
     */
    @Test
    public void settingsAreStoredShownAndUsedByGridEditorAndReceiver() {
        MainActivity main = launch();
        menu(main).performIdentifierAction(R.id.action_main_settings, 0);
        SettingsActivity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.RingtoneLayout).performClick();
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));
        choose(settings, R.id.WeekDayLayout, 0);
        assertEquals(str(R.string.msgRestartApp), ShadowToast.getTextOfLatestToast());
        choose(settings, R.id.RenewNotifyLayout, 3);
        settings.findViewById(R.id.DefaultTimeLayout).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.swInsistent).performClick();
        settings.findViewById(R.id.swVibration).performClick();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Sunday", text(again, R.id.tWeekDayValue));
        assertEquals("Every 15 minutes", text(again, R.id.tRenewValue));
        assertEquals(MyApp.formatTime(7, 45, app), text(again, R.id.tDefaultTimeValue));
        assertArrayEquals(new boolean[]{true, true, false},
                new boolean[]{on(again, R.id.swAlarm), on(again, R.id.swInsistent), on(again, R.id.swVibration)});

        MainActivity restarted = launch();
        assertEquals("Sun", firstHeader(restarted));
        assertEquals(Calendar.SUNDAY, firstCell(restarted).get(Calendar.DAY_OF_WEEK));
        restarted.findViewById(R.id.fab).performClick();
        // Building EditActivity from the started intent and passing its result back to
        // MainActivity imitates the for-result round trip the system would make.
        IntentForResult add = shadowOf(restarted).getNextStartedActivityForResult();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, add.intent).setup().get();
        assertEquals(MyApp.formatTime(7, 45, app), text(edit, R.id.tTime));
        assertArrayEquals(new boolean[]{true, true, false},
                new boolean[]{on(edit, R.id.swAlarm), on(edit, R.id.swInsistent), on(edit, R.id.swVibration)});
        edit.findViewById(R.id.actionSave).performClick();
        // MainActivity's onActivityResult gets EditActivity's result code and data; lastId, read
        // below as the saved entry's id, is read after this.
        shadowOf(restarted).receiveResult(add.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // Taken before onReceive, so the renew alarm lies at least the interval after now; with 15
        // minutes = 900000 ms the check accepts 900000 <= renewIn < 905000, 5 s of slack for the
        // time in between.
        long now = System.currentTimeMillis();
        // The receiver is called directly with the saved entry's id and request code 77; the
        // notification is then looked up by id 77 and the renew alarm by request code 77.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)
                .putExtra("id", restarted.lastId.intValue()).putExtra("requestCode", 77));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(77);
        assertEquals(TONE, n.sound);
        // The insistent flag follows the insistent switch turned on, and vibrate stays null after
        // vibration was turned off.
        assertNotEquals(0, n.flags & Notification.FLAG_INSISTENT);
        assertNull(n.vibrate);
        // Stays -1 if no scheduled alarm has request code 77, failing the range check; if several
        // match, the last one listed wins.
        long renewIn = -1;
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == 77) renewIn = a.triggerAtTime - now;
        assertTrue("renewed in " + renewIn, renewIn >= 15 * 60000L && renewIn < 15 * 60000L + 5000L);
    }

    @Test
    public void helpShowsTheTrialHelpText() throws Exception {
        MainActivity main = launch();
        menu(main).performIdentifierAction(R.id.action_main_help, 0);
        HelpActivity help = open(main, HelpActivity.class);
        try (InputStream in = app.getResources().openRawResource(R.raw.help_lite)) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), text(help, R.id.tHelp));
        }
    }

    /**
     * Checks the about screen of the limited build: version line, limited title in parentheses,
     * visible download block, one intent per link button and the contact mail.
     */
    @Test
    public void aboutShowsVersionLimitedTitleKeyDownloadAndStartsEachLink() throws Exception {
        MainActivity main = launch();
        menu(main).performIdentifierAction(R.id.action_main_about, 0);
        InfoActivity info = open(main, InfoActivity.class);
        assertEquals(str(R.string.infoVersion) + " " + version(), text(info, R.id.AppVersion));
        assertEquals("(" + str(R.string.txtLimitedVersionTitle) + ")", text(info, R.id.AppLimited));
        assertEquals(View.VISIBLE, info.findViewById(R.id.downloadLayout).getVisibility());
        // Pairs of button id and string id: each click must start an intent whose data is that
        // string parsed as a URI.
        int[][] links = {{R.id.bDownload, R.string.fullVerKeyLinkGoogleBrowser}, {R.id.bGooglePlay, R.string.LinkGoogleBrowser},
                {R.id.bWebSite, R.string.infoWeb}, {R.id.bApp01, R.string.App01LinkAppGoogleBrowser},
                {R.id.bApp02, R.string.App02LinkAppGoogleBrowser}, {R.id.bApp03, R.string.App03LinkAppGoogleBrowser}};
        for (int[] link : links) assertEquals(Uri.parse(str(link[1])), click(info, link[0]).getData());
        // Whether or not wrapped in a chooser, the mail intent must be ACTION_SEND with an rfc822
        // type, a one-element address array and the subject() text.
        Intent mail = click(info, R.id.bEmail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{str(R.string.infoEmail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void menuLinksAndShareStartTheirIntentsAndDownloadStaysHidden() throws Exception {
        // Registers one activity answering ACTION_SEND for text/plain, so the share provider lists
        // it; position 0 of the prepared submenu is expected to be this target.
        ComponentName target = new ComponentName("org.example.share", "org.example.share.Send");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(target);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(target, send);
        MainActivity main = launch();
        Menu menu = menu(main);
        assertFalse(menu.findItem(R.id.action_main_download).isVisible());

        SubMenu targets = menu.addSubMenu("share");
        MenuItemCompat.getActionProvider(menu.findItem(R.id.action_main_share)).onPrepareSubMenu(targets);
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(target, share.getComponent());
        assertEquals(str(R.string.msgShareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(str(R.string.msgShareText) + str(R.string.liteVerLinkGoogleBrowser), share.getStringExtra(Intent.EXTRA_TEXT));

        int[][] links = {{R.id.action_main_videoguide, R.string.youtubeLink}, {R.id.action_main_translate, R.string.translationsLink},
                {R.id.action_main_unlock, R.string.fullVerKeyLinkGoogleBrowser}};
        for (int[] link : links) {
            assertTrue(menu.findItem(link[0]).isVisible());
            menu.performIdentifierAction(link[0], 0);
            assertEquals(Uri.parse(str(link[1])), shadowOf(main).getNextStartedActivity().getData());
        }
        menu.performIdentifierAction(R.id.action_main_contacts, 0);
        // The contacts item's mail is read from EXTRA_INTENT of the started intent; without that
        // extra, mail is null and the next line throws.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{str(R.string.infoEmail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Checks the expired screen: three link buttons, two buttons opening app screens by class, the
     * contact mail, back ignored and close finishing.
     */
    @Test
    public void expiredScreenButtonsStartTheirIntentsBackIsIgnoredCloseFinishes() {
        ExpiredActivity expired = Robolectric.buildActivity(ExpiredActivity.class).setup().get();
        int[][] links = {{R.id.bDownload, R.string.fullVerLinkGoogleBrowser}, {R.id.bGooglePlay, R.string.LinkGoogleBrowser},
                {R.id.bWebSite, R.string.infoWeb}};
        for (int[] link : links) assertEquals(Uri.parse(str(link[1])), click(expired, link[0]).getData());
        assertEquals(DbxUserActivity.class.getName(), click(expired, R.id.bSaveData).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), click(expired, R.id.bHelp).getComponent().getClassName());
        Intent mail = click(expired, R.id.bEmail);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{str(R.string.infoEmail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        expired.onBackPressed();
        assertFalse(expired.isFinishing());
        expired.findViewById(R.id.bClose).performClick();
        assertTrue(expired.isFinishing());
    }

    @Test
    public void settingsDefaultsAndRingtonePickerWithoutChoice() {
        // A fresh application has no stored preferences, so this screen shows the defaults:
        // Monday, every 5 minutes, 9:00, alarm on, insistent off, vibration on.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Monday", text(settings, R.id.tWeekDayValue));
        assertEquals("Every 5 minutes", text(settings, R.id.tRenewValue));
        assertEquals(MyApp.formatTime(9, 0, app), text(settings, R.id.tDefaultTimeValue));
        assertArrayEquals(new boolean[]{true, false, true},
                new boolean[]{on(settings, R.id.swAlarm), on(settings, R.id.swInsistent), on(settings, R.id.swVibration)});
        settings.findViewById(R.id.swAlarm).performClick();
        settings.findViewById(R.id.RingtoneLayout).performClick();
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // A cancelled pick leaves no ringtone key at all, while an OK result without a picked URI
        // stores the system default notification URI as a string.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.contains("ringtone"));
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), prefs.getString("ringtone", null));
        // Switch states are stored as strings: the alarm switch turned off above reads "0", and
        // insistent reads "0" though this test never touched it.
        assertEquals("0", prefs.getString("prefAlarm", null));
        assertEquals("0", prefs.getString("prefInsistent", null));
    }

    /**
     * For each position offered in FirstWeekDay, choosing it must put the matching weekday at the
     * head of both the grid and the header.
     */
    @Test
    public void everyFirstWeekdayOfferedHeadsBothHeaderAndGrid() {
        String[] days = app.getResources().getStringArray(R.array.WeekDays);
        int offered = app.getResources().getStringArray(R.array.FirstWeekDay).length;
        for (int choice = 0; choice < offered; choice++) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            choose(settings, R.id.WeekDayLayout, choice);
            MainActivity main = launch();
            int first = firstCell(main).get(Calendar.DAY_OF_WEEK);
            // Choice i must start the grid on DAY_OF_WEEK i + 1, so choice 0 gives Sunday (1) and
            // choice 1 Monday (2); WeekDays is indexed by DAY_OF_WEEK - 1 for the header label.
            assertEquals(choice + 1, first);
            assertEquals(days[first - 1], firstHeader(main));
        }
    }

    /**
     * With a store app registered, link buttons switch to their store-app forms, while a key
     * package with a one-off signature is expected to leave the build limited and backup refused.
     */
    @Test
    public void storeAppSwitchesLinksAndAKeyWithAnotherSignatureUnlocksNothing() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName store = new ComponentName(MyApp.vendingPackageName, MyApp.vendingPackageName + ".Main");
        pm.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(store, launcher);
        PackageInfo key = new PackageInfo();
        key.packageName = MyApp.keyPackageName;
        key.signatures = new Signature[]{new Signature("30820100")};
        pm.installPackage(key);

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("(" + str(R.string.txtLimitedVersionTitle) + ")", text(info, R.id.AppLimited));
        assertEquals(View.VISIBLE, info.findViewById(R.id.downloadLayout).getVisibility());
        // The download and app buttons now give fullVerKeyLinkAppGoogle and App02LinkAppGoogle
        // instead of their browser forms; the expired screen switches the same way.
        assertEquals(Uri.parse(str(R.string.fullVerKeyLinkAppGoogle)), click(info, R.id.bDownload).getData());
        assertEquals(Uri.parse(str(R.string.App02LinkAppGoogle)), click(info, R.id.bApp02).getData());
        assertEquals(subject(), click(info, R.id.bEmail).getStringExtra(Intent.EXTRA_SUBJECT));
        ExpiredActivity expired = Robolectric.buildActivity(ExpiredActivity.class).setup().get();
        assertEquals(Uri.parse(str(R.string.fullVerLinkAppGoogle)), click(expired, R.id.bDownload).getData());
        assertEquals(Uri.parse(str(R.string.LinkGoogle)), click(expired, R.id.bGooglePlay).getData());

        MainActivity main = launch();
        Menu menu = menu(main);
        assertTrue(menu.findItem(R.id.action_main_unlock).isVisible());
        menu.performIdentifierAction(R.id.action_main_unlock, 0);
        assertEquals(Uri.parse(str(R.string.fullVerKeyLinkAppGoogle)), shadowOf(main).getNextStartedActivity().getData());
        // Backup shows an alert titled with the limited-version text and starts no activity, as
        // the null check below confirms.
        menu.performIdentifierAction(R.id.action_main_backup, 0);
        assertEquals(str(R.string.txtLimitedVersionTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
