/*
 * Shows and edits the app's stored preferences: the notification ringtone, the first day of the
 * week, the renew-notification choice, the default time, and on/off switches for alarm, insistent
 * and vibration. Values live in the default SharedPreferences as strings: integers are written
 * with String.valueOf and read back with Integer.parseInt. Each editor (the single-choice dialogs,
 * the time picker, the ringtone picker result and the switches) writes its key and then calls
 * loadSettings. loadSettings re-reads every key into the fields and refreshes the labels and
 * switches. onCreate must bind prefs and the views before the first loadSettings, because
 * loadSettings writes into them.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity
{
    /**
     * Holds the single-choice dialog currently on screen, so finish() can dismiss it and the item
     * listeners can close it.
     */
    AlertDialog dialog;
    Toolbar toolbar;

    RelativeLayout lockLayout, ringtoneLayout, weekDayLayout;
    RelativeLayout renewNotifyLayout, defaultTimeLayout;
    /**
     * Stored ringtone URI as text; it is set by loadSettings and by the picker result, and parsed
     * again when the picker opens.
     */
    String ringtoneString;
    Uri ringtoneUri;

    TextView lockValue, ringtoneValue, weekDayValue;
    TextView renewValue, defaultTimeValue;
    Switch alarmSwitch, insistentSwitch, vibrationSwitch;
    /**
     * Indices into the FirstWeekDay and RenewLabels arrays, used both to look up the shown label
     * and as the preselected dialog item.
     */
    int firstWeekDay, renewNotify;
    int defaultHour, defaultMinute;
    /**
     * 1 means on and 0 means off, mirroring the switch states and the stored strings.
     */
    int alarm,  insistent, vibration;
    SharedPreferences prefs;
    
    private final int requestCode = 1000;
    private Handler handler = new Handler();        

    @Override
    public void finish()
    {
        // Dismissing first keeps an open dialog from outliving the activity's window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.finish();
    }    
    
    public void showTimePicker()
    {
        // The picker opens at the current default hour and minute, and uses 24-hour mode when the
        // device setting asks for it.
        TimePickerDialog timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                defaultHour = hour;
                defaultMinute = minute;
                // Saved as strings because loadSettings parses them back with Integer.parseInt;
                // the reload then redraws the formatted time label.
                prefs.edit().putString("hhDefault", String.valueOf(defaultHour)).apply();
                prefs.edit().putString("mmDefault", String.valueOf(defaultMinute)).apply();
                loadSettings();
            }
        }, defaultHour, defaultMinute, DateFormat.is24HourFormat(getBaseContext()));
        
        timeDialog.show();
    }
    
    public void showRingtonePicker()
    {
        // Passed as the existing URI so the picker preselects the current ringtone.
        ringtoneUri = Uri.parse(ringtoneString);        
        Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.RingtoneTitle));
        // Silent and default entries are hidden, so a normal pick names a concrete sound.
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        // Request code 5 is matched in onActivityResult, where the picked URI is stored.
        startActivityForResult(ringtoneIntent, 5);   
    }
    
    public void showFirstWeekDayDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.WeekDayTitle);
        // The stored index marks the current choice; with the default "1", the second entry is
        // checked.
        alertDialogBuilder.setSingleChoiceItems(R.array.FirstWeekDay, firstWeekDay, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                firstWeekDay = which;
                prefs.edit().putString("firstweekday", String.valueOf(firstWeekDay)).apply();  
                loadSettings();
                // Tells the user the app needs a restart for the week-day change.
                MyApp.showToast(SettingsActivity.this, R.string.msgRestartApp, Toast.LENGTH_LONG);
                // The listener's own dialog parameter shadows the field, so the field is named
                // explicitly; it is this same dialog, assigned before show().
                SettingsActivity.this.dialog.dismiss();
            }
        });
        dialog = alertDialogBuilder.create();
        dialog.show();
    }
    
    public void showRenewDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.RenewTitle);
        // Works like the first-week-day dialog, but stores renewnotify and shows no restart
        // message.
        alertDialogBuilder.setSingleChoiceItems(R.array.RenewLabels, renewNotify, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                renewNotify = which;
                prefs.edit().putString("renewnotify", String.valueOf(renewNotify)).apply(); 
                loadSettings();
                SettingsActivity.this.dialog.dismiss();
            }
        });
        dialog = alertDialogBuilder.create();
        dialog.show();
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Rows are told apart by their view tag strings; a tag that matches none of these does
            // nothing.
            if (v.getTag().equals("RingtoneLayout"))
                showRingtonePicker();
            if (v.getTag().equals("WeekDayLayout"))
                showFirstWeekDayDialog();
            if (v.getTag().equals("RenewNotifyLayout"))
                showRenewDialog();
            if (v.getTag().equals("DefaultTimeLayout"))
                showTimePicker();
        }
    };    
    
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Highlights the row while it is pressed.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.CellSelectedBg));
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // setBackground can replace the view's padding with the drawable's own, so the
                // padding is saved first and restored afterwards.
                int left = v.getPaddingLeft(), top = v.getPaddingTop();
                int right = v.getPaddingRight(), bottom = v.getPaddingBottom();                
                v.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.divider));
                v.setPadding(left, top, right, bottom);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };    
    
    public void loadSettings()
    {
        // Falls back to the system default notification sound when nothing is stored.
        ringtoneString = prefs.getString("ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        String ringTitle = "unknown";
        if (ringtoneString != null)
        {
            // If the ringtone cannot be resolved or titled, the exception is swallowed and the
            // label keeps "unknown".
            try
            {
                Uri ringtoneUri = Uri.parse(ringtoneString);
                Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);                
                ringTitle = ringtone.getTitle(this);
            }
            catch (Exception e) {}
            
            ringtoneValue.setText(ringTitle);
        }        
        
        // Both defaults give index 1; the parsed value indexes the label array directly, so stored
        // values must stay within that array's bounds.
        firstWeekDay = Integer.parseInt(prefs.getString("firstweekday", "1"));
        String[] weekDayLabels = getResources().getStringArray(R.array.FirstWeekDay);
        weekDayValue.setText(weekDayLabels[firstWeekDay]);
        
        renewNotify = Integer.parseInt(prefs.getString("renewnotify", "1"));
        String[] renewLabels = getResources().getStringArray(R.array.RenewLabels);
        renewValue.setText(renewLabels[renewNotify]);
        
        // The default time is 9:00 when nothing is stored.
        String hhDefault = prefs.getString("hhDefault", "9");
        String mmDefault = prefs.getString("mmDefault", "0");
        defaultHour = Integer.parseInt(hhDefault);
        defaultMinute = Integer.parseInt(mmDefault);
        defaultTimeValue.setText(MyApp.formatTime(defaultHour,  defaultMinute, this));
        
        String sAlarm = prefs.getString("prefAlarm", "1");
        String sInsistent = prefs.getString("prefInsistent", "0");
        String sVibration = prefs.getString("prefVibration", "1");
        // These fields are assigned before any setChecked call, so a listener fired by setChecked
        // during this reload writes back the same values it just read.
        alarm = Integer.parseInt(sAlarm);
        insistent = Integer.parseInt(sInsistent);
        vibration = Integer.parseInt(sVibration);
        
        // setChecked only notifies listeners when the state actually changes, so the reload
        // triggered from a switch listener does not loop.
        if (alarm == 1)
            alarmSwitch.setChecked(true);
            else
                alarmSwitch.setChecked(false);
        if (insistent == 1)
            insistentSwitch.setChecked(true);
            else
                insistentSwitch.setChecked(false);
        if (vibration == 1)
            vibrationSwitch.setChecked(true);
            else
                vibrationSwitch.setChecked(false);                
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {        
        // A cancelled picker changes nothing.
        if (resultCode == RESULT_OK)
            switch (requestCode)
            {
                // Request code 1 only reloads the settings.
                case 1:
                    loadSettings();
                break;                    

                case 5:
                    // A null picked URI falls back to the default notification URI, so the stored
                    // value is never left empty.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null)
                    {
                        ringtoneString = uri.toString();
                        prefs.edit().putString("ringtone", ringtoneString).apply();
                    }
                    else
                    {
                        ringtoneString = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                        prefs.edit().putString("ringtone", ringtoneString).apply();
                    }   
                    
                    loadSettings();
                break;                    
            }
    }
    
    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_settings);
        
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setSubtitle(R.string.action_main_settings);    
        
        // Must be set before the loadSettings call at the end of this method.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);        
        lockValue = (TextView) findViewById(R.id.tLockValue);        
        ringtoneValue = (TextView) findViewById(R.id.tRingtoneValue);
        weekDayValue = (TextView) findViewById(R.id.tWeekDayValue);
        renewValue = (TextView) findViewById(R.id.tRenewValue);
        defaultTimeValue = (TextView) findViewById(R.id.tDefaultTimeValue);
        alarmSwitch = (Switch) findViewById(R.id.swAlarm);
        insistentSwitch = (Switch) findViewById(R.id.swInsistent);
        vibrationSwitch = (Switch) findViewById(R.id.swVibration);

        lockLayout = (RelativeLayout) findViewById(R.id.LockLayout);
        ringtoneLayout = (RelativeLayout) findViewById(R.id.RingtoneLayout);
        weekDayLayout = (RelativeLayout) findViewById(R.id.WeekDayLayout);
        renewNotifyLayout = (RelativeLayout) findViewById(R.id.RenewNotifyLayout);
        defaultTimeLayout = (RelativeLayout) findViewById(R.id.DefaultTimeLayout);
        
        // Each row gets the shared click listener for its action and the touch listener for press
        // feedback.
        lockLayout.setOnClickListener(clickListener);
        lockLayout.setOnTouchListener(touchListener);
        ringtoneLayout.setOnClickListener(clickListener);
        ringtoneLayout.setOnTouchListener(touchListener);
        weekDayLayout.setOnClickListener(clickListener);
        weekDayLayout.setOnTouchListener(touchListener);
        renewNotifyLayout.setOnClickListener(clickListener);
        renewNotifyLayout.setOnTouchListener(touchListener);
        defaultTimeLayout.setOnClickListener(clickListener);
        defaultTimeLayout.setOnTouchListener(touchListener);

        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    alarm = 1;
                    else
                        alarm = 0;
                // Both alarm and insistent are saved here, with insistent keeping its current
                // field value.
                prefs.edit().putString("prefAlarm", String.valueOf(alarm)).apply();                    
                prefs.edit().putString("prefInsistent", String.valueOf(insistent)).apply();                   
                loadSettings();                
            }
        });
        
        insistentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    insistent = 1;
                    else
                        insistent = 0;
                // Same paired save as the alarm switch, here with the new insistent value.
                prefs.edit().putString("prefAlarm", String.valueOf(alarm)).apply();                    
                prefs.edit().putString("prefInsistent", String.valueOf(insistent)).apply();                   
                loadSettings();                
            }
        });

        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    vibration = 1;
                    else
                        vibration = 0;
                // Vibration is stored on its own.
                prefs.edit().putString("prefVibration", String.valueOf(vibration)).apply();
                loadSettings();                
            }
        });
        
        // Fills the fields and widgets from stored values; it runs after the switch listeners are
        // attached, so any switch whose state changes here fires its listener.
        loadSettings();
     }
}
