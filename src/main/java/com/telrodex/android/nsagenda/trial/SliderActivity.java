/*
 * Shows a firing reminder as a full-screen panel that can appear over the lock screen. Its buttons
 * dismiss, postpone, edit or delete the reminder, or carry out its call, SMS or email action.
 * onCreate reads the reminder id, request code and firing time from the intent extras, loads the
 * reminder from dbAgenda, fills the views and wires the buttons. A missing extras bundle or
 * reminder finishes the activity at once. The buttons start locked behind an unlock switch for
 * temporary alarms and unlocked otherwise. One Handler runs the auto-close and lock-flag tasks,
 * and user interaction restarts the auto-close countdown.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class SliderActivity  extends Activity {
    /**
     * From the "id" extra; used both to load the reminder and to cancel or reschedule its alarm.
     */
    int reminderId;
    Reminder reminder;
    long alarmTime;
    /**
     * Request code of the firing alarm. Values above 1000000 mark a prealarm, and it is passed
     * with reminderId whenever this alarm is cancelled.
     */
    int requestCode;
    /**
     * From the "temporary" extra. A value of 1 keeps the controls locked and closes the screen
     * after relockDelayMs unless the switch is touched first.
     */
    int temporary;
    boolean prealarmEnabled;
    boolean locked;
    /**
     * Last dialog shown, kept so finish can dismiss it.
     */
    AlertDialog alertDialog;
    ImageButton okButton,postponeButton, deleteButton, editButton, callButton, emailButton, smsButton;
    TextView timeView, dateView, colorView, messageView, prealarmView;

    /**
     * 30 seconds, used both to clear the lock-screen flags after the switch is toggled and to
     * close a temporary alarm.
     */
    private final int relockDelayMs = 30000;
    /**
     * 60 seconds without interaction before the screen closes; onUserInteraction restarts it.
     */
    private final int autoCloseDelayMs = 60000;



    /**
     * Created on the main thread, so every posted task runs there and may touch views.
     */
    private Handler handler  = new Handler();
    private Runnable clearLockFlagsTask = new Runnable() {
        public void run() {
            clearLockScreenFlags();
        }
    };
    /**
     * Posted in onCreate and reposted on each user interaction.
     */
    private Runnable closeTask = new Runnable() {
        public void run() {
            closeSlider();
        }
    };
    /**
     * Posted only for temporary alarms. Toggling the unlock switch removes it, leaving only
     * closeTask to close the screen.
     */
    private Runnable closeAfterDelayTask = new Runnable() {
        public void run() {
            emptyStep();
            closeSlider();
        }
    };



    /**
     * Hides the six status icons and three action buttons, then shows only those the reminder's
     * fields call for, so nothing carries over from an earlier call. Locked dims the seven buttons
     * to half opacity and disables them; unlocked restores full opacity and enables them.
     */
    private void updateButtons(boolean locked) {
        ImageView icAlarm= (ImageView) findViewById(R.id.sl_icAlarm);
        ImageView icRepeat= (ImageView) findViewById(R.id.sl_icRepeat);
        ImageView icPrealarm= (ImageView) findViewById(R.id.sl_icPrealarm);

        ImageView icCall= (ImageView) findViewById(R.id.sl_icCall);
        ImageView icEmail= (ImageView) findViewById(R.id.sl_icEmail);
        ImageView icSms= (ImageView) findViewById(R.id.sl_icSms);

        icAlarm.setVisibility(View.GONE);
        icRepeat.setVisibility(View.GONE);
        icPrealarm.setVisibility(View.GONE);

        icCall.setVisibility(View.GONE);
        icEmail.setVisibility(View.GONE);
        icSms.setVisibility(View.GONE);



        // An alarm value of 1, a repeat type above 0 and a prealarm above 0 each show their icon.
        if(reminder.alarm==1)
            icAlarm.setVisibility(View.VISIBLE);
        if(reminder.repeatType>0)
            icRepeat.setVisibility(View.VISIBLE);
        if(reminder.preAlarm>0)
            icPrealarm.setVisibility(View.VISIBLE);


        callButton.setVisibility(View.GONE);
        emailButton.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);

        // Action 1 shows the call button, 2 the SMS button, and 3 or 4 the email button; any other
        // value shows none.
        if(reminder.action==1){
            callButton.setVisibility(View.VISIBLE);
            icCall.setVisibility(View.VISIBLE);
        }
        if(reminder.action==2){
            smsButton.setVisibility(View.VISIBLE);
            icSms.setVisibility(View.VISIBLE);
        }
        if(reminder.action==3 || reminder.action==4){
            emailButton.setVisibility(View.VISIBLE);
            icEmail.setVisibility(View.VISIBLE);
        }



        if(locked){
            okButton.setAlpha(0.5f);
            postponeButton.setAlpha(0.5f);
            editButton.setAlpha(0.5f);
            deleteButton.setAlpha(0.5f);


            callButton.setAlpha(0.5f);
            emailButton.setAlpha(0.5f);
            smsButton.setAlpha(0.5f);

            okButton.setEnabled(false);
            postponeButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            callButton.setEnabled(false);
            emailButton.setEnabled(false);
            smsButton.setEnabled(false);
        }
        else{
            okButton.setAlpha(1f);
            postponeButton.setAlpha(1f);
            editButton.setAlpha(1f);
            deleteButton.setAlpha(1f);
            callButton.setAlpha(1f);
            emailButton.setAlpha(1f);
            smsButton.setAlpha(1f);

            okButton.setEnabled(true);
            postponeButton.setEnabled(true);
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            callButton.setEnabled(true);
            emailButton.setEnabled(true);
            smsButton.setEnabled(true);

        }
    }

    /**
     * Cancels the alarm that opened this screen, keyed by reminderId and requestCode.
     */
    private void cancelAlarm(){
        AgendaScheduler scheduler= new AgendaScheduler(this);
        scheduler.cancelAlarm(reminderId, requestCode);
    }



    /**
     * Passing the same bits as flags and mask turns these three on without touching other flags.
     * The screen turns on and the window shows over the lock screen, full screen.
     */
    private void showOnLockScreen(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,


                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
    /**
     * Adds FLAG_DISMISS_KEYGUARD to the lock-screen flags. The action buttons call it before
     * opening another app or MainActivity.
     */
    private void wakeAndDismissKeyguard(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,


                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    /**
     * Removes all four flags, so the window no longer shows over the lock screen, wakes it or
     * dismisses it.
     */
    private void clearLockScreenFlags(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }



    private void emptyStep(){

    }

    private void closeSlider(){

        finish();
    }

    /**
     * A postpone or delete dialog still showing is dismissed before the activity goes, so it is
     * not left attached to a finished window.
     */
    @Override
    public void finish(){

        if(alertDialog!=null){
            if(alertDialog.isShowing())
                alertDialog.dismiss();
        }
        super.finish();
    }

    /**
     * The auto-close and lock-flag tasks still posted when the screen goes are dropped with it.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    /**
     * Picking a choice reschedules at once, with no confirm button, and closes the screen.
     */
    public void showPostponeDialog() {

        AlertDialog.Builder builder;
        AlertDialog  alertDialog;

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.PostponeTitle);

        builder.setSingleChoiceItems(R.array.PostponeLabels, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // PostponeValues is indexed like PostponeLabels, so the chosen row gives the delay
                // in minutes.
                int[] values = getResources().getIntArray(R.array.PostponeValues);
                int minutes= values[paramInt];

                // cancel the current alarm and schedule it again after the chosen delay
                Calendar calendar= Calendar.getInstance();
                // The new time counts from now, not from alarmTime: a value of 10 chosen at 9:03
                // schedules 9:13.
                calendar.add(Calendar.MINUTE, minutes);

                AgendaScheduler scheduler= new AgendaScheduler(getBaseContext());
                scheduler.cancelAlarm(reminderId, requestCode);
                // alarmTime and prealarmEnabled are passed on unchanged alongside the new firing
                // time.
                scheduler.scheduleAlarm(reminderId, alarmTime, prealarmEnabled, calendar.getTimeInMillis());
                MyApp.showToast(SliderActivity.this, R.string.msgPostponed, Toast.LENGTH_LONG);
                closeSlider();
            }
        });
        alertDialog= builder.create();
        alertDialog.show();
        // The local dialog shadows the field, so it is copied here for finish to dismiss.
        this.alertDialog= alertDialog;
    }


    /**
     * Only Yes deletes; No just closes the dialog.
     */
    public void showDeleteDialog() {

        AlertDialog.Builder builder;
        AlertDialog  alertDialog;

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.DeleteReminderTitle);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button){
                SQLiteDatabase db= openOrCreateDatabase("dbAgenda", MODE_PRIVATE, null);

                // Removes the reminder row, then every TableAlarm row whose id_reminder matches.
                // No alarm rows are left for the deleted reminder.
                db.delete(Reminder.ReminderColumns.tableName, Reminder.ReminderColumns.columnId+"="+reminder.reminderId, null);
                db.delete(AlarmRecord.AlarmTable.tableName, AlarmRecord.AlarmTable.reminderIdColumn+"="+reminder.reminderId, null);
                db.close();

                AgendaScheduler scheduler= new AgendaScheduler(getBaseContext());
                // Cancels all scheduling for the reminder once its rows are gone; the Long id is
                // narrowed to int for AgendaScheduler.
                scheduler.cancelReminder((int)reminder.reminderId.longValue());
                MyApp.showToast(SliderActivity.this, R.string.msgDeleted, Toast.LENGTH_LONG);
                closeSlider();
            }
        });
        builder.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button){
            }
        });
        alertDialog= builder.create();
        alertDialog.show();
        this.alertDialog= alertDialog;
    }


    @Override
    public void onBackPressed() {
        // back is ignored while the reminder is shown

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_slider);


        // Closed on both branches below: after loading the reminder, or when there are no extras.
        SQLiteDatabase db = openOrCreateDatabase("dbAgenda", MODE_PRIVATE, null);




        if (getIntent().getExtras()!=null){
            Bundle extras = getIntent().getExtras();

            // getInt and getLong return 0 for a missing key, so a bundle without "id" looks up
            // reminder 0.
            reminderId = extras.getInt("id");
            temporary= extras.getInt("temporary");
            this.requestCode= extras.getInt("requestCode");
            this.alarmTime= extras.getLong("when");
            reminder = MainActivity.loadReminder(reminderId, db);
            db.close();
            // With no stored reminder for the id, the screen closes without filling any view.
            if(reminder==null){
                closeSlider();
            }  else{
                // A prealarm is told apart only by its request code being above 1000000.
                if(requestCode>1000000)
                    prealarmEnabled=true;

                // Starts at the firing time. For a prealarm it is moved on to the event time,
                // which the time and date views then show.
                Calendar fullDate= Calendar.getInstance();
                fullDate.setTimeInMillis(this.alarmTime);


                prealarmView= (TextView) findViewById(R.id.slPrealarm);
                prealarmView.setVisibility(View.GONE);
                if(prealarmEnabled){
                    // The minutes at index reminder.preAlarm are added: with a value of 15, a
                    // prealarm firing at 9:45 shows 10:00.
                    int[] values = getResources().getIntArray(R.array.PrealarmValues);
                    String[] labels = getResources().getStringArray(R.array.PrealarmLabels);

                    //computes the full date and time
                    fullDate.add(Calendar.MINUTE, values[reminder.preAlarm]);
                    prealarmView.setVisibility(View.VISIBLE);
                    String str= getResources().getString(R.string.PrealarmTitle);
                    str+= " (" + labels[reminder.preAlarm] + ")";
                    prealarmView.setText(str);
                }


                timeView = (TextView) findViewById(R.id.slTime);
                timeView.setText(MyApp.formatTime(fullDate.get(Calendar.HOUR_OF_DAY), fullDate.get(Calendar.MINUTE), this));

                dateView= (TextView) findViewById(R.id.slDate);
                // Builds "weekday - day month year" from MyApp.getDateName and the raw Calendar
                // fields. Calendar.MONTH counts from 0, so getDateName does the month mapping.
                dateView.setText(MyApp.getDateName(fullDate.get(Calendar.DAY_OF_WEEK), 3, this) +" - " +
                        fullDate.get(Calendar.DAY_OF_MONTH) + " " +
                        MyApp.getDateName(fullDate.get(Calendar.MONTH), 1, this) + " " +
                        fullDate.get(Calendar.YEAR));

                // For language code "zh" the whole text is replaced by MyApp.formatDateText, built
                // from the same fields.
                if(MyApp.languageCode.equals("zh"))
                    dateView.setText(MyApp.formatDateText(2, fullDate.get(Calendar.DAY_OF_MONTH), fullDate.get(Calendar.MONTH),
                            fullDate.get(Calendar.YEAR), fullDate.get(Calendar.DAY_OF_WEEK), this));


                colorView = (TextView) findViewById(R.id.slColor);
                int colorIndex= reminder.color;
                // Text and background share one color, so the view is a solid swatch, as in
                // ColorListAdapter.
                colorView.setBackgroundColor(MyApp.getColorByIndex(this, colorIndex));
                colorView.setTextColor(MyApp.getColorByIndex(this, colorIndex));

                messageView = (TextView) findViewById(R.id.slMessage);
                messageView.setText(reminder.message);


                int importance= reminder.priority;
                ImageView icPriority= (ImageView) findViewById(R.id.sl_icPriority);
                // Priority 0 hides the icon, 1 shows yellow and 2 red; any other value keeps the
                // icon from the layout.
                if(importance==0)
                    icPriority.setVisibility(View.GONE);
                if(importance==1)
                    icPriority.setImageResource(R.drawable.circle_yellow);
                if(importance==2)
                    icPriority.setImageResource(R.drawable.circle_red);





                okButton = (ImageButton) findViewById(R.id.bOk);
                postponeButton = (ImageButton) findViewById(R.id.bDelay);
                editButton = (ImageButton) findViewById(R.id.bEdit);
                deleteButton = (ImageButton) findViewById(R.id.bDelete);
                callButton = (ImageButton) findViewById(R.id.bCalling);
                emailButton = (ImageButton) findViewById(R.id.bEmail);
                smsButton = (ImageButton) findViewById(R.id.bSms);
                Switch swUnlock= (Switch) findViewById(R.id.swUnlock);

                // Everything starts locked; the end of onCreate unlocks non-temporary alarms.
                swUnlock.setChecked(false);
                locked=true;
                updateButtons(locked);



                swUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Any toggle cancels a temporary alarm's pending close. After that it
                        // closes only through closeTask or a button.
                        handler.removeCallbacks(closeAfterDelayTask);

                        // clear the lock screen flags after a delay
                        handler.postDelayed(clearLockFlagsTask, relockDelayMs);
                        // Checked unlocks the buttons and unchecked locks them again, redrawn
                        // through updateButtons.
                        if(isChecked)
                            locked=false;
                        else
                            locked=true;

                        updateButtons(locked);
                    }
                });



                // Dismissing only cancels this alarm and closes.
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cancelAlarm();
                        closeSlider();
                    }
                });
                postponeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showPostponeDialog();
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });
                // Finishes any of the app's other activities still held in their static instance
                // fields. It then opens a fresh MainActivity with the reminder id under
                // "id_slider".
                editButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        wakeAndDismissKeyguard();

                        //close other activities
                        if(HelpActivity.instance!=null)
                            HelpActivity.instance.finish();
                        if(ExpiredActivity.instance!=null)
                            ExpiredActivity.instance.finish();
                        if(InfoActivity.instance!=null)
                            InfoActivity.instance.finish();
                        if(EditActivity.currentActivity!=null)
                            EditActivity.currentActivity.finish();
                        if(EventsActivity.instance!=null)
                            EventsActivity.instance.finish();
                        if(DbxUserActivity.instance!=null)
                            DbxUserActivity.instance.finish();
                        if(MainActivity.currentActivity!=null)
                            MainActivity.currentActivity.finish();



                        cancelAlarm();
                        Intent intent = new Intent(SliderActivity.this, MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_slider", reminderId);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        closeSlider();
                    }
                });
                // Each action button wakes and dismisses the keyguard, cancels this alarm, hands
                // off to another app and closes this screen.
                callButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        wakeAndDismissKeyguard();
                        cancelAlarm();
                        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it
                        // does not place the call.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + reminder.actionContact));
                        startActivity(intent);
                        closeSlider();
                    }
                });
                smsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        wakeAndDismissKeyguard();
                        cancelAlarm();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Targets the messaging app by this type, with the address and sms_body
                        // extras it reads.
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address", reminder.actionContact);
                        intent.putExtra("sms_body", reminder.actionMessage);
                        startActivity(intent);
                        closeSlider();
                    }
                });
                emailButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        wakeAndDismissKeyguard();
                        cancelAlarm();
                        Intent intent;

                        // Action 3 sends a plain message typed message/rfc822, and action 4 an
                        // HTML body converted by Html.fromHtml; both go through a chooser. Any
                        // other value starts nothing but still closes the screen.
                        switch (reminder.action){
                            case 3:
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("message/rfc822");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{reminder.actionContact});
                                intent.putExtra(Intent.EXTRA_SUBJECT, reminder.actionSubject);
                                intent.putExtra(Intent.EXTRA_TEXT, reminder.actionMessage);

                                if(!reminder.actionAttachment.isEmpty())
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+reminder.actionAttachment));

                                Intent mailer = Intent.createChooser(intent, null);
                                startActivity(mailer);
                                break;

                            case 4:
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/html");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{reminder.actionContact});
                                intent.putExtra(Intent.EXTRA_SUBJECT, reminder.actionSubject);
                                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(reminder.actionMessage));

                                if(!reminder.actionAttachment.isEmpty())
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+reminder.actionAttachment));

                                Intent mailer2 = Intent.createChooser(intent, null);
                                startActivity(mailer2);
                                break;

                        }
                        closeSlider();
                    }
                });


                // The activity closes after 60 seconds without user interaction.
                // A temporary alarm closes after 30 seconds,
                // otherwise the controls start unlocked.

                handler.postDelayed(closeTask, autoCloseDelayMs);
                // Shows over the lock screen without dismissing it. Only the action buttons
                // dismiss the keyguard, when they leave this screen.
                showOnLockScreen();


                // A temporary alarm stays locked and closes after 30 seconds unless the switch is
                // touched. For any other alarm, setChecked(true) also fires the listener set
                // above. That listener posts a lock-flag clearing 30 seconds out, so the flags
                // drop even if the user never touches the switch.
                if(temporary == 1){
                    handler.postDelayed(closeAfterDelayTask  , relockDelayMs);
                }
                else{
                    swUnlock.setChecked(true);
                    locked=false;
                    updateButtons(locked);
                }





            }


        }
        else{
            // With no extras at all, the screen closes without reading anything.
            db.close();
            closeSlider();
        }

    }

    /**
     * A new alarm arriving while this one shows replaces it: this screen finishes and the new
     * intent starts a fresh activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        closeSlider();
        startActivity(intent);
    }

    /**
     * Any touch or key press restarts the 60-second countdown. The screen closes only after a full
     * minute without interaction.
     */
    @Override
    public void onUserInteraction() {
        handler.removeCallbacks(closeTask);
        handler.postDelayed(closeTask, autoCloseDelayMs);
    }
}
