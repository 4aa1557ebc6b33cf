/*
 * Checks this device against a remote XML list of users on a background thread and reports whether
 * its 60-day period has ended, counting from the matching record's timestamp. checkRegistration
 * downloads and parses the list, finds the first user whose android_id equals the device key, and
 * sets daysLeft and the result. deliverResult then runs on the UI thread and passes the error or
 * the result to the listener. For a matched device that has not expired, it also toasts the
 * smaller of daysLeft and TrialChecker.getDaysRemaining. The nested XmlReader extracts child
 * element text.
 */
package com.telrodex.android.license;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.telrodex.android.nsagenda.trial.MyApp;
import com.telrodex.android.nsagenda.trial.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserCheckTask extends AsyncTask<Void, Void, Boolean>{

    private final Context context;
    /**
     * Written by checkRegistration on the worker thread and read in deliverResult; a non-null
     * value suppresses both the result callback and the toast.
     */
    private Exception error;
    private final CheckListener listener;
    /**
     * Stays null unless a matching user is found, which is how deliverResult knows to skip the
     * countdown toast.
     */
    Long daysLeft;

    public interface CheckListener {
        void onCheckResult(Boolean result);
        void onCheckError(Exception error);
    }

    public UserCheckTask(Context context, CheckListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkRegistration(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    protected Boolean checkRegistration(Void... params) {

        HttpURLConnection c;
        InputStream is;
        Boolean result = false;

        try {
            URL url = new URL("http://www.agenda-vendor.example/xml-evo/users.xml");
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();
            // Same "<android id>-<serial>" key that RegisterTask sends.
            String uuid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + Build.SERIAL;
            if (uuid == null || uuid.equals("")) {
                uuid = "xxxx-" + MyApp.deviceManufacturer + "-" + MyApp.deviceModel + "-xxxx";
            }
            is = c.getInputStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            org.w3c.dom.Document doc = builder.parse(is);
            XmlReader reader = new XmlReader();
            org.w3c.dom.Document newDoc = reader.getDocument(doc);

            NodeList users = newDoc.getElementsByTagName("user");
            // Each non-matching user leaves result false. The first match decides the result and
            // ends the loop, so any later duplicate entries are ignored. A user without an
            // android_id yields "", which never equals the key because the key always contains
            // "-".
            for (int i = 0; i < users.getLength(); i++) {
                org.w3c.dom.Element user = (org.w3c.dom.Element) users.item(i);
                String check_uuid = reader.getChildText(user, "android_id");
                String timestamp = reader.getChildText(user, "data");

                if (check_uuid.equals(uuid)) {
                    Calendar updateCalendar = Calendar.getInstance();
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                    // A malformed or missing timestamp throws a ParseException, which is caught
                    // below and reported through onCheckError.
                    updateCalendar.setTime(fmt.parse(timestamp));
                    Long todayMills = System.currentTimeMillis();
                    updateCalendar.add(Calendar.DAY_OF_YEAR, 60);
                    Long finalDateMills = updateCalendar.getTimeInMillis();
                    Long remainingMills = finalDateMills - todayMills;
                    Long ml2days = 86400000L;
                    // Example: a record stamped exactly 10 days ago ends 50 days from now, giving
                    // 50 + 1 = 51.
                    daysLeft = ((remainingMills / ml2days) + 1L);
                    // Past the end, the shared expiry flag is set, so TrialChecker.isExpired
                    // returns true from then on.
                    if (todayMills > finalDateMills) {
                        PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putBoolean("isExpiredByPrefs", true).apply();
                        result = true;
                    } else result = false;
                    break;
                } else result = false;
            }

        }
        catch(Exception e){
            error = e;
        }

        return result;
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        if (error != null) {
            listener.onCheckError(error);
        }   else {
            listener.onCheckResult(result);
            // Only a matched, unexpired device has result false with a non-null daysLeft.
            if (!result && daysLeft != null) {
                String diff = daysLeft.toString();
                Long days = TrialChecker.getDaysRemaining();
                // Shows the smaller of the two counts; for example, daysLeft 40 and a global
                // remaining count of 12 displays "12".
                if (days < daysLeft) {
                    diff = days.toString();
                }
                String msgDemoDaysRemaining = context.getResources().getString(R.string.msgDemoDaysRemaining);
                Toast.makeText(context, msgDemoDaysRemaining + " " + diff, Toast.LENGTH_LONG).show();
                MyApp.showToast(context, R.string.msgBackupData, Toast.LENGTH_LONG);
            }
        }
    }

    public static class XmlReader {

        /**
         * Returns the value of the first direct child that is a plain text node, skipping
         * elements, comments and CDATA sections. Returns "" for a null node or when no such child
         * exists.
         */
        private final String getTextValue(Node node) {
            String value = "";
            if ((node != null) && node.hasChildNodes()) {
                Node child = node.getFirstChild();
                while (child != null){
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        value = child.getNodeValue();
                        break;
                    }
                    child = child.getNextSibling();
                }
            }
            return value;
        }

        public org.w3c.dom.Document getDocument(org.w3c.dom.Document doc){
            // Returns the same document it receives.
            return doc;
        }

        public String getChildText(org.w3c.dom.Element parent, String child){
            // Searches descendants at any depth, not only direct children, and takes the first
            // match; item(0) is null when the tag is absent, which getTextValue turns into "".
            Node el = parent.getElementsByTagName(child).item(0);
            return getTextValue(el);
        }
    }

}
