/*
 * Holds one row of TableReminder as public boxed fields and moves it between components as a
 * Parcelable. ReminderColumns gives the table name, each column name and an allColumns projection.
 * writeToParcel and the private Parcel constructor handle the fields in the same fixed order, and
 * any change to one must be mirrored in the other. Numeric fields are unboxed when written, so
 * each must be non-null before parceling, while the String fields may be null.
 */
package com.telrodex.android.nsagenda.trial;

import android.os.Parcel;
import android.os.Parcelable;

// this class represents a single reminder
public class Reminder implements Parcelable {
	/**
	 * Holds the _id column. writeToParcel unboxes it, like every Long and Integer field here, so a
	 * null throws NullPointerException.
	 */
	public Long reminderId; 
	public Integer color;
	public String message;
	public Long date;
	public Long dateTo;
	/**
	 * Hour and minute of the event, which AgendaScheduler combines with each day's date. The hour
	 * is used as HOUR_OF_DAY.
	 */
	public Integer hour;
	public Integer minute;
	/**
	 * An index into R.array.PrealarmValues, where 0 means none.
	 */
	public Integer preAlarm;
	public Integer repeatType;
	public Integer repeatTimes;
	public Integer repeatMonday;
	public Integer repeatTuesday;
	public Integer repeatWednesday;
	public Integer repeatThursday;
	public Integer repeatFriday;
	public Integer repeatSaturday;
	public Integer repeatSunday;
	/**
	 * The widget treats 1 as a call, 2 as SMS and 3 or 4 as email.
	 */
	public Integer action;
	public String actionContact;
	public String actionSubject;
	public String actionMessage;
	public String actionAttachment;
	public String image;
	/**
	 * The widget draws 0 as no icon, 1 as yellow and 2 as red.
	 */
	public Integer priority;
	public Integer alarm;
	public Integer vibration;
	public Integer insistent;
	public String ringtone;
	public Integer status;
	public Integer extraInt1;
	public Integer extraInt2;
	public Integer extraInt3;
	public String extraString1;
	public String extraString2;
	public String extraString3;
	public Long extraLong1;
	public Long extraLong2;
		
	/**
	 * Each trailing number is that column's index in allColumns, with _id at index 0. A query
	 * using allColumns returns the columns at these indexes.
	 */
	public static class ReminderColumns {
		public static String columnId = "_id";
		public static String columnColor = "color"; // 1
		public static String columnMessage = "message"; // 2
		public static String columnDate = "date"; // 3
		public static String columnDateTo = "dateto"; // 4
		public static String columnHour = "hh"; // 5
		public static String columnMinute = "mm"; // 6
		public static String columnPreAlarm = "prealarm"; // 7
		public static String columnRepeatType = "rep_type"; // 8
		public static String columnRepeatTimes = "rep_times"; // 9
		public static String columnRepeatMonday = "rep_lun"; // 10
		public static String columnRepeatTuesday = "rep_mar"; // 11
		public static String columnRepeatWednesday = "rep_mer"; // 12
		public static String columnRepeatThursday = "rep_gio"; // 13
		public static String columnRepeatFriday = "rep_ven"; // 14
		public static String columnRepeatSaturday = "rep_sab"; // 15
		public static String columnRepeatSunday = "rep_dom"; // 16
		public static String columnAction = "action"; // 17
		public static String columnActionContact = "action_contact"; // 18
		public static String columnActionSubject = "action_subject"; // 19
		public static String columnActionMessage = "action_msg"; // 20
		public static String columnActionAttachment = "action_attachment"; // 21
		public static String columnImage = "image"; // 22
		public static String columnPriority = "priority"; // 23
		public static String columnAlarm = "alarm"; // 24
		public static String columnVibration = "vibration"; // 25
		public static String columnInsistent = "insistent"; // 26
		public static String columnRingtone = "ringtone"; // 27
		public static String columnStatus = "status"; // 28
		public static String columnInt1 = "int1"; // 29
		public static String columnInt2 = "int2"; // 30
		public static String columnInt3 = "int3"; // 31
		public static String columnString1 = "string1"; // 32
		public static String columnString2 = "string2"; // 33
		public static String columnString3 = "string3"; // 34
		public static String columnLong1 = "long1"; // 35
		public static String columnLong2 = "long2"; // 36
		public static String tableName = "TableReminder"; 
		
		/**
		 * Its order must match the trailing index comments above if code reads cursor columns by
		 * position.
		 */
		public static String[] allColumns = { columnId, columnColor, columnMessage, 
							columnDate, columnDateTo, columnHour, columnMinute,
							columnPreAlarm, columnRepeatType, columnRepeatTimes, 
							columnRepeatMonday, columnRepeatTuesday, columnRepeatWednesday, 
							columnRepeatThursday, columnRepeatFriday, columnRepeatSaturday, 
							columnRepeatSunday, columnAction, columnActionContact,
							columnActionSubject, columnActionMessage, columnActionAttachment,
							columnImage, columnPriority, columnAlarm, columnVibration,
							columnInsistent, columnRingtone, columnStatus, columnInt1, 
							columnInt2, columnInt3, columnString1, columnString2,
							columnString3, columnLong1, columnLong2 };
	}
	
	/**
	 * Leaves every field null. The fields must be set before writeToParcel can run.
	 */
	public Reminder() {
		
		
	}
	
	/**
	 * Reads exactly the sequence writeToParcel writes. Reordering, adding or removing a field on
	 * only one side shifts every later value.
	 */
	private Reminder(Parcel in) {
		reminderId = in.readLong();
		color = in.readInt();
		message = in.readString();
		date = in.readLong();
		dateTo = in.readLong();
		hour = in.readInt();
		minute = in.readInt();
		preAlarm = in.readInt();
		repeatType = in.readInt();
		repeatTimes = in.readInt();
		repeatMonday = in.readInt();
		repeatTuesday = in.readInt();
		repeatWednesday = in.readInt();
		repeatThursday = in.readInt();
		repeatFriday = in.readInt();
		repeatSaturday = in.readInt();
		repeatSunday = in.readInt();
		action = in.readInt();
		actionContact = in.readString();
		actionSubject = in.readString();
		actionMessage = in.readString();
		actionAttachment = in.readString();
		image = in.readString();
		priority = in.readInt();
		alarm = in.readInt();
		vibration = in.readInt();
		insistent = in.readInt();
		ringtone = in.readString();
		status = in.readInt();
		extraInt1 = in.readInt();
		extraInt2 = in.readInt();
		extraInt3 = in.readInt();
		extraString1 = in.readString();
		extraString2 = in.readString();
		extraString3 = in.readString();
		extraLong1 = in.readLong();
		extraLong2 = in.readLong();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags apply.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each Long and Integer field is unboxed here, so a null field stops the write with
		// NullPointerException. String fields go through writeString, which accepts null.
		dest.writeLong(reminderId);
		dest.writeInt(color);
		dest.writeString(message);
		dest.writeLong(date);
		dest.writeLong(dateTo);
		dest.writeInt(hour);
		dest.writeInt(minute);
		dest.writeInt(preAlarm);
		dest.writeInt(repeatType);
		dest.writeInt(repeatTimes);
		dest.writeInt(repeatMonday);
		dest.writeInt(repeatTuesday);
		dest.writeInt(repeatWednesday);
		dest.writeInt(repeatThursday);
		dest.writeInt(repeatFriday);
		dest.writeInt(repeatSaturday);
		dest.writeInt(repeatSunday);
		dest.writeInt(action);
		dest.writeString(actionContact);
		dest.writeString(actionSubject);
		dest.writeString(actionMessage);
		dest.writeString(actionAttachment);
		dest.writeString(image);
		dest.writeInt(priority);
		dest.writeInt(alarm);
		dest.writeInt(vibration);
		dest.writeInt(insistent);
		dest.writeString(ringtone);
		dest.writeInt(status);
		dest.writeInt(extraInt1);
		dest.writeInt(extraInt2);
		dest.writeInt(extraInt3);
		dest.writeString(extraString1);
		dest.writeString(extraString2);
		dest.writeString(extraString3);
		dest.writeLong(extraLong1);
		dest.writeLong(extraLong2);
	}

	/**
	 * Parcel readers call createFromParcel and newArray, which delegate to fromParcel and
	 * createArray.
	 */
	public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
		public Reminder fromParcel(Parcel in) {
			return new Reminder(in);
		}

		public Reminder[] createArray(int size) {
			return new Reminder[size];
		}

		@Override
		public Reminder createFromParcel(Parcel in) {
			return fromParcel(in);
		}

		@Override
		public Reminder[] newArray(int size) {
			return createArray(size);
		}
	};
}
