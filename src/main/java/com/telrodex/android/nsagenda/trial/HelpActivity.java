/*
 * Loads the whole help text from a raw resource, choosing help_lite or help by MyApp.trialMode,
 * and shows it in a scrollable TextView under a toolbar that has the launcher logo and a help
 * subtitle.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class HelpActivity extends AppCompatActivity {

    public static Activity instance;

    Toolbar toolbar;
    TextView helpText;

    /**
     * Reads the chosen resource as UTF-8 line by line and appends a newline after every line, so
     * the result always ends with one even if the file's last line lacks it; an empty file gives
     * an empty string.
     */
    private String readHelpText() {

        BufferedReader reader = null;

        if (MyApp.trialMode) {
            reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.help_lite), Charset.forName("UTF8")));
        } else {
            reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.help), Charset.forName("UTF8")));
        }

        String mLine = "";
        String textHelp = "";

        // On an IOException the text read so far is returned, and the finally block closes the
        // reader in every case.
        try {
            while ((mLine = reader.readLine()) != null) {
                textHelp = textHelp + mLine + "\n";
            }
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return textHelp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        instance = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // use the toolbar as this activity's action bar
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setSubtitle(R.string.action_main_help);

        helpText = (TextView) findViewById(R.id.tHelp);
        helpText.setText(readHelpText());
        // Lets the TextView scroll its own text by touch, so a long help file stays readable.
        helpText.setMovementMethod(new ScrollingMovementMethod());

    }

}
