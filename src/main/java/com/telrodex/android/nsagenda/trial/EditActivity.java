/*
 * Lets the user create or edit one agenda reminder. onCreate reads day, month and year extras and
 * an optional parcelable reminder, then fills plain fields (date parts, option indices, 0/1 flags
 * and action strings) either from that reminder or from shared-preference defaults. The pickers
 * and dialogs write back into those fields and then call refreshViews, which rebuilds the start
 * and end calendars and redraws labels, row visibility, switches and toggles from them. save
 * copies the fields into the reminder, validates them and returns it in a result intent.
 * confirmDelete removes the stored reminder and its alarm records from the local SQLite database
 * and cancels its scheduled alarm, while contact, e-mail and attachment choices return through
 * onActivityResult under request codes 1, 2 and 12.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Started for a result; the only place that sets RESULT_OK is save, so leaving through cancel or
 * confirmDelete gives the caller RESULT_CANCELED with no data.
 */
public class EditActivity extends AppCompatActivity
{

    // Represents the current activity
    public static Activity currentActivity;

    // contains the selected reminder values
    public Reminder reminder;

    // Shared preferences for default values
    SharedPreferences preferences;

    // Toolbar view
    Toolbar toolbar;

    // Button to save the reminder
    TextView saveButton;

    // Button to remove the reminder
    ImageView removeButton;

    // Button to cancel action and discard changes
    ImageView cancelButton;

    // General purpose dialog
    AlertDialog dialog;

    // --------- Layouts for user input actions -------------

    RelativeLayout timeLayout;
    /**
     * Tappable form rows; onCreate looks each up by id and attaches the shared click and touch
     * listeners, so every one of them must carry a tag that clickListener recognises.
     */
    RelativeLayout dateLayout;
    RelativeLayout prealarmLayout;
    RelativeLayout priorityLayout, colorLayout;
    RelativeLayout repeatingLayout, repeatingTimesLayout, repeatDateToLayout;
    /**
     * refreshViews looks up its own local copies of the contact, subject and attachment rows by id
     * rather than using these fields.
     */
    RelativeLayout actionLayout, actionContactLayout, actionSubjectLayout, actionAttachmentLayout;

    // -------- Initial date to fill
    public int initialDay, initialMonth, initialYear;
    /**
     * Rebuilt from the start fields on each refreshViews call with seconds and milliseconds
     * zeroed; save takes the reminder's date from its milliseconds, so a field change reaches the
     * saved date only after a refresh.
     */
    Calendar startCalendar;
    /**
     * startMonth is zero-based as in Calendar (January is 0); startWeekDay is the Calendar
     * DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, and is derived in refreshViews
     * rather than set by any picker.
     */
    int startDay, startMonth, startYear, startHour, startMinute, startWeekDay;
    /**
     * prealarmIndex, priority and color are positions in the PrealarmLabels, PriorityLabels and
     * Colors arrays, which refreshViews indexes directly, so they must stay in range; the three
     * enabled values are 0 or 1 and mirror the switches.
     */
    int prealarmIndex, alarmEnabled, insistentEnabled, vibrationEnabled, priority, color;
    /**
     * repeatType is the position in RepeatingLabels, 0 once to 5 yearly as labelled in
     * refreshViews; repeatTimes is an index into weekLabels, whose length depends on repeatType.
     */
    int repeatType, repeatTimes;
    /**
     * status and the extra values are not edited on this screen; onCreate copies them from an
     * existing reminder or zeroes them, and save writes them back unchanged.
     */
    int status,  extraInt1, extraInt2, extraInt3;
    /**
     * One flag per week day, 1 when selected and 0 otherwise; the toggles write them,
     * resetWeekDayFlags clears them, and save requires their sum to be non-zero for weekly
     * repeats.
     */
    int mondayFlag, tuesdayFlag, wednesdayFlag, thursdayFlag, fridayFlag, saturdayFlag, sundayFlag;
    String extraString1, extraString2, extraString3;
    long extraLong1, extraLong2;
    /**
     * Built in refreshViews from the end fields including endSecond; its milliseconds become the
     * reminder's dateTo, which save requires to be no earlier than the start.
     */
    Calendar endCalendar;
    /**
     * End of the repeat range; new reminders default to ten years after the start at 23:59:59,
     * while existing ones take all six parts from dateTo.
     */
    int endDay, endMonth, endYear, endHour, endMinute, endSecond, endWeekDay;
    /**
     * Position in ActionLabels: 0 nothing, 1 phone call, 2 SMS, 3 e-mail, 4 HTML e-mail, as
     * labelled in refreshViews and used by save and the action icon.
     */
    int actionType;
    /**
     * refreshViews and save call equals and isEmpty on these, so they must not be null; new
     * reminders and clearActionValues set them to empty strings. actionAttachment holds a path,
     * not a full URI.
     */
    String actionContact, actionSubject, actionAttachment;
    /**
     * Carried unchanged from the loaded reminder to save; new reminders start with empty strings.
     */
    String image, ringtone;

    // ----------- Main Activity Labels --------------------

    TextView timeText, dateText;
    /**
     * Holds the reminder text; save substitutes the lbEmptyMsg string when it is exactly empty.
     */
    EditText messageText;
    TextView prealarmText, priorityText, colorText;
    TextView repeatingText, repeatingTimesText, endDateText;
    TextView actionText, actionContactText, actionSubjectText, actionAttachmentText;
    /**
     * Holds the action message body; it is read directly at save time, at refresh time and when
     * the action icon fires, so no separate field mirrors it.
     */
    EditText actionMessageField;
    /**
     * Written by refreshViews from the int flags; CompoundButton notifies its listener only when
     * the checked state actually changes, so those writes do not loop back through the listeners
     * set in onCreate.
     */
    Switch alarmSwitch, insistentSwitch, vibrationSwitch;
    ToggleButton mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle, fridayToggle;
    ToggleButton saturdayToggle, sundayToggle;
    /**
     * Shortcut that performs the chosen action at once; refreshViews shows it only when the values
     * that action needs are filled.
     */
    ImageView actionIcon;
    /**
     * Entries of the repeat-count dialog and label, rebuilt by buildRepeatingTimesLabels; its
     * length is 1, 4 or 30 depending on repeatType.
     */
    CharSequence[] weekLabels;

    // --------- Dialog Selection Labels ---------
    AlertDialog contactDialog;
    /**
     * The activity owns this cursor: the previous one is closed before each new query, after a
     * number is picked and again in finish.
     */
    Cursor callLogCursor;
    /**
     * Binds cached name and number of each call log row into calllogs_row; the query projects _ID
     * because a cursor adapter needs an _id column.
     */
    SimpleCursorAdapter callLogAdapter;


    // ------- Listeners to respond on user actions -------

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Highlights a row with CellSelectedBg while pressed and restores the divider drawable
        // when the finger lifts.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // When the button is pressed, then a cell background color is changed
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Change the button background color
                v.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.CellSelectedBg));
            }

            // ACTION_CANCEL is handled too, so a scroll that takes over the gesture still restores
            // the normal background instead of leaving the row highlighted.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Keep the padding, setting the background resets it
                int paddingLeft = v.getPaddingLeft();
                int paddingTop = v.getPaddingTop();
                int paddingRight = v.getPaddingRight();
                int paddingBottom = v.getPaddingBottom();


                v.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.divider));


                // Padding is reapplied after setBackground, so the row's content keeps its inset.
                v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            // Returning false leaves the event unconsumed, so the view still performs its click
            // and clickListener runs.
            return false;
        }
    };


    // -------------- Listeners for dialogs -------------------

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches on the tapped row's tag string; a view reaching here without a tag would
        // throw on getTag().equals. Each branch is an independent if, so only tag uniqueness keeps
        // one tap to one dialog.
        @Override
        public void onClick(View v) {

            // -------- Time
            if (v.getTag().equals("TimeLayout"))
            {
                // Show Time Picker dialog
                showTimePicker();
            }

            // ------- Date
            if (v.getTag().equals("DateLayout"))
            {
                showDatePicker();
            }


            // ------- Pre-alarm
            if (v.getTag().equals("PrealarmLayout"))
            {
                showPrealarmDialog();
            }

            // ------- priority dialog
            if (v.getTag().equals("PriorityLayout"))
            {
                showPriorityDialog();
            }

            // ------- color dialog
            if (v.getTag().equals("ColorLayout"))
            {
                showColorDialog();
            }

            // ------ Repeating dialog
            if (v.getTag().equals("RepeatingLayout"))
            {
                showRepeatingDialog();
            }

            // ---------- Repeating times dialog
            if (v.getTag().equals("RepeatingTimesLayout"))
            {
                showRepeatingTimesDialog();
            }

            // ---------- Repeat Date picker
            if (v.getTag().equals("RepDateToLayout"))
            {
                showEndDatePicker();
            }

            // ---------- Action dialog
            if (v.getTag().equals("ActionLayout"))
            {
                showActionDialog();
            }

            // ---------- Action Contact dialog
            if (v.getTag().equals("ActionContactLayout"))
            {
                showActionContactDialog();
            }

            // ---------- Action Subject dialog
            if (v.getTag().equals("ActionSubjectLayout"))
            {
                showActionSubjectDialog();
            }

            // --------- Action Attachment dialog
            if (v.getTag().equals("ActionAttachmentLayout"))
            {
                showAttachmentDialog();
            }
        }
    };

    // -------- Method called to save the reminder data
    public void save()
    {
        // Error flag
        Boolean errorFlag = false;
        // Checks record into errorFlag and errorMessage instead of returning early, so the
        // reminder is filled before any check and, when several fail, only the last failing
        // check's message is shown. Example: action 3 with empty contact, subject and message sets
        // the e-mail address error, then the subject error, then the message error, and only the
        // message error is displayed.
        int errorMessage = 0;

        // Create a bundle to put the reminder parameters
        Intent i = new Intent();
        // The result is a Bundle stored under values that holds the reminder parcel under
        // reminder; this nesting differs from the incoming extras, where values is the parcelable
        // itself.
        Bundle b = new Bundle();

        // Initialize reminder id
        if (reminder.reminderId == null) reminder.reminderId = (long) 0;

        // Set the reminder values
        reminder.date = startCalendar.getTimeInMillis();
        // The date is the start calendar's millisecond value, so it reflects the most recent
        // refreshViews; hour and minute are stored alongside it.
        reminder.hour = startHour;
        reminder.minute = startMinute;

        // Check for empty message
        if (messageText.getText().toString().equals(""))
        {
            // Only an exactly empty message gets the placeholder; a message made of spaces is kept
            // as typed.
            reminder.message = getResources().getString(R.string.lbEmptyMsg);

        } else
        {
            reminder.message = messageText.getText().toString();
        }

        // Reminder values
        reminder.color = color;
        reminder.preAlarm = prealarmIndex;
        reminder.priority = priority;
        reminder.repeatType = repeatType;
        reminder.repeatTimes = repeatTimes;
        reminder.repeatMonday = mondayFlag;
        reminder.repeatTuesday = tuesdayFlag;
        reminder.repeatWednesday = wednesdayFlag;
        reminder.repeatThursday = thursdayFlag;
        reminder.repeatFriday = fridayFlag;
        reminder.repeatSaturday = saturdayFlag;
        reminder.repeatSunday = sundayFlag;
        // dateTo is taken the same way from endCalendar, also rebuilt by refreshViews.
        reminder.dateTo = endCalendar.getTimeInMillis();
        reminder.action = actionType;
        reminder.actionContact = actionContact;
        reminder.actionSubject = actionSubject;
        // Read straight from the EditText, so text typed without any later refresh is still saved.
        reminder.actionMessage = actionMessageField.getText().toString();
        reminder.actionAttachment = actionAttachment;

        reminder.alarm = alarmEnabled;
        reminder.insistent = insistentEnabled;
        reminder.vibration = vibrationEnabled;

        // Other parameters
        reminder.image = image;
        reminder.ringtone = ringtone;

        // Extras
        reminder.status = status;
        reminder.extraInt1 = extraInt1;
        reminder.extraInt2 = extraInt2;
        reminder.extraInt3 = extraInt3;
        reminder.extraString1 = extraString1;
        reminder.extraString2 = extraString2;
        reminder.extraString3 = extraString3;
        reminder.extraLong1 = extraLong1;
        reminder.extraLong2 = extraLong2;

        // Todays date
        Calendar todayCalendar = Calendar.getInstance();
        Date currentDate = new Date();
        todayCalendar.setTime(currentDate);

        // Weekly reminders must contain at least one week day checked
        if (repeatType == 2)
        {
            // The seven 0/1 flags are summed; a total of 0 means no day is checked for a weekly
            // repeat.
            int dayFlags = mondayFlag + tuesdayFlag + wednesdayFlag + thursdayFlag;
            dayFlags = dayFlags + fridayFlag + saturdayFlag + sundayFlag;

            if (dayFlags == 0)
            {
                errorFlag = true;
                errorMessage = R.string.msgWeekDayError;
            }


        }

        // Don't permit reminders with start date bigger than end date
        if (reminder.date > reminder.dateTo)
        {
            // Applies whatever the repeat type, including one-time reminders whose end row is
            // hidden; the default end ten years after the start keeps a new reminder clear of it
            // unless the start is moved past that.
            errorFlag = true;
            errorMessage = R.string.msgDateError;
        }

        // Reminders with contact action cannot have empty numbers
        if (reminder.actionContact.isEmpty() && reminder.action > 0)
        {
            // Any action above 0 needs a contact; actions 3 and 4 get the e-mail address message,
            // actions 1 and 2 the phone number message.
            errorFlag = true;
            if (reminder.action == 3 || reminder.action == 4) errorMessage = R.string.msgActionEmailError;
            else errorMessage = R.string.msgActionNumberError;
        }

        // Reminders with email action cannot have empty subject
        if (reminder.actionSubject.isEmpty() && (reminder.action == 3 || reminder.action == 4))
        {
            // Only the two e-mail actions require a subject.
            errorFlag = true;
            errorMessage = R.string.msgActionSubjectError;
        }

        // Reminders with message action cannot have empty message
        if (reminder.actionMessage.isEmpty() && reminder.action > 1)
        {
            // action > 1 covers SMS and both e-mail kinds; a phone call needs no message.
            errorFlag = true;
            errorMessage = R.string.msgActionMessageError;
        }

        // ------ Verify if there were any errors
        if (errorFlag)
        {
            // Show error message
            MyApp.showToast(this, errorMessage, Toast.LENGTH_LONG);

        } else
        {
            // Package the reminder data and send back to main activity
            b.putParcelable("reminder", reminder);
            // The only path that sets a result; the overridden finish then dismisses any open
            // dialogs and closes the call log cursor.
            i.putExtra("values", b);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    // ---------- Method to delete the reminder
    public void confirmDelete()
    {
        // Nothing is removed until the user confirms; the remove button that leads here is visible
        // only when onCreate received an existing reminder with its stored id.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setTitle(R.string.DeleteReminderTitle);
        adb.setIconAttribute(android.R.attr.alertDialogIcon);

        adb.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Open database connection
                SQLiteDatabase db = openOrCreateDatabase("dbAgenda", Context.MODE_PRIVATE, null);

                // Entry id to delete
                Long reminderId = reminder.reminderId;

                // Select the reminder to delete
                String whereValues = Reminder.ReminderColumns.columnId + "=" + reminderId;

                // Delete reminder
                db.delete(Reminder.ReminderColumns.tableName, whereValues, null);

                // Delete alarms linked to the reminder
                String whereAlarmValues = AlarmRecord.AlarmTable.reminderIdColumn + "=" + reminderId;
                // The reminder row and every alarm record whose reminder id column equals the id
                // are deleted while the same database connection is open.
                db.delete(AlarmRecord.AlarmTable.tableName, whereAlarmValues, null);

                // Close database connection
                db.close();

                // Checks if there is an alarm scheduled and cancels it
                AgendaScheduler scheduler = new AgendaScheduler(getBaseContext());
                // After the rows are gone, any pending alarm for this reminder is cancelled
                // through AgendaScheduler using the id's int value; finish follows without
                // setResult, so the caller receives RESULT_CANCELED with no data.
                scheduler.cancelReminder(reminder.reminderId.intValue());

                // Shows confirmation message
                MyApp.showToast(EditActivity.this, R.string.msgDeleted, Toast.LENGTH_LONG);

                // Finish activity
                finish();
            }
        });

        adb.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {

            // Declining does nothing beyond closing the dialog.
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        // Kept in the shared dialog field so finish can dismiss it if the activity closes while it
        // is open.
        dialog = adb.create();
        dialog.show();
    }

    // ----------- Method to discard changes and return to previous activity
    public void cancel()
    {
        // Leaves without setResult, so edited values are dropped and the caller gets
        // RESULT_CANCELED.
        finish();
    }


    // Start File Picker
    public void startFilePicker(String filter, int requestId)
    {

        // Create an Intent with action as ACTION_GET_CONTENT
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // Sets the accepted mime type
        intent.setType(filter);

        // CATEGORY_OPENABLE restricts the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // ----------------------------------- Additionally add Samsung file Manager --------------------------
        Intent samsungManager = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        // A second, device-specific pick action that takes its MIME filter through a CONTENT_TYPE
        // extra rather than setType.
        samsungManager.putExtra("CONTENT_TYPE", filter);
        samsungManager.addCategory(Intent.CATEGORY_DEFAULT);

        String title = getResources().getString(R.string.ActionSelectAttachmentTitle);

        // Create a chooser from the main  Intent
        Intent chooser;

        // resolveActivity returns null when no installed app handles that action, so the combined
        // chooser is built only where it can start.
        if (getPackageManager().resolveActivity(samsungManager, 0) != null) {
            // it is device with Samsung file manager
            chooser = Intent.createChooser(samsungManager, title);
            // EXTRA_INITIAL_INTENTS adds the standard ACTION_GET_CONTENT picker to the same
            // chooser, so the user can pick either source.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
        }
        else {
            // Without the device-specific handler, only the standard picker is offered.
            chooser = Intent.createChooser(intent, title);
        }

        // Try to invoke the intent.
        try {
            // requestId returns with the result in onActivityResult; the attachment flow passes
            // 12.
            startActivityForResult(chooser, requestId);
        } catch (ActivityNotFoundException e) {
            // No activity can handle the intent
            Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    // ---------- Method to finish activity
    @Override
    public void finish()
    {
        // Dismiss the dialog
        if (dialog != null && dialog.isShowing())
        {
            // Dismissing dialogs before the activity goes avoids leaking their windows; dialog is
            // reused by every selection dialog, so only the most recent one is tracked here.
            dialog.dismiss();
        }

        // Dismiss contact selection dialog
        if (contactDialog != null && contactDialog.isShowing())
        {
            // contactDialog likewise holds only the latest of the call log, manual number, manual
            // e-mail and subject dialogs.
            contactDialog.dismiss();
        }

        // Close call log cursor
        if (callLogCursor != null) callLogCursor.close();

        // Finish activity
        super.finish();
    }

    // --------- Method to pick a time for the reminder
    public void showTimePicker()
    {
        // Show a time picker dialog
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            // hourOfDay is 0 to 23 whatever the display mode, matching the HOUR_OF_DAY field that
            // refreshViews sets from startHour.
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                // Set the selected values
                startHour = hourOfDay;
                startMinute = minute;

                // Refresh the time labels
                refreshViews();

            }
            // Show a 24 hour time picker if device was set into 24 hours mode
        }, startHour, startMinute, DateFormat.is24HourFormat(getBaseContext()));

        // Show the time picker
        tpd.show();
    }

    // ---------- Method to pick the starting date of the reminder
    public void showDatePicker()
    {
        // Show date picker dialog
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            // monthOfYear arrives zero-based like startMonth, so it is stored unchanged.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Set the selected values
                startYear = year;
                startMonth = monthOfYear;
                // The first refresh recomputes startWeekDay for the new date; only then can
                // resetWeekDayFlags, for repeat type 4, preselect the new week day and reset
                // repeatTimes, and the second refresh shows that and rebuilds the count labels
                // with the new day name. Weekly repeats keep their chosen days.
                startDay = dayOfMonth;

                // refresh labels
                refreshViews();

                // Week day based repeating reminders
                if (repeatType == 4)
                {
                    // Reset week day flags
                    resetWeekDayFlags();

                    // refresh labels
                    refreshViews();
                }
            }
        }, startYear, startMonth, startDay);

        dpd.show();
    }

    // Method to select the ending date for the reminder repeating time
    public void showEndDatePicker()
    {

        // Show date picker dialog
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            // Only the end day, month and year change; endHour, endMinute and endSecond keep their
            // values, 23:59:59 for a new reminder, so the range still ends late that day.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Set the selected values
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;

                // refresh labels
                refreshViews();
            }
        }, endYear, endMonth, endDay);

        dpd.show();
    }

    // ------------------- Pre-alarm dialog ---------------------------------

    // Show prealarm dialog
    public void showPrealarmDialog()
    {
        // Builds a selection dialog using a radio button list
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Sets the label on the dialog
        adb.setTitle(R.string.PrealarmTitle);

        // Set the label items to show
        adb.setSingleChoiceItems(R.array.PrealarmLabels, prealarmIndex, new DialogInterface.OnClickListener() {
                    // When MyApp.isSignatureValid returns false, the limited-version dialog is
                    // shown, prealarmIndex is left unchanged and the list stays open; otherwise
                    // the chosen index is stored and the list closed.
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (!MyApp.isSignatureValid(EditActivity.this))
                        {
                            MyApp.showLimitedVersionDialog(EditActivity.this);

                        }else {

                            // Set the selected values
                            prealarmIndex = item;

                            // Refresh the time labels
                            refreshViews();

                            // Dismiss the dialog
                            EditActivity.this.dialog.dismiss();

                        }
                    }
                }
        );

        // Shows the dialog
        dialog = adb.create();
        // Replacing the dialog field also drops the reference to whatever dialog it held before.
        dialog.show();
    }

    // --------------- Priority dialog ----------------------

    // Show priority dialog
    public void showPriorityDialog()
    {
        // Builds a selection dialog using a radio button list
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Set the dialog title
        adb.setTitle(R.string.PriorityTitle);

        // Set the label items to show
        adb.setSingleChoiceItems(R.array.PriorityLabels, priority,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Set the selected values
                        priority = item;

                        // Refresh the time labels
                        refreshViews();

                        // Dismiss the dialog
                        EditActivity.this.dialog.dismiss();
                    }
                });

        // Shows the dialog
        dialog = adb.create();
        dialog.show();
    }

    // ------------------- Color dialog ---------------------------------

    // Show color dialog
    public void showColorDialog()
    {
        // Builds a selection dialog using a radio button list
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Sets the label on the dialog
        adb.setTitle(R.string.ColorTitle);

        // Set the label items to show
        ArrayList<String> values = new ArrayList<String>();
        // The list position chosen becomes the color index that refreshViews passes to
        // MyApp.getColorByIndex.
        Collections.addAll(values, getResources().getStringArray(R.array.Colors));

        // The adapter receives the current index as well as the checked position given to
        // setSingleChoiceItems.
        ColorListAdapter adapter = new ColorListAdapter(this, values, color);
        adb.setSingleChoiceItems(adapter, color, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // Gated by the same signature check as pre-alarm; a refused choice leaves
                        // color unchanged.
                        if (!MyApp.isSignatureValid(EditActivity.this))
                        {
                            MyApp.showLimitedVersionDialog(EditActivity.this);

                        }else {

                            // Set the selected values
                            color = item;
                            // Refresh the color labels
                            refreshViews();
                            // Dismiss the dialog
                            EditActivity.this.dialog.dismiss();
                        }

                    }
                }
        );

        // Shows the dialog
        dialog = adb.create();
        dialog.show();
    }


    // ------------------ Repeating dialog ---------------------------------------
    // Show repeating dialog
    public void showRepeatingDialog() {

        // Builds a selection dialog using a radio button list
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Sets the label on the dialog
        adb.setTitle(R.string.RepeatingTitle);

        // Set the label items to show
        adb.setSingleChoiceItems(R.array.RepeatingLabels, repeatType,
                new DialogInterface.OnClickListener() {

                    // No signature check here; picking any repeat type, even the current one,
                    // resets the week-day flags and repeatTimes through resetWeekDayFlags.
                    public void onClick(DialogInterface dialog, int item) {

                        // Set the selected values
                        repeatType = item;
                        // Initialize day flags
                        resetWeekDayFlags();

                        // Refresh the time and date labels
                        refreshViews();

                        // Dismiss the dialog
                        EditActivity.this.dialog.dismiss();

                        // Scroll down to new elements
                        final ScrollView scrollView = (ScrollView) findViewById(R.id.svEdit);
                        // post runs the scroll after the pending layout pass, so fullScroll sees
                        // the rows that refreshViews has just made visible.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });

        // Shows the dialog
        dialog = adb.create();
        dialog.show();
    }

    // ----------- Repeating times dialog --------------------------------------------

    // Show repeating times dialog
    public void showRepeatingTimesDialog() {

        // Builds a selection dialog using a radio button list
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Sets the label on the dialog
        adb.setTitle(R.string.RepeatingTitle);

        // Create the repeating times labels
        buildRepeatingTimesLabels();

        // Set the labels to show
        adb.setSingleChoiceItems(weekLabels, repeatTimes,
                new DialogInterface.OnClickListener() {
                    // Gated by the signature check like pre-alarm; repeatTimes stores the list
                    // position, and for counted types the label at position n reads n + 1.
                    public void onClick(DialogInterface dialog, int item) {

                        if (!MyApp.isSignatureValid(EditActivity.this))
                        {
                            MyApp.showLimitedVersionDialog(EditActivity.this);

                        }else {

                            // Set the selected values
                            repeatTimes = item;

                            // Refresh the time and date labels
                            refreshViews();

                            // Dismiss the dialog
                            EditActivity.this.dialog.dismiss();
                        }

                    }
                });

        // Shows the dialog
        dialog = adb.create();
        dialog.show();
    }

    // ------------------ Action dialog ---------------------------------------
    // Show action dialog
    public void showActionDialog() {

        // Builds a selection dialog using a radio button list
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Sets the label on the dialog
        adb.setTitle(R.string.ActionTitle);

        // Set the label items to show
        adb.setSingleChoiceItems(R.array.ActionLabels, actionType,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        // Set the selected values
                        actionType = item;
                        // Clear action contact
                        clearActionValues();
                        // Refresh the time and date labels
                        refreshViews();

                        // Dismiss the dialog
                        EditActivity.this.dialog.dismiss();

                        // Scroll down to new elements
                        final ScrollView scrollView = (ScrollView) findViewById(R.id.svEdit);
                        // Scrolls to the bottom after layout, where the action detail rows just
                        // shown appear.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });

        // Shows the dialog
        dialog = adb.create();
        dialog.show();
    }

    // Show action contact dialog
    public void showActionContactDialog()
    {
        // If selected type is "Phone Call" or "Sms"
        if (actionType == 1 || actionType == 2)
        {
            // Builds a selection dialog using a radio button list
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            // Sets the label on the dialog
            adb.setTitle(R.string.ActionContactTitle);

            // Set the label items to show
            adb.setSingleChoiceItems(R.array.ActionNumberTypes, -1,
                    new DialogInterface.OnClickListener() {

                        // Three sources for a phone number: position 0 launches the contacts
                        // picker under request code 1, position 1 lists the call log, position 2
                        // opens a text entry. For action 0 neither branch of this method runs and
                        // nothing is shown.
                        public void onClick(DialogInterface dialog, int item) {

                            // Choose a contact
                            switch (item) {
                                case 0:
                                    // From contact
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    // Asking for the Phone item type makes the picker return a
                                    // phone data row, whose URI onActivityResult queries for the
                                    // number.
                                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                                    // start activity for result gets the code 1
                                    startActivityForResult(intent, 1);

                                    break;

                                case 1:
                                    // From call log
                                    Intent contactIntent = new Intent();
                                    // This Intent only carries the call log URI into the query
                                    // below; it is never started.
                                    contactIntent.setData(CallLog.Calls.CONTENT_URI);

                                    // Add the WHERE condition
                                    if (callLogCursor != null) callLogCursor.close();
                                    // Only rows whose number is longer than two characters are
                                    // listed, newest call first; any earlier cursor is closed
                                    // first so reopening the chooser does not leave one open.
                                    callLogCursor = getContentResolver().query(contactIntent.getData(), new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                                                    CallLog.Calls.CACHED_NAME}, "length(" + CallLog.Calls.NUMBER + ") > 2", null,
                                            CallLog.Calls.DATE + " DESC");

                                    // Create the simpleCursorAdapter object
                                    callLogAdapter = new SimpleCursorAdapter(EditActivity.this, R.layout.calllogs_row, callLogCursor, new String[]{CallLog.Calls.CACHED_NAME,
                                            CallLog.Calls.NUMBER},
                                            new int[]{android.R.id.text1, android.R.id.text2},
                                            Adapter.NO_SELECTION);

                                    // A builder that configures and creates the dialog
                                    AlertDialog.Builder contactDialogBuilder = new AlertDialog.Builder(
                                            EditActivity.this); // Current activity
                                    contactDialogBuilder
                                            .setTitle(R.string.ActionSelectNumberTitle);

                                    // setAdapter, created earlier
                                    contactDialogBuilder.setAdapter(callLogAdapter, new DialogInterface.OnClickListener() {

                                        // Listener called when a list item is selected
                                        public void onClick(DialogInterface callerDialog,
                                                            int which) {

                                            // Move the cursor to the selected item and read its number
                                            callLogCursor.moveToPosition(which);
                                            // The adapter position equals the cursor row, so
                                            // moveToPosition(which) lands on the chosen entry; the
                                            // cursor is closed right after, and each opening of
                                            // the chooser builds a fresh cursor and adapter.
                                            actionContact = callLogCursor
                                                    .getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));

                                            // close cursor
                                            callLogCursor.close();

                                            // Refresh labels
                                            refreshViews();
                                        }
                                    });

                                    // Create the final dialog
                                    contactDialog = contactDialogBuilder.create();
                                    // Kept in contactDialog so finish can dismiss it.
                                    contactDialog.show();

                                    break;

                                case 2:
                                    // Manual entry
                                    AlertDialog.Builder numberAlert = new AlertDialog.Builder(EditActivity.this);
                                    numberAlert.setTitle(getResources().getText(R.string.ActionTypeNumberTitle));
                                    final EditText input = new EditText(EditActivity.this);

                                    // Accepts only one single line
                                    input.setSingleLine(true);
                                    // TYPE_CLASS_PHONE brings up the phone keypad, and the single
                                    // line keeps the entry to one number.
                                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                                    input.setPadding(15, 10, 15, 15);
                                    input.setTextSize(30);
                                    numberAlert.setView(input);

                                    // load the existing value
                                    if (!actionContact.equals("")) {
                                        // An existing contact is pre-filled for editing.
                                        input.setText(actionContact);
                                    }

                                    numberAlert.setPositiveButton(R.string.btnOk,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {

                                                    // An empty entry leaves actionContact as it was; a
                                                    // non-empty one replaces it and moves focus to the
                                                    // message field before refreshing.
                                                    Editable value = input.getText();

                                                    // Empty values are ignored
                                                    if (!value.toString().equals("")) {

                                                        // Set the label value
                                                        actionContact = value.toString();

                                                        // Refresh labels
                                                        actionMessageField.requestFocus();
                                                        refreshViews();

                                                    }
                                                }
                                            });

                                    numberAlert.setNegativeButton(R.string.btnCancel,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {

                                                }
                                            });

                                    // The manual entry dialog also goes into contactDialog,
                                    // replacing any call log chooser reference held there.
                                    contactDialog = numberAlert.create();
                                    contactDialog.show();
                                    break;
                                default:
                                    break;
                            }

                            // Dismiss the dialog
                            EditActivity.this.dialog.dismiss();
                        }
                    });

            // Shows the dialog
            dialog = adb.create();
            // The source list is dismissed after any choice, while the picker, call log list or
            // text dialog it opened stays up on its own.
            dialog.show();

        }

        // If selected type is "Email" or "Html Email"
        if (actionType == 3 || actionType == 4) {

            // Builds a selection dialog using a radio button list
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            // Sets the label on the dialog
            adb.setTitle(R.string.ActionContactTitle);

            // Set the label items to show
            adb.setSingleChoiceItems(R.array.ActionEmailTypes, -1,
                    new DialogInterface.OnClickListener() {

                        // Two sources for an e-mail address: position 0 picks from contacts under
                        // request code 2, position 1 opens a text entry.
                        public void onClick(DialogInterface dialog, int item) {

                            switch (item) {
                                case 0:

                                    // email from database
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    // ACTION_PICK with the e-mail directory type returns the URI
                                    // of one e-mail data row, read in onActivityResult.
                                    intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);

                                    // start activity for result gets the code 2
                                    startActivityForResult(intent, 2);
                                    break;

                                case 1:

                                    // Manual entry
                                    AlertDialog.Builder emailAlert = new AlertDialog.Builder(EditActivity.this);
                                    emailAlert.setTitle(getResources().getText(R.string.ActionTypeEmailTitle));
                                    final EditText input = new EditText(EditActivity.this);

                                    // Accepts only one single line
                                    input.setSingleLine(true);
                                    // Plain text input; no address format is checked, only the
                                    // empty check on OK.
                                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                                    input.setPadding(15, 10, 15, 15);
                                    input.setTextSize(15);
                                    emailAlert.setView(input);

                                    // load the existing value
                                    if (!actionContact.equals("")) {
                                        input.setText(actionContact);
                                    }

                                    emailAlert.setPositiveButton(R.string.btnOk,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // As with numbers, an empty entry keeps the previous
                                                    // address.
                                                    Editable value = input.getText();

                                                    // Empty values are ignored
                                                    if (!value.toString().equals("")) {

                                                        // Set the label value
                                                        actionContact = value.toString();

                                                        // Refresh labels
                                                        actionMessageField.requestFocus();
                                                        refreshViews();

                                                    }
                                                }
                                            });

                                    emailAlert.setNegativeButton(R.string.btnCancel,
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            });

                                    contactDialog = emailAlert.create();
                                    contactDialog.show();
                                    break;
                                default:
                                    break;
                            }
                            // Dismiss the dialog
                            EditActivity.this.dialog.dismiss();
                        }
                    });

            // Shows the dialog
            dialog = adb.create();
            // Stored in the shared dialog field, which the listeners above use to dismiss it.
            dialog.show();
        }

    }

    // Show action subject dialog
    public void showActionSubjectDialog() {

        // Create email subject value
        AlertDialog.Builder subjectAlert = new AlertDialog.Builder(this);
        subjectAlert.setTitle(getResources().getText(R.string.ActionSubjectTitle));
        final EditText input = new EditText(this);

        // Accepts only one single line
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setPadding(15, 10, 15, 15);
        input.setTextSize(15);
        subjectAlert.setView(input);

        // load the existing value
        if (!actionSubject.equals("")) {
            input.setText(actionSubject);
        }

        subjectAlert.setPositiveButton(R.string.btnOk,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        // Get the text written in the edit field
                        String value = input.getText().toString();
                        // Unlike the contact dialogs, OK accepts an empty entry here, which clears
                        // actionSubject; save then rejects it for the e-mail actions.
                        actionSubject = value;

                        // Refresh labels
                        actionMessageField.requestFocus();
                        // Focus moves to the message field so the body can be typed next.
                        refreshViews();
                    }
                });

        subjectAlert.setNegativeButton(R.string.btnCancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        // Stored in contactDialog, so finish dismisses it if it is still open.
        contactDialog = subjectAlert.create();
        contactDialog.show();
    }

    // Show action attachment dialog
    public void showAttachmentDialog() {

        // Pick any file
        startFilePicker("*/*", 12);
    }


    // --------------- Refresh the layout views -------------------

    public void refreshViews()
    {
        // Refresh the starting calendar object
        startCalendar = Calendar.getInstance();
        // Labels, visibility and checked states on the form are derived here from the fields, so
        // any field change shows only after this runs. The calendar starts from
        // Calendar.getInstance(), so the result is in the default time zone; zeroing seconds and
        // milliseconds means the same inputs always give the same start millis.
        startCalendar.set(Calendar.DAY_OF_MONTH, startDay);
        startCalendar.set(Calendar.MONTH, startMonth);
        startCalendar.set(Calendar.YEAR, startYear);
        startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
        startCalendar.set(Calendar.MINUTE, startMinute);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // Get the week day
        startWeekDay = startCalendar.get(Calendar.DAY_OF_WEEK);

        // Update time text labels
        timeText.setText(MyApp.formatTime(startHour, startMinute, this));
        // Built from MyApp.getDateName for the week day and month, with day and year between; when
        // MyApp.languageCode is zh the whole text is overwritten by MyApp.formatDateText.
        dateText.setText(MyApp.getDateName(startWeekDay, 3, this) + " - " + startDay + " " + MyApp.getDateName(startMonth, 1, this) + " " + startYear);

        if (MyApp.languageCode.equals("zh"))
        {
            // Chinese format
            dateText.setText(MyApp.formatDateText(2, startDay, startMonth, startYear, startWeekDay, this));
        }

        // ----------- Pre-alarm label

        // Set the screen label
        String[] PrealarmLabels = getResources().getStringArray(R.array.PrealarmLabels);
        // Direct array lookup by stored index; an index outside PrealarmLabels would throw here.
        prealarmText.setText(PrealarmLabels[prealarmIndex]);


        // --------------- priority label
        // Set the screen label
        String[] priorityLabels = getResources().getStringArray(R.array.PriorityLabels);
        // Same lookup for priority, so stored priorities must stay within PriorityLabels.
        priorityText.setText(priorityLabels[priority]);

        // ------------ Color label
        int colorId = MyApp.getColorByIndex(this, color);
        // Text and background get the same color, so the label shows as a solid swatch.
        colorText.setTextColor(colorId);
        colorText.setBackgroundColor(colorId);

        // ------------ Repeating label
        String[] RepeatingLabels = getResources().getStringArray(R.array.RepeatingLabels);
        // repeatType indexes RepeatingLabels and must stay within it.
        repeatingText.setText(RepeatingLabels[repeatType]);

        // Create the repeating times labels
        buildRepeatingTimesLabels();
        // weekLabels is rebuilt first so repeatTimes indexes the array for the current type; for
        // type 0 this reads the single hidden entry.
        repeatingTimesText.setText(weekLabels[repeatTimes]);

        // Set repeating times visibility

        RelativeLayout repeatingTimesLayout;
        // These locals shadow the fields of the same name; the visibility switch below uses only
        // the locals.
        repeatingTimesLayout = (RelativeLayout) findViewById(R.id.RepeatingTimesLayout);
        RelativeLayout weekDaysLayout;
        weekDaysLayout = (RelativeLayout) findViewById(R.id.WeekDaysLayout);
        RelativeLayout repDateToLayout;
        repDateToLayout = (RelativeLayout) findViewById(R.id.RepDateToLayout);

        // Type 0 hides the count, day and end-date rows; every other type shows the count and end
        // date, and only type 2 shows the week-day toggles.
        switch (repeatType) {

            case 0: // Once
                repeatingTimesLayout.setVisibility(View.GONE);
                weekDaysLayout.setVisibility(View.GONE);
                repDateToLayout.setVisibility(View.GONE);
                break;

            case 1: // Daily
                repeatingTimesLayout.setVisibility(View.VISIBLE);
                weekDaysLayout.setVisibility(View.GONE);
                repDateToLayout.setVisibility(View.VISIBLE);
                break;

            case 2: // Weekly
                repeatingTimesLayout.setVisibility(View.VISIBLE);
                weekDaysLayout.setVisibility(View.VISIBLE);
                repDateToLayout.setVisibility(View.VISIBLE);
                break;

            case 3: // Monthly
                repeatingTimesLayout.setVisibility(View.VISIBLE);
                weekDaysLayout.setVisibility(View.GONE);
                repDateToLayout.setVisibility(View.VISIBLE);
                break;

            case 4: // Every week day
                repeatingTimesLayout.setVisibility(View.VISIBLE);
                weekDaysLayout.setVisibility(View.GONE);
                repDateToLayout.setVisibility(View.VISIBLE);
                break;

            case 5: // Yearly
                repeatingTimesLayout.setVisibility(View.VISIBLE);
                weekDaysLayout.setVisibility(View.GONE);
                repDateToLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Set the end date calendar object
        endCalendar = Calendar.getInstance();
        // Seconds come from endSecond, 59 for new reminders, so the range covers the final minute
        // of the end day.
        endCalendar.set(Calendar.DAY_OF_MONTH, endDay);
        endCalendar.set(Calendar.MONTH, endMonth);
        endCalendar.set(Calendar.YEAR, endYear);
        endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
        endCalendar.set(Calendar.MINUTE, endMinute);
        endCalendar.set(Calendar.SECOND, endSecond);

        // The end week day is derived the same way as the start's and used only for the label.
        endWeekDay = endCalendar.get(Calendar.DAY_OF_WEEK);
        endDateText.setText(MyApp.getDateName(endWeekDay, 3, this) + " - " + endDay + " " + MyApp.getDateName(endMonth, 1, this) + " " + endYear);

        if (MyApp.languageCode.equals("zh")) {
            // Chinese format
            endDateText.setText(MyApp.formatDateText(2, endDay, endMonth, endYear, endWeekDay, this));
        }


        // Action label
        String[] ActionLabels = getResources().getStringArray(R.array.ActionLabels);
        // actionType must stay within ActionLabels for this lookup.
        actionText.setText(ActionLabels[actionType]);
        // Empty action strings show the ActionContactEmpty placeholder; subject and attachment
        // rows use the same placeholder.
        if (actionContact.equals("")) {
            actionContactText.setText(getResources().getString(R.string.ActionContactEmpty));
        } else {
            actionContactText.setText(actionContact);
        }

        if (actionSubject.equals("")) {
            actionSubjectText.setText(getResources().getString(R.string.ActionContactEmpty));
        } else {
            actionSubjectText.setText(actionSubject);
        }

        if (actionAttachment.equals("")) {
            actionAttachmentText.setText(getResources().getString(R.string.ActionContactEmpty));
        } else {
            // Only the part after the last slash is shown: /storage/docs/report.pdf displays as
            // report.pdf, and with no slash lastIndexOf gives -1 so the whole string is shown.
            int lastSlash = actionAttachment.lastIndexOf("/");
            String fileOnly = actionAttachment.substring(lastSlash + 1, actionAttachment.length());
            actionAttachmentText.setText(fileOnly);
        }

        // Show/hide action description layouts

        RelativeLayout actionContactLayout = (RelativeLayout) findViewById(R.id.ActionContactLayout);
        RelativeLayout actionSubjectLayout = (RelativeLayout) findViewById(R.id.ActionSubjectLayout);
        RelativeLayout actionMessageLayout = (RelativeLayout) findViewById(R.id.ActionMessageLayout);
        RelativeLayout actionAttachmentLayout = (RelativeLayout) findViewById(R.id.ActionAttachmentLayout);

        // Each action shows just the rows it uses and sets the icon image; the icon becomes
        // visible only when the values save requires for that action are present.
        switch (actionType) {

            case 0: // Nothing
                actionContactLayout.setVisibility(View.GONE);
                actionSubjectLayout.setVisibility(View.GONE);
                actionMessageLayout.setVisibility(View.GONE);
                actionAttachmentLayout.setVisibility(View.GONE);
                actionIcon.setVisibility(View.GONE);
                break;

            case 1: // Phone Call
                actionContactLayout.setVisibility(View.VISIBLE);
                actionSubjectLayout.setVisibility(View.GONE);
                actionMessageLayout.setVisibility(View.GONE);
                actionAttachmentLayout.setVisibility(View.GONE);
                actionIcon.setImageResource(R.drawable.ic_call);
                if (!actionContact.equals("")) actionIcon.setVisibility(View.VISIBLE);
                else actionIcon.setVisibility(View.GONE);
                break;

            case 2: // Sms
                actionContactLayout.setVisibility(View.VISIBLE);
                actionSubjectLayout.setVisibility(View.GONE);
                actionMessageLayout.setVisibility(View.VISIBLE);
                actionAttachmentLayout.setVisibility(View.GONE);
                actionIcon.setImageResource(R.drawable.ic_sms);
                // The message is read at refresh time; no listener in this activity refreshes on
                // typing, so the icon follows the next refresh.
                if (!actionContact.equals("") && !actionMessageField.getText().toString().equals(""))
                    actionIcon.setVisibility(View.VISIBLE);
                else actionIcon.setVisibility(View.GONE);
                break;

            case 3: // Email
                actionContactLayout.setVisibility(View.VISIBLE);
                actionSubjectLayout.setVisibility(View.VISIBLE);
                actionMessageLayout.setVisibility(View.VISIBLE);
                actionAttachmentLayout.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.ic_email);
                // E-mail needs contact, message and subject before the icon shows.
                if (!actionContact.equals("") && !actionMessageField.getText().toString().equals("") && !actionSubject.equals(""))
                    actionIcon.setVisibility(View.VISIBLE);
                else actionIcon.setVisibility(View.GONE);
                break;

            case 4: // Send Html Email
                actionContactLayout.setVisibility(View.VISIBLE);
                actionSubjectLayout.setVisibility(View.VISIBLE);
                actionMessageLayout.setVisibility(View.VISIBLE);
                actionAttachmentLayout.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.ic_email);
                // The HTML variant uses the same rows, icon and conditions as plain e-mail.
                if (!actionContact.equals("") && !actionMessageField.getText().toString().equals("") && !actionSubject.equals(""))
                    actionIcon.setVisibility(View.VISIBLE);
                else actionIcon.setVisibility(View.GONE);
                break;

        }

        // Alarm switch

        if (alarmEnabled == 1) {
            // setChecked notifies listeners only on a change, so mirroring the flag here does not
            // re-enter the switch listener and call this method again.
            alarmSwitch.setChecked(true);
        } else {
            alarmSwitch.setChecked(false);
        }

        // Insistent switch
        if (insistentEnabled == 1) {
            insistentSwitch.setChecked(true);
        } else {
            insistentSwitch.setChecked(false);
        }

        // Vibration switch
        if (vibrationEnabled == 1) {
            vibrationSwitch.setChecked(true);
        } else {
            vibrationSwitch.setChecked(false);
        }

        // ------------ Set the week day toggles ----------------------------

        if (mondayFlag == 1) {
            // The toggles mirror the flags the same way; their listeners only store flags and do
            // not refresh.
            mondayToggle.setChecked(true);
        } else {
            mondayToggle.setChecked(false);
        }

        if (tuesdayFlag == 1) {
            tuesdayToggle.setChecked(true);
        } else {
            tuesdayToggle.setChecked(false);
        }

        if (wednesdayFlag == 1) {
            wednesdayToggle.setChecked(true);
        } else {
            wednesdayToggle.setChecked(false);
        }

        if (thursdayFlag == 1) {
            thursdayToggle.setChecked(true);
        } else {
            thursdayToggle.setChecked(false);
        }

        if (fridayFlag == 1) {
            fridayToggle.setChecked(true);
        } else {
            fridayToggle.setChecked(false);
        }

        if (saturdayFlag == 1) {
            saturdayToggle.setChecked(true);
        } else {
            saturdayToggle.setChecked(false);
        }

        if (sundayFlag == 1) {
            sundayToggle.setChecked(true);
        } else {
            sundayToggle.setChecked(false);
        }

    }

    // Build repeating times labels
    public void buildRepeatingTimesLabels() {

        int n;
        // literal stays empty for any type that none of the checks below matches.
        String literal = "";

        if (repeatType == 0) // Once

        {
            // Don't use this option on this repeat type
            weekLabels = new CharSequence[1];
            // Once-only reminders still get a one-element array, so refreshViews can read
            // weekLabels[0] for the hidden count row.
            weekLabels[0] = "Nothing";
        } else {
            if (repeatType == 1) // Daily
            {
                literal = getResources().getString(R.string.DaysLabel);
            }

            if (repeatType == 2) // Weekly
            {
                literal = getResources().getString(R.string.WeeksLabel);
            }

            if (repeatType == 3) // Monthly
            {
                literal = getResources().getString(R.string.MonthsLabel);
            }

            if (repeatType == 4) // Every week Day
            {
                // Each of the four entries is the start week day name in parentheses followed by
                // an entry of RepeatingLabels2, so that array needs at least four entries.
                String[] many = getResources().getStringArray(R.array.RepeatingLabels2);

                // This branch skips the 30-entry loop, which the else covers for types 1, 2, 3 and
                // 5.
                weekLabels = new CharSequence[4];
                weekLabels[0] = "(" + MyApp.getDateName(startWeekDay, 3, this) + ") " + many[0];
                weekLabels[1] = "(" + MyApp.getDateName(startWeekDay, 3, this) + ") " + many[1];
                weekLabels[2] = "(" + MyApp.getDateName(startWeekDay, 3, this) + ") " + many[2];
                weekLabels[3] = "(" + MyApp.getDateName(startWeekDay, 3, this) + ") " + many[3];

            } else {
                if (repeatType == 5) // Every Year
                {
                    literal = getResources().getString(R.string.YearsLabel);
                }

                // Thirty counted entries: index 0 is 1 followed by the unit and index 29 is 30
                // followed by the unit.
                weekLabels = new CharSequence[30];

                for (n = 0; n <= 29; n++) {
                    // Evaluated left to right, so the numbers add before string concatenation: n =
                    // 4 gives 5 then a space, not 41.
                    weekLabels[n] = n + 1 + " " + literal;
                }

            }

        }
    }

    /**
     * Gives each toggle the same on and off text, so its label does not change with state; the
     * sunday toggle gets index 0 and the saturday toggle index 6 for MyApp.getDateName with style
     * 4.
     */
    public void setupWeekDayToggles()
    {
        sundayToggle.setTextOn(MyApp.getDateName(0, 4, getBaseContext()));
        sundayToggle.setTextOff(MyApp.getDateName(0, 4, getBaseContext()));

        mondayToggle.setTextOn(MyApp.getDateName(1, 4, getBaseContext()));
        mondayToggle.setTextOff(MyApp.getDateName(1, 4, getBaseContext()));

        tuesdayToggle.setTextOn(MyApp.getDateName(2, 4, getBaseContext()));
        tuesdayToggle.setTextOff(MyApp.getDateName(2, 4, getBaseContext()));

        wednesdayToggle.setTextOn(MyApp.getDateName(3, 4, getBaseContext()));
        wednesdayToggle.setTextOff(MyApp.getDateName(3, 4, getBaseContext()));

        thursdayToggle.setTextOn(MyApp.getDateName(4, 4, getBaseContext()));
        thursdayToggle.setTextOff(MyApp.getDateName(4, 4, getBaseContext()));

        fridayToggle.setTextOn(MyApp.getDateName(5, 4, getBaseContext()));
        fridayToggle.setTextOff(MyApp.getDateName(5, 4, getBaseContext()));

        saturdayToggle.setTextOn(MyApp.getDateName(6, 4, getBaseContext()));
        saturdayToggle.setTextOff(MyApp.getDateName(6, 4, getBaseContext()));

        // Disable the text transformation of the toggles
        sundayToggle.setTransformationMethod(null);
        // Clearing the transformation method removes any all-caps transformation the button style
        // applies, so the names show as returned.
        mondayToggle.setTransformationMethod(null);
        tuesdayToggle.setTransformationMethod(null);
        wednesdayToggle.setTransformationMethod(null);
        thursdayToggle.setTransformationMethod(null);
        fridayToggle.setTransformationMethod(null);
        saturdayToggle.setTransformationMethod(null);

    }

    // Method called to clear action values
    public void clearActionValues() {
        // Called only after the action type changes; clearing the EditText also empties the
        // message body.
        actionContact = "";
        actionSubject = "";
        actionAttachment = "";
        actionMessageField.setText("");
    }

    // Flags
    public void resetWeekDayFlags() {
        // Reset flags
        repeatTimes = 0;
        // repeatTimes, reset just above, returns to the first entry, which keeps the index valid
        // after the labels are rebuilt for a new type.
        mondayFlag = 0;
        tuesdayFlag = 0;
        wednesdayFlag = 0;
        thursdayFlag = 0;
        fridayFlag = 0;
        saturdayFlag = 0;
        sundayFlag = 0;

        // For weekly and week-day repeats the start week day is preselected from startWeekDay as
        // computed by the last refreshViews (1 Sunday to 7 Saturday): a start on a Wednesday gives
        // 4, so wednesdayFlag becomes 1. Other types leave every flag 0.
        if (repeatType == 2 || repeatType == 4) {
            // Check the flag corresponding to the initial day
            switch (startWeekDay) {

                case 1:
                    sundayFlag = 1;
                    break;

                case 2:
                    mondayFlag = 1;
                    break;

                case 3:
                    tuesdayFlag = 1;
                    break;

                case 4:
                    wednesdayFlag = 1;
                    break;

                case 5:
                    thursdayFlag = 1;
                    break;

                case 6:
                    fridayFlag = 1;
                    break;

                case 7:
                    saturdayFlag = 1;
                    break;
            }

        }

    }

    // -------------- This method is called when an activity return with a result -----------------

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Check requestCode to know which activity has returned a value
        // check for the resultCode to know if the result was OK

        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

            // Choose a contact
            if (data != null) {

                // We use the content resolver query(), which queries the data repository using the URI we just built.

                Uri uri = data.getData();

                // Request 1 returns a phone data row URI from the contacts picker; its number
                // replaces actionContact, while a cancelled pick or a missing URI leaves the
                // previous contact.
                if (uri != null) {
                    Cursor cursor = null;
                    String number = null;
                    int type = 0;
                    try {
                        // Only NUMBER and TYPE are projected and only the first row is read; the
                        // finally block closes the cursor even if the query or read throws.
                        cursor = getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            number = cursor.getString(0);
                            type = cursor.getInt(1);
                            actionContact = number;

                            // refreshViews runs only when a row was found.
                            refreshViews();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }
        }

        // Returning from selecting an email contact from database
        if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {

            if (data != null) {

                Uri uri = data.getData();

                if (uri != null) {
                    Cursor cursor = null;
                    String email = null;
                    int type = 0;

                    try {
                        // Same pattern for request 2, reading the e-mail ADDRESS column.
                        cursor = getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            email = cursor.getString(0);
                            type = cursor.getInt(1);
                            actionContact = email;

                            // A result with no row leaves actionContact unchanged.
                            refreshViews();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }

        }

        // ------------------ Returning from selecting a file- -----------------------
        if ((requestCode == 12) && (resultCode == RESULT_OK)) {
            String selectedPath = data.getData().getPath();
            actionAttachment = selectedPath;

            // Refresh labels
            refreshViews();
        }

    }

    // ------------- Main activity creation ------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Call the super method
        super.onCreate(savedInstanceState);

        // Set the view
        setContentView(R.layout.activity_edit);

        // Set the Toolbar as the action bar
        toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        // setContentView above must come first because every findViewById depends on it; the
        // toolbar then becomes the support action bar.
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle(R.string.app_name);
        toolbar.setSubtitle(R.string.action_edit);

        // Load shared preferences for default
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the three button views
        saveButton = (TextView) findViewById(R.id.actionSave);
        // The three toolbar actions map to save, confirmDelete and cancel; removeButton visibility
        // is decided later, once it is known whether a reminder was passed in.
        removeButton = (ImageView) findViewById(R.id.actionRemove);
        cancelButton = (ImageView) findViewById(R.id.actionCancel);

        // Set the button click listeners
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Save reminder data
                save();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Delete reminder
                confirmDelete();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel activity
                cancel();
            }
        });

        
        // Assigned on every creation and not cleared in this class.
        currentActivity = this;

        // ------------ Configure layouts -----------------------

        timeLayout = (RelativeLayout) findViewById(R.id.TimeLayout);
        dateLayout = (RelativeLayout) findViewById(R.id.DateLayout);
        prealarmLayout = (RelativeLayout) findViewById(R.id.PrealarmLayout);
        priorityLayout = (RelativeLayout) findViewById(R.id.PriorityLayout);
        colorLayout = (RelativeLayout) findViewById(R.id.ColorLayout);
        repeatingLayout = (RelativeLayout) findViewById(R.id.RepeatingLayout);
        repeatingTimesLayout = (RelativeLayout) findViewById(R.id.RepeatingTimesLayout);
        repeatDateToLayout = (RelativeLayout) findViewById(R.id.RepDateToLayout);
        actionLayout = (RelativeLayout) findViewById(R.id.ActionLayout);
        actionContactLayout = (RelativeLayout) findViewById(R.id.ActionContactLayout);
        actionSubjectLayout = (RelativeLayout) findViewById(R.id.ActionSubjectLayout);
        actionAttachmentLayout = (RelativeLayout) findViewById(R.id.ActionAttachmentLayout);

        // Set click listener and onTouch
        timeLayout.setOnClickListener(clickListener);
        // Every form row shares the same two listeners, so the row's tag alone decides which
        // dialog opens.
        timeLayout.setOnTouchListener(touchListener);
        dateLayout.setOnClickListener(clickListener);
        dateLayout.setOnTouchListener(touchListener);
        prealarmLayout.setOnClickListener(clickListener);
        prealarmLayout.setOnTouchListener(touchListener);
        priorityLayout.setOnClickListener(clickListener);
        priorityLayout.setOnTouchListener(touchListener);
        colorLayout.setOnClickListener(clickListener);
        colorLayout.setOnTouchListener(touchListener);
        repeatingLayout.setOnClickListener(clickListener);
        repeatingLayout.setOnTouchListener(touchListener);
        repeatingTimesLayout.setOnClickListener(clickListener);
        repeatingTimesLayout.setOnTouchListener(touchListener);
        repeatDateToLayout.setOnClickListener(clickListener);
        repeatDateToLayout.setOnTouchListener(touchListener);
        actionLayout.setOnClickListener(clickListener);
        actionLayout.setOnTouchListener(touchListener);
        actionContactLayout.setOnClickListener(clickListener);
        actionContactLayout.setOnTouchListener(touchListener);
        actionSubjectLayout.setOnClickListener(clickListener);
        actionSubjectLayout.setOnTouchListener(touchListener);
        actionAttachmentLayout.setOnClickListener(clickListener);
        actionAttachmentLayout.setOnTouchListener(touchListener);

        // Set default input method for the activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Set the labels for text views
        timeText = (TextView) findViewById(R.id.tTime);
        dateText = (TextView) findViewById(R.id.tDate);
        messageText = (EditText) findViewById(R.id.tMessage);
        prealarmText = (TextView) findViewById(R.id.tPrealarmValue);
        priorityText = (TextView) findViewById(R.id.tPriorityValue);
        colorText = (TextView) findViewById(R.id.tColorValue);
        repeatingText = (TextView) findViewById(R.id.tRepeatingValue);
        repeatingTimesText = (TextView) findViewById(R.id.tRepeatingTimesValue);
        mondayToggle = (ToggleButton) findViewById(R.id.tbLun);
        tuesdayToggle = (ToggleButton) findViewById(R.id.tbMar);
        wednesdayToggle = (ToggleButton) findViewById(R.id.tbMer);
        thursdayToggle = (ToggleButton) findViewById(R.id.tbGio);
        fridayToggle = (ToggleButton) findViewById(R.id.tbVen);
        saturdayToggle = (ToggleButton) findViewById(R.id.tbSab);
        sundayToggle = (ToggleButton) findViewById(R.id.tbDom);
        endDateText = (TextView) findViewById(R.id.tRepDateValue);
        actionText = (TextView) findViewById(R.id.tActionValue);
        actionContactText = (TextView) findViewById(R.id.tActionContactValue);
        actionSubjectText = (TextView) findViewById(R.id.tActionSubjectValue);
        actionAttachmentText = (TextView) findViewById(R.id.tActionAttachmentValue);
        actionMessageField = (EditText) findViewById(R.id.tActionMessage);
        alarmSwitch = (Switch) findViewById(R.id.swAlarm);
        insistentSwitch = (Switch) findViewById(R.id.swInsistent);
        vibrationSwitch = (Switch) findViewById(R.id.swVibration);
        actionIcon = (ImageView) findViewById(R.id.actionIcon);



        // Fill the activity fields with the received reminder values -------------------------

        // Get bundle with parameters sent from main activity
        Bundle extras = getIntent().getExtras();

        // Values for initial calendar
        initialDay = extras.getInt("day");
        // getExtras is used without a null check, so the caller must pass extras; getInt returns 0
        // for a missing key.
        initialMonth = extras.getInt("month");
        initialYear = extras.getInt("year");

        // Bundle with reminder values
        reminder = extras.getParcelable("values");

        // On Lollipop and later set the font color of the week day toggles
        if (MyApp.sdkVersion >= 21) {
            // This local color shadows the reminder color field only inside the block, so tinting
            // the toggles does not touch the reminder's color index.
            int color = ContextCompat.getColor(this, R.color.WeekDayFontLollipop);
            mondayToggle.setTextColor(color);
            tuesdayToggle.setTextColor(color);
            wednesdayToggle.setTextColor(color);
            thursdayToggle.setTextColor(color);
            fridayToggle.setTextColor(color);
            saturdayToggle.setTextColor(color);
            sundayToggle.setTextColor(color);
        }


        // Load the reminder values if an existing reminder was selected
        if (reminder != null)
        {

            // Show delete button
            removeButton.setVisibility(View.VISIBLE);

            // Load reminder values
            Date sDate = new Date(reminder.date.longValue());
            // The stored start millis are split into date and time parts in the default time zone;
            // seconds are dropped, matching the zeroing in refreshViews.
            Calendar sCal = Calendar.getInstance();
            sCal.setTime(sDate);

            startDay = sCal.get(Calendar.DAY_OF_MONTH);
            startMonth = sCal.get(Calendar.MONTH);
            startYear = sCal.get(Calendar.YEAR);
            startHour = sCal.get(Calendar.HOUR_OF_DAY);
            startMinute = sCal.get(Calendar.MINUTE);

            // The message goes straight into the EditText, which save reads back.
            messageText.setText(reminder.message);

            // Reminder attributes
            color = reminder.color;
            // Indices are taken as stored; refreshViews uses them as array positions, so they must
            // lie within the resource arrays.
            prealarmIndex = reminder.preAlarm;
            alarmEnabled = reminder.alarm;
            insistentEnabled = reminder.insistent;
            vibrationEnabled = reminder.vibration;
            priority = reminder.priority;
            repeatType = reminder.repeatType;
            repeatTimes = reminder.repeatTimes;
            mondayFlag = reminder.repeatMonday;
            tuesdayFlag = reminder.repeatTuesday;
            wednesdayFlag = reminder.repeatWednesday;
            thursdayFlag = reminder.repeatThursday;
            fridayFlag = reminder.repeatFriday;
            saturdayFlag = reminder.repeatSaturday;
            sundayFlag = reminder.repeatSunday;

            // Repeat to date
            Date eDate = new Date(reminder.dateTo.longValue());
            // The end is split the same way but keeps hour, minute and second, so re-saving
            // preserves the stored end time of day.
            Calendar eCal = Calendar.getInstance();
            eCal.setTime(eDate);

            endDay = eCal.get(Calendar.DAY_OF_MONTH);
            endMonth = eCal.get(Calendar.MONTH);
            endYear = eCal.get(Calendar.YEAR);

            endHour = eCal.get(Calendar.HOUR_OF_DAY);
            endMinute = eCal.get(Calendar.MINUTE);
            endSecond = eCal.get(Calendar.SECOND);


            actionType = reminder.action;
            // Taken as stored; refreshViews calls equals on these, so a loaded reminder must carry
            // non-null action strings.
            actionContact = reminder.actionContact;
            actionSubject = reminder.actionSubject;
            actionMessageField.setText(reminder.actionMessage);
            actionAttachment = reminder.actionAttachment;

            // Additional parameters
            image = reminder.image;
            // image and ringtone are not edited here and pass through to save unchanged.
            ringtone = reminder.ringtone;

            status = reminder.status;
            extraInt1 = reminder.extraInt1;
            extraInt2 = reminder.extraInt2;
            extraInt3 = reminder.extraInt3;
            extraString1 = reminder.extraString1;
            extraString2 = reminder.extraString2;
            extraString3 = reminder.extraString3;
            extraLong1 = reminder.extraLong1;
            extraLong2 = reminder.extraLong2;

        }
        else
        {
            // Create a new reminder object
            reminder = new Reminder();

            // No delete button
            removeButton.setVisibility(View.GONE);

            // Set the initial values
            String hhDefaultValue, mmDefaultValue;

            // Defaults are stored as strings and parsed with Integer.parseInt; absent keys give 9
            // and 0, while a non-numeric stored value would throw NumberFormatException.
            hhDefaultValue = preferences.getString("hhDefault", "9");
            mmDefaultValue = preferences.getString("mmDefault", "0");

            startHour = Integer.parseInt(hhDefaultValue);
            startMinute = Integer.parseInt(mmDefaultValue);
            // The start date comes from the day, month and year extras, month zero-based as
            // Calendar expects.
            startDay = initialDay;
            startMonth = initialMonth;
            startYear = initialYear;

            prealarmIndex = 0;
            // Alarm, insistent and vibration defaults are also strings, "1", "0" and "1" when
            // absent, parsed into the 0/1 flags.
            String alarmPreference = preferences.getString("prefAlarm", "1");
            String insistentPreference = preferences.getString("prefInsistent", "0");
            String vibrationPreference = preferences.getString("prefVibration", "1");

            alarmEnabled = Integer.parseInt(alarmPreference);
            insistentEnabled = Integer.parseInt(insistentPreference);
            vibrationEnabled = Integer.parseInt(vibrationPreference);
            priority = 0;
            color = 0;
            repeatType = 0;
            repeatTimes = 0;
            mondayFlag = 0;
            tuesdayFlag = 0;
            wednesdayFlag = 0;
            thursdayFlag = 0;
            fridayFlag = 0;
            saturdayFlag = 0;
            sundayFlag = 0;
            // The repeat range defaults to the same day and month ten years after the start.
            endYear = startYear + 10;
            endMonth = startMonth;
            endDay = startDay;

            // End of the day
            endHour = 23;
            endMinute = 59;
            endSecond = 59;

            // No action and empty action strings, so refreshViews hides the action rows and icon.
            actionType = 0;
            actionContact = "";
            actionSubject = "";
            actionAttachment = "";

            // No image or sound by default
            image = "";
            ringtone = "";

            // Initial values
            status = 0;
            // Extras start at zero or empty and pass through to save.
            extraInt1 = 0;
            extraInt2 = 0;
            extraInt3 = 0;
            extraString1 = "";
            extraString2 = "";
            extraString3 = "";
            extraLong1 = 0;
            extraLong2 = 0;
        }

        // Show reminder labels on screen
        setupWeekDayToggles();
        // Runs after every field is filled, since refreshViews reads all of them; the
        // checked-change listeners below are attached only afterwards, so this first sync of
        // switches and toggles does not go through them.
        refreshViews();

        // Set a click listener on action button - contact

        actionIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Performs the action immediately with the current values, without saving; action
                // 0 does nothing, and the icon is hidden for it anyway.
                Intent contactIntent;

                // Choose action from action type
                switch (actionType) {
                    case 1:
                        // Call contact
                        contactIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + actionContact));
                        // ACTION_VIEW on a tel: URI hands the number to the phone app.
                        startActivity(contactIntent);
                        break;

                    case 2:
                        // SMS contact
                        contactIntent = new Intent(Intent.ACTION_VIEW);
                        // The messaging app is chosen by MIME type, with number and body passed in
                        // the address and sms_body extras.
                        contactIntent.setType("vnd.android-dir/mms-sms");
                        contactIntent.putExtra("address", actionContact);
                        contactIntent.putExtra("sms_body", actionMessageField.getText().toString());
                        startActivity(contactIntent);
                        break;


                    case 3:

                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        // message/rfc822 narrows the chooser to apps that handle e-mail; the
                        // recipient goes into EXTRA_EMAIL as a one-element array.
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{actionContact});
                        i.putExtra(Intent.EXTRA_SUBJECT, actionSubject);
                        i.putExtra(Intent.EXTRA_TEXT, actionMessageField.getText().toString());

                        // Add attachment if exist
                        if (!actionAttachment.isEmpty()) {
                            Uri fileUri = Uri.parse("file://" + actionAttachment);
                            i.putExtra(Intent.EXTRA_STREAM, fileUri);
                        }

                        // createChooser with a null title lets the user pick the mail app each
                        // time.
                        Intent mailer = Intent.createChooser(i, null);
                        startActivity(mailer);
                        break;


                    case 4:

                        Intent i2 = new Intent(android.content.Intent.ACTION_SEND);
                        i2.setType("text/html");
                        i2.putExtra(Intent.EXTRA_EMAIL, new String[]{actionContact});
                        i2.putExtra(Intent.EXTRA_SUBJECT, actionSubject);
                        // For the HTML variant the body is parsed with Html.fromHtml and sent as
                        // styled text under the text/html type.
                        i2.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(actionMessageField.getText().toString()));

                        // Add attachment if exist
                        if (!actionAttachment.isEmpty()) {
                            Uri fileUri = Uri.parse("file://" + actionAttachment);
                            i2.putExtra(Intent.EXTRA_STREAM, fileUri);
                        }

                        Intent mailer2 = Intent.createChooser(i2, null);
                        startActivity(mailer2);
                        break;

                    default:
                        break;
                }
            }
        });

        mondayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                // Each toggle only records 1 or 0 in its flag; the value stays in memory until
                // save copies the flags into the reminder.
                if (state) {
                    mondayFlag = 1;
                } else {
                    mondayFlag = 0;
                }
            }
        });

        tuesdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                if (state) {
                    tuesdayFlag = 1;
                } else {
                    tuesdayFlag = 0;
                }
            }
        });

        wednesdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                if (state) {
                    wednesdayFlag = 1;
                } else {
                    wednesdayFlag = 0;
                }
            }
        });

        thursdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                if (state) {
                    thursdayFlag = 1;
                } else {
                    thursdayFlag = 0;
                }
            }
        });

        fridayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                if (state) {
                    fridayFlag = 1;
                } else {
                    fridayFlag = 0;
                }
            }
        });

        saturdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                if (state) {
                    saturdayFlag = 1;
                } else {
                    saturdayFlag = 0;
                }
            }
        });

        sundayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean state) {
                if (state) {
                    sundayFlag = 1;
                } else {
                    sundayFlag = 0;
                }
            }
        });

        // Alarm switch listener
 
        alarmSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Switch listeners store 1 or 0 and refresh; the refresh sets the switch to the
                // state it already has, which fires no further callback.
                if (isChecked) {

                    alarmEnabled = 1;
                } else {
                    alarmEnabled = 0;
                }

                refreshViews();

            }
  
        });

        // Insistent switch listener
 
        insistentSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // Same 0/1 mapping for the insistent switch.
                    insistentEnabled = 1;
                } else {
                    insistentEnabled = 0;
                }

                refreshViews();

            }
  
        });

        vibrationSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // Same 0/1 mapping for the vibration switch.
                    vibrationEnabled = 1;
                } else {
                    vibrationEnabled = 0;
                }

                refreshViews();

            }
  
        });

    }
}
