/*
 * Decides whether the trial has ended and tells the user how many days remain, measured against a
 * fixed end instant set in the device's default calendar and time zone. isExpired makes expiry
 * sticky through the shared "isExpiredByPrefs" flag, which UserCheckTask also sets, so once it is
 * written the trial stays expired even if the clock goes back. showTrialNotice builds its
 * countdown from getDaysRemaining.
 */
package com.telrodex.android.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telrodex.android.nsagenda.trial.MyApp;
import com.telrodex.android.nsagenda.trial.R;

import java.util.Calendar;

public class TrialChecker {

    public static Long getDaysRemaining() {
        Long todayMills = System.currentTimeMillis();
        Calendar checkCal = Calendar.getInstance();
        checkCal.set(2016, checkCal.JULY, 31, 23, 59, 59);
        Long finalDateMills = checkCal.getTimeInMillis();
        // Integer division truncates toward zero before one is added: 1.5 days left gives 1 + 1 =
        // 2, and half a day past the end gives 0 + 1 = 1.
        Long remainingMills = finalDateMills - todayMills;
        Long ml2days = 86400000L;
        return (remainingMills / ml2days) + 1L;
    }

    public static boolean isExpired(Context context) {
        Long todayMills = System.currentTimeMillis();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean expired = sp.getBoolean("isExpiredByPrefs", false);
        Calendar checkCal = Calendar.getInstance();
        checkCal.set(2016, checkCal.JULY, 31, 23, 59, 59);
        Long finalDateMills = checkCal.getTimeInMillis();
        // Expired if the end instant has passed or the flag was set earlier; the flag is rewritten
        // on every expired call.
        if (todayMills > finalDateMills || expired) {
            sp.edit().putBoolean("isExpiredByPrefs", true).apply();
            return true;
        } else return false;
    }

    public static void showTrialNotice(Context context) {
        Long days = getDaysRemaining();
        // The plain trial notice shows when MyApp.premiumUnlocked is false or when 60 or more days
        // remain; otherwise a countdown toast with the day count shows. Both paths end with the
        // backup reminder.
        if (!MyApp.premiumUnlocked || days >= 60L) {
            MyApp.showToast(context, R.string.trialVersion, Toast.LENGTH_LONG);
            MyApp.showToast(context, R.string.msgBackupData, Toast.LENGTH_LONG);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.msgDemoDaysRemaining) + " " + days, Toast.LENGTH_LONG).show();
            MyApp.showToast(context, R.string.msgBackupData, Toast.LENGTH_LONG);
        }
    }

}
