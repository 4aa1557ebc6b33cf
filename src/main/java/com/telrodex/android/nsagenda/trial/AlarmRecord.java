/*
 * Carries one alarm's details (times, title, category, contact fields, message parts, attachment
 * path and location) between Android components as a Parcelable. The nested AlarmTable names the
 * TableAlarm database table and its columns. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order, because a Parcel stores no field names. The static CREATOR is
 * what the platform calls to rebuild an instance.
 */
package com.telrodex.android.nsagenda.trial;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmRecord implements Parcelable{
    public Long id;
    public Long startTime;
    public Long endTime;
    public String title;
    public Long category;
    public String phoneNumber;
    public String email;
    public String subject;
    public String body;
    public String attachmentPath;
    public String location;


    /**
     * SliderActivity deletes a reminder's alarm rows through tableName and reminderIdColumn.
     */
    public static class AlarmTable {
        public static String tableName= "TableAlarm";
        public static String idColumn= "__id";
        public static String reminderIdColumn= "id_reminder";

        public static String repYearStartColumn= "rep_year_start";
        public static String repStartColumn = "rep_start";
        public static String repEndColumn = "rep_end";
        public static String repIntervalColumn= "rep_interval";

        public static String repDayColumn= "rep_day";
        public static String repMonthColumn= "rep_month";
        public static String repYearColumn= "rep_year";

        public static String repWeekColumn= "rep_week";
        public static String repWeekdayColumn= "rep_weekday";

        /**
         * All eleven column names, in the order listed above, for queries that need every column.
         */
        public static String[] allColumns= new String[]{idColumn, reminderIdColumn,repYearStartColumn,repStartColumn,repEndColumn,repIntervalColumn,repDayColumn,repMonthColumn,
                repYearColumn,repWeekColumn,repWeekdayColumn};
    }



    public static final Creator<AlarmRecord> CREATOR = new Creator<AlarmRecord>() {
        public AlarmRecord createFromParcel(Parcel in) {
            return new AlarmRecord(in);
        }

        public AlarmRecord[] newArray(int size) {
            return new AlarmRecord[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: three longs, a string, a long, then six
     * strings. One mismatch shifts every later value.
     */
    private  AlarmRecord(Parcel in){
        id= in.readLong();
        startTime= in.readLong();
        endTime= in.readLong();
        title= in.readString();
        category= in.readLong();
        phoneNumber= in.readString();
        email= in.readString();
        subject= in.readString();
        body= in.readString();
        attachmentPath= in.readString();
        location= in.readString();


    }

	public AlarmRecord() {

	}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so id, startTime, endTime and category must all be set; a
        // null one throws NullPointerException.
        dest.writeLong(id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(title);
        dest.writeLong(category);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(attachmentPath);
        dest.writeString(location);

    }

}
