/*
 * Runs the licence check from the main screen, and the register and user-check tasks directly,
 * waiting with await() for their asynchronous ends. It asserts that each ends in its notice or
 * error callback with the expiry flag unset and no activity started or closed. Other tests reuse
 * await() to wait on background work.
 */
package com.telrodex.android.nsagenda.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telrodex.android.license.RegisterTask;
import com.telrodex.android.license.UserCheckTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The vendor's licence server is unreachable here: every check must end without unlocking anything. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 300 times, idling the main looper so posted callbacks run and then sleeping 100
     * ms, about 30 s at most. The final assert reports a timeout directly instead of letting a
     * later check fail.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void licenceCheckEndsInTheTrialNotice() throws Exception {
        MainActivity main = ScreensTest.launch();
        main.checkLicense(main);
        // The progress dialog is up while the check runs and must be gone once the notices have
        // shown.
        assertTrue(main.progressDialog.isShowing());
        await(() -> ShadowToast.showedToast(app.getString(R.string.msgBackupData)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.trialVersion)));
        assertFalse(main.progressDialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        // A failed check must not mark the app expired, and the signature check stays false here.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isExpiredByPrefs", false));
        assertFalse(MyApp.isSignatureValid(app));
    }

    @Test
    public void registerAndUserCheckEndInTheirErrorCallbacksAndExpireNothing() throws Exception {
        List<Object> results = new ArrayList<>();
        new RegisterTask(app, new RegisterTask.RegisterListener() {
            public void onRegisterResult(Boolean result) { results.add(result); }
            public void onRegisterError(Exception error) { results.add(error); }
        }).execute();
        new UserCheckTask(app, new UserCheckTask.CheckListener() {
            public void onCheckResult(Boolean result) { results.add(result); }
            public void onCheckError(Exception error) { results.add(error); }
        }).execute();
        await(() -> results.size() == 2);
        // Both entries must be errors; since both are tested alike, it does not matter which task
        // finishes first.
        assertTrue(results.get(0) instanceof Exception && results.get(1) instanceof Exception);
        // The error callbacks alone show no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isExpiredByPrefs", false));
    }
}
