/*
 * Application subclass that also serves as a static toolbox for the rest of the app. It holds
 * fixed flags, device details, and the language and version values that onCreate fills in. Its
 * helpers turn date parts and time spans into localized text from string resources, build SQL
 * statements for the events and alarm tables, and schedule exact alarms. The licence path runs
 * through isSignatureValid, which compares the key package's certificate with releaseSignature,
 * and through two dialogs that write the same pair of default-preference flags in opposite
 * directions.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyApp extends Application {


    public static final Boolean trialMode = true;
    public static final Boolean notificationsEnabled = true;
    public static final Boolean premiumUnlocked = false;

    // Certificate expected on the package of the full-version key
    public static final Signature releaseSignature = new Signature("308203533082023ba00302010202046a1a1c75300d06092a864886f70d01010b0500305a310b3009060355040613026974310f300d060355040813064974616c69613110300e06035504071307466972656e7a653111300f060355040a13084e657370536f6674311530130603550403130c476961636f6d6f2050756769301e170d3136303630343131333234345a170d3431303532393131333234345a305a310b3009060355040613026974310f300d060355040813064974616c69613110300e06035504071307466972656e7a653111300f060355040a13084e657370536f6674311530130603550403130c476961636f6d6f205075676930820122300d06092a864886f70d01010105000382010f003082010a0282010100da3142648829b724e9653f2fb1de1e12a25a2707ca7c97306b27db39af480d7e67bdd4f237879606d9f1351047f50730e191cf1b3d6232e70d3cb99cd7c7943bbf40753b9b3756c4319a0faf4f6ac06b2b52f9cd0a7bcb3c45843ecf28f7a0e0c3137dee455d115ed4ff5a8ea5eef4cf713dab26ac2476ed4ed2833f9fd81f3d19434076dfcf96f8a52f0104e89656b31e0f27cf6759fcab51b7d93db5920276a0cee96e7418a68a092be6068531ad328ffa256d0ad38634ee028bc5d7b5032e862b87ba268bfa68d7568d6ce9fa2a81a888f5d57dba1b6cbf5480976bc6788e8e360004f0d6004cf57400ec7ae4f642f2328159f9152624a1814884908d94390203010001a321301f301d0603551d0e04160414ae8ab433f363dd42490a3a24520c12047a7679ea300d06092a864886f70d01010b050003820101006fcc41ac5f7571d4596effc81583675f7e84ec8b50471c5c4a1918b18e34dc8da15d9fd509218cacd183ef07116b21b4a4b0520346ace404b5310a775d13b28a2c84f3ff57d7305f0e7a289e1b22b5f776aff51cecbee8697d75ee9dca7cc3dfbbef56c0b92237878cc3191e68189da4632b8958f86a73c3826ac646668589b33d80b9e667ea5411ba33722491ac69625d6c32624058124285b6148c6d50b098dd62f37f875a0e77da6384eca5dc8c124b9ade231d779cbb5176b5bb5d6f05164036ccec92b1a942eaa0b8f774a2064ca2b4b6d0ff13bd5d47072a3ad11d22e6488f192a24043eec75b5aafb03fa8ef8785e8877e806bb8a1896f16b480496f6");
    /**
     * Package name that isSignatureValid looks up; it is a plain static, so assigning another name
     * changes which package is checked.
     */
    public static String keyPackageName = "com.telrodex.android.nsagenda.key";

    public static String text = "";


    /**
     * Read once from android.os.Build when the class loads; sdkVersion picks the scheduling call
     * in setAlarm.
     */
    public final static String osRelease = android.os.Build.VERSION.RELEASE;
    public final static String deviceManufacturer = android.os.Build.MANUFACTURER;
    public final static String deviceModel = android.os.Build.MODEL;
    public final static int sdkVersion = android.os.Build.VERSION.SDK_INT;

	public static int getColorByIndex(Context context, int index) {

 		// Copies the R.array.Colors strings into a list and parses the entry at index with
 		// Color.parseColor, so a string such as "#FF0000" yields opaque red. An index outside the
 		// array throws IndexOutOfBoundsException, and a string parseColor cannot read throws
 		// IllegalArgumentException.
 		ArrayList<String> colors = new ArrayList<>();
 		Collections.addAll(colors, context.getResources().getStringArray(R.array.Colors));
 		int color;
 		String strColor = colors.get(index);
 		color = Color.parseColor(strColor);
		return color;		
	}	
	// timeRange: 1 = annual, 2 = monthly, 3 = daily
	public static String formatDateText(int timeRange, int day, int month, int year, int weekDay, Context context){
		
		String YearsLabel = "";
		String MonthLabel = "";
		String DayLabel = "";
		String YearText = "";
		String MonthText = "";
		String WeekText = "";

        String[] WeekDaysLongArray = context.getResources().getStringArray(R.array.WeekDaysLong);
        YearsLabel = context.getResources().getString(R.string.YearsLabel);
        MonthLabel = context.getResources().getString(R.string.MonthsLabel);
        DayLabel = context.getResources().getString(R.string.DaysLabel);
		
		// month is a zero-based index into R.array.Months, so 0 gives the first name. weekDay is
		// one-based into WeekDaysLong, as Calendar.DAY_OF_WEEK gives it. For range 2 with year y,
		// month 0, day 5 and weekDay 6 the result is y, YearsLabel, a space, the first month name,
		// a space, 5, DayLabel, a comma and the sixth long weekday. Any timeRange other than 1, 2
		// or 3 yields an empty string.
		switch (timeRange) {
		case 1:
			   MonthText = getDateName(month, 1, context);
		       YearText = year + YearsLabel + " ";
		       return YearText + MonthText;
		case 2:
			   MonthText = getDateName(month, 1, context);
		       YearText = year + YearsLabel + " ";
		       WeekText = ", " + WeekDaysLongArray[weekDay - 1];
		       MonthText = MonthText + " " + day + DayLabel; 
		       return YearText + MonthText + WeekText;
		case 3:
			   return day + DayLabel;
		}
		
		return "";
	}
	// Format: 0 = short month, 1 = month, 2 = weekday, 3 = long weekday, 4 = two-letter weekday
	public static String getDateName(int iValue, int Format, Context context){

        // All three arrays are loaded on each call, whatever the format. Month formats index from
        // zero; formats 2 and 3 subtract one, so they take one-based weekdays, while format 4
        // indexes WeekDays with iValue as given.
        String[] MonthsLongArray = context.getResources().getStringArray(R.array.Months);
        String[] WeekDaysArray = context.getResources().getStringArray(R.array.WeekDays);
        String[] WeekDaysLongArray = context.getResources().getStringArray(R.array.WeekDaysLong);

		String strReturn = "";

		switch (Format) {

		case 0:
			 // Short month: the first three characters, or the whole name when it is shorter.
			 strReturn = MonthsLongArray[iValue];
		     if (strReturn.length() < 3) { return strReturn; }
		     return TextUtils.substring(strReturn, 0, 3);
		case 1:
			 return MonthsLongArray[iValue];
		case 2:
			 return WeekDaysArray[iValue - 1];
		case 3:
			 return WeekDaysLongArray[iValue - 1];
		case 4:
			 // Two-character lowercased weekday; a name shorter than two characters comes back
			 // whole and is not lowercased.
			 strReturn = WeekDaysArray[iValue];
		     if (strReturn.length() < 2) { return strReturn; }
		     return TextUtils.substring(strReturn.toLowerCase(), 0, 2);
		}		
		// Unknown formats return the empty initial value.
		return strReturn;
	}
	public static String getTimeLeft(Context context, Long eventTime, int hh, int mm){
        String DaysLabel = context.getResources().getString(R.string.DaysAbbrLabel);
        String HoursLabel = context.getResources().getString(R.string.HoursAbbrLabel);
        String MinutesLabel = context.getResources().getString(R.string.MinutesAbbrLabel);
		// The time of day in eventTime is replaced by hh:mm while its seconds and milliseconds
		// remain, and the current time is subtracted from it.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(eventTime);
		cal.set(Calendar.HOUR_OF_DAY, hh);
		cal.set(Calendar.MINUTE, mm);
		Long m1 = cal.getTimeInMillis();
		Long m2 = Calendar.getInstance().getTimeInMillis();
		Long milli = m1 - m2;
    	long days, hours, minutes;
    	String timeLeft ;
    	if (m1 > m2)
    	{

    		// Splits the gap into whole days, hours and minutes using 86400000, 3600000 and 60000
    		// ms; for example 2 days 5 h 40 min gives days 2, hours 5, minutes 40.
    		days    = milli / 86400000;
    		milli  -= days * 86400000;
    		hours   = milli / 3600000;
    		milli  -= hours * 3600000;
    		minutes = milli / 60000;
    		// Beyond seven days only days are shown, rounded up when more than 12 hours remain: 9
    		// days 14 h gives 10 with DaysLabel, while 9 days 12 h gives 9.
    		if (days > 7) {
    			if (hours > 12) {
    		         return ((days + 1) + DaysLabel);
    			}
    			else {
    		         return (days + DaysLabel);
    			}
    		}
    		else
    		{
    			if (days > 0) {
					timeLeft = days + DaysLabel;
    			}
    			else {
					timeLeft = "";
    			}

    			// With at least one day and one hour the minutes are dropped, and the hour rounds
    			// up past 30 minutes: 2 days 5 h 40 min returns 2 DaysLabel 6 HoursLabel. With
    			// zero hours the minutes still show, so 3 days 0 h 20 min gives 3 DaysLabel 20
    			// MinutesLabel.
    			if (hours > 0) {
    				if (days > 0 && hours > 0) {
            			if (minutes > 30) { hours = hours + 1; }
						return timeLeft + hours + HoursLabel;
    				}
    				else {
						timeLeft = timeLeft + hours + HoursLabel;
					}
				}
    			if (minutes > 0) {
					timeLeft = timeLeft + minutes + MinutesLabel;
    			}
    			// Under an hour the text is only minutes; under a minute it becomes <1 with
    			// MinutesLabel, so this branch never returns an empty string.
    			if (days == 0 && hours == 0 && minutes > 0) { timeLeft = minutes + MinutesLabel; }
    			if (days == 0 && hours == 0 && minutes == 0) { timeLeft = "<1" + MinutesLabel; }

				return timeLeft;
			}
    	}
    	else
    	{
			// Reached when the target is at or before now, equal times included.
			return "scaduto";
    	}

	}
	public static StringBuilder buildEventsTable() {
			 
			 // Only builds the CREATE TABLE statement for the table named by
			 // Reminder.ReminderColumns.tableName; running it is left to the caller. _id is an
			 // autoincrement key, and date, dateto, long1 and long2 are REAL. Every column but the
			 // last needs its trailing comma, or SQLite rejects the statement.
			 StringBuilder sb = new StringBuilder();
			 sb.append("CREATE TABLE " + Reminder.ReminderColumns.tableName + " ( ");
			 sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			 sb.append("color INTEGER, ");
			 sb.append("message TEXT, ");
			 sb.append("date REAL, ");
			 sb.append("dateto REAL, ");	  
			 sb.append("hh INTEGER, ");
			 sb.append("mm INTEGER, ");
			 sb.append("prealarm INTEGER, ");
			 sb.append("rep_type INTEGER, ");
			 sb.append("rep_times INTEGER, ");
			 sb.append("rep_lun INTEGER, ");
			 sb.append("rep_mar INTEGER, ");
			 sb.append("rep_mer INTEGER, ");
			 sb.append("rep_gio INTEGER, ");
			 sb.append("rep_ven INTEGER, ");
			 sb.append("rep_sab INTEGER, ");
			 sb.append("rep_dom INTEGER, ");
			 sb.append("action INTEGER, ");
			 sb.append("action_contact TEXT, ");
			 sb.append("action_subject TEXT, ");
			 sb.append("action_msg TEXT, ");
			 sb.append("action_file TEXT, ");			 
			 sb.append("action_attachment TEXT, ");			 			 
			 sb.append("priority INTEGER, ");
			 sb.append("alarm INTEGER, ");
  			 sb.append("vibration INTEGER, ");
 			 sb.append("insistent INTEGER, ");
 			 sb.append("image TEXT, ");
			 sb.append("ringtone TEXT, ");
			 sb.append("status INTEGER, ");
			 sb.append("int1 INTEGER, ");		 
			 sb.append("int2 INTEGER, ");
			 sb.append("int3 INTEGER, ");			 
			 sb.append("string1 TEXT, ");		 
			 sb.append("string2 TEXT, ");
			 sb.append("string3 TEXT, ");
			 sb.append("long1 REAL, ");		 
			 sb.append("long2 REAL ");
			 sb.append(" )");
			 
	    return sb;
	}
    public static void showToast(Context context, int id, int length){                
        Toast.makeText(context, id, length).show();
    }
    public static void setAlarm(Context context, Long time, android.app.PendingIntent pi){

		// Exactly one branch runs for any API level: set below 19, setExact from 19 to 22,
		// setExactAndAllowWhileIdle from 23. All three use RTC_WAKEUP, so time is wall-clock
		// milliseconds since the epoch and the device wakes to fire pi. A later call with an equal
		// PendingIntent replaces the earlier alarm.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (MyApp.sdkVersion < 19) {
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		}
		if (MyApp.sdkVersion >= 19 && MyApp.sdkVersion < 23) {
			am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
		}
		if (MyApp.sdkVersion >= 23) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
		}

	}
	// True if the given weekday falls in the first week of the month of longDate
	public static boolean matchesWeekday(long longDate, int rep_weekDay)
	{
        // c supplies only year and month. c1 moves to noon on day 1 of that month, and the loop
        // checks days 1 to 7. A day counts only if Calendar puts it in WEEK_OF_MONTH 1, which
        // depends on the default locale's first weekday and minimal days. With weeks starting
        // Monday, minimal days 1 and the month starting on a Thursday, days 1 to 4 form week 1, so
        // Thursday to Sunday match and Monday to Wednesday do not. rep_weekDay uses
        // Calendar.DAY_OF_WEEK values 1 to 7.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(longDate);                    
		
		Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.YEAR, c.get(Calendar.YEAR));
        c1.set(Calendar.MONTH, c.get(Calendar.MONTH));
        c1.set(Calendar.DAY_OF_MONTH, 1);
        c1.set(Calendar.HOUR_OF_DAY, 12);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
		
		for (int i = 1; i < 8; i++) {
		     if (c1.get(Calendar.WEEK_OF_MONTH) == 1 && c1.get(Calendar.DAY_OF_WEEK) == rep_weekDay) {
		         return true;
		     }
		     c1.add(Calendar.DAY_OF_YEAR, 1);             
		}
		
		return false;
	}
    public static StringBuilder buildAlarmTable() {
			 
		 // Like buildEventsTable it only returns the statement. Its key column is __id, so queries
		 // on this table must use that name; id_reminder is REAL and most repeat fields are
		 // VARCHAR(255).
		 StringBuilder sb = new StringBuilder();
		 sb.append("CREATE TABLE " + AlarmRecord.AlarmTable.tableName + " ( ");
		 sb.append("__id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		 sb.append("id_reminder REAL, ");
		 sb.append("rep_start REAL, ");
		 sb.append("rep_year_start VARCHAR(255), ");
		 sb.append("rep_end REAL, ");
		 sb.append("rep_interval VARCHAR(255), ");
		 sb.append("rep_day VARCHAR(255), ");
		 sb.append("rep_month VARCHAR(255), ");
		 sb.append("rep_year VARCHAR(255), ");
		 sb.append("rep_week VARCHAR(255), ");
		 sb.append("rep_weekday VARCHAR(255) ");
		 sb.append(" )");
	
	   return sb;
	   
    }
	public static void showLimitedVersionDialog(final Context context){    
		
		// Sets showLimitedVersion to false and showKeyInstalled to true before showing, and
		// showKeyInstalledDialog writes the opposite pair. Each apply() queues its own
		// asynchronous write.
		SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putBoolean("showLimitedVersion", false).apply();
		defaultSharedPreferences.edit().putBoolean("showKeyInstalled", true).apply();
        
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(R.string.txtLimitedVersionTitle);
	    builder.setMessage(
	    				   context.getResources().getString(R.string.msgLimitedVersion01) + "\n" +
					       context.getResources().getString(R.string.msgLimitedVersion02) + "\n\n" +
					       context.getResources().getString(R.string.msgLimitedVersion03) + "\n" +
					       context.getResources().getString(R.string.msgLimitedVersion04) + "\n" +
					       context.getResources().getString(R.string.msgLimitedVersion05) + "\n" +
					       context.getResources().getString(R.string.msgLimitedVersion06) + "\n" +
					       context.getResources().getString(R.string.msgLimitedVersion07) + "\n"
	    		      );
		
		// Not cancelable, so back presses and outside taps do nothing and a button must be
		// pressed. The close button's empty listener still dismisses, as AlertDialog buttons do by
		// default.
		builder.setCancelable(false);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		
	    builder.setPositiveButton(R.string.btnClose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
	             });
		
		builder.setNeutralButton(R.string.msgDemoDialogButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String link = "";
				
				// Open the store app when available, otherwise the browser link
				if (!isAppInstalled(context, vendingPackageName)) {
					link = context.getResources().getString(R.string.fullVerKeyLinkGoogleBrowser);
				}
				else
				{					    
					link = context.getResources().getString(R.string.fullVerKeyLinkAppGoogle);
				}
				
				// Starting an activity without FLAG_ACTIVITY_NEW_TASK needs an Activity context
				// here. If no app can handle the link, startActivity throws
				// ActivityNotFoundException.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				context.startActivity(i);				
			}
	             });
	    
	    builder.create();
	    builder.show();	    
	}
	public static void showKeyInstalledDialog(Context context){
		   
		// Mirror of showLimitedVersionDialog: it clears showKeyInstalled and sets
		// showLimitedVersion, then shows a non-cancelable dialog whose only button closes it.
		SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putBoolean("showKeyInstalled", false).apply();
		defaultSharedPreferences.edit().putBoolean("showLimitedVersion", true).apply();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(R.string.txtKeyInstalledTitle);
	    builder.setMessage(R.string.msgKeyInstalled);
	    
		builder.setCancelable(false);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		
	    builder.setPositiveButton(R.string.btnClose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
	             });
	    
        builder.create();
        builder.show();
    	    	   
	}
	/**
	 * Shared static sizes starting at 0; package-private, so only classes in this package can read
	 * or set them.
	 */
	static int cellWidth = 0;
	static int cellHeight = 0;



	// True if the key package is installed and signed with releaseSignature
	public static boolean isSignatureValid (Context context) {

		// Reads the key package's signing certificates with GET_SIGNATURES and returns true when
		// any one equals releaseSignature; Signature.equals compares the encoded bytes. Any
		// exception, such as NameNotFoundException when the package is absent, is swallowed and
		// yields false.
		PackageInfo packageInfo;
		String PACKAGE_NAME = keyPackageName;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				if (signature.equals(releaseSignature)) {
					return true;
				}
			}
		} catch (Exception e) {

		}

		return false;

	}
    public static boolean isAppInstalled(Context context, String packageName) {
        // True only when the package has a launch intent that resolves to at least one default
        // activity, so a package without a launcher activity counts as not installed.
        PackageManager pm = context.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);

        if(null != appStartIntent){
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(appStartIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if(resolveInfoList.size()>0){
                return true;
            }
        }else{
            return false;
        }
        return false;
    }
    public static String formatTime(int hh, int mm, Context context) {

        SimpleDateFormat simpleDateFormat;

        // Follows the device's 24-hour setting and the default locale; today's date only carries
        // hh and mm. For 14 and 5 it returns 14:05, or 02:05 pm in 12-hour mode in an English
        // locale, with the AM/PM marker lowercased.
        if (DateFormat.is24HourFormat(context))
        {
            simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        else
        {
            simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        Calendar calendarObject = Calendar.getInstance();
        calendarObject.set(Calendar.HOUR_OF_DAY, hh);
        calendarObject.set(Calendar.MINUTE, mm);

        String localValue = simpleDateFormat.format(calendarObject.getTime());

        return localValue.toLowerCase(Locale.getDefault());
    }
    /**
     * onCreate resets and fills appVersionName and languageCode; vendingPackageName names the
     * store package that the limited-version dialog probes.
     */
    public static String appVersionName = "";
    public static String vendingPackageName = "com.android.vending";
    public static String languageCode = "";
    @Override
    public void onCreate() {
        // Application.onCreate runs before the process's activities, services and receivers are
        // created, so these statics are set before they read them.
        super.onCreate();

        appVersionName = "";
        languageCode = "";

        // First two characters of the locale string, so it_IT gives it.
        languageCode = TextUtils.substring(getResources().getConfiguration().locale.toString(), 0, 2);

        try {
            // On NameNotFoundException the stack trace is printed and appVersionName stays empty.
            appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

}
