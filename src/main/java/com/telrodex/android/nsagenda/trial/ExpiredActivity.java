/*
 * Shows a screen that removes this app's DeviceAdminReceiver from the active device admins as soon
 * as it is created, then wires buttons to a store link, DbxUserActivity, a store listing, a
 * prefilled email, a web page and HelpActivity. The close button is the only way the screen
 * finishes itself, since back presses are ignored and outside touches do not close it.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ExpiredActivity extends Activity {

    /**
     * Set to the newest instance in onCreate and public so code outside this class can reach it; a
     * later creation overwrites it.
     */
    public static Activity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expired);

        instance = this;

        // Runs on every creation, including a recreation such as a rotation, before any button is
        // wired, so reaching this screen is enough to drop the admin.
        ComponentName cn = new ComponentName(this, DeviceAdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager)this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.removeActiveAdmin(cn);

        // Together with the empty onBackPressed, this keeps a dialog-style window open until
        // bClose is pressed.
        setFinishOnTouchOutside(false);

        TextView btDownload = (TextView) findViewById(R.id.bDownload);
        btDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String urlMarket;

                // When MyApp.isAppInstalled reports MyApp.vendingPackageName as present, the app
                // link is used; otherwise the browser link is used. Either one is opened with
                // ACTION_VIEW.
                if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName))  {
                    urlMarket = getResources().getString(R.string.fullVerLinkAppGoogle);
                } else {
                    urlMarket = getResources().getString(R.string.fullVerLinkGoogleBrowser);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                startActivity(intent);
            }
        });

        TextView btSave = (TextView) findViewById(R.id.bSaveData);
        btSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ExpiredActivity.this, DbxUserActivity.class);
                startActivity(intent);
            }
        });

        TextView btClose = (TextView) findViewById(R.id.bClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton buttonGoogle = (ImageButton) findViewById(R.id.bGooglePlay);
        buttonGoogle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String urlMarket;

                if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName))  {
                    urlMarket = getResources().getString(R.string.LinkGoogle);
                } else {
                    urlMarket = getResources().getString(R.string.LinkGoogleBrowser);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                startActivity(intent);
            }
        });

        ImageButton buttonEmail = (ImageButton) findViewById(R.id.bEmail);
        buttonEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String osVersion  = Build.VERSION.RELEASE;
                String deviceName = Build.MANUFACTURER;
                String deviceModel = Build.MODEL;

                // Builds the subject suffix from the app version, maker, model and OS release;
                // version 2.0, maker X, model M1 and release 9 give v2.0 X M1 a9.
                String deviceInfo = "v"+MyApp.appVersionName+
                        " "+deviceName+
                        " "+deviceModel+
                        " a"+osVersion;


                Intent intent= new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type steers the chooser toward email apps, and the chooser is
                // created with no title.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.infoEmail)});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name)+" "+deviceInfo);

                Intent chooser = Intent.createChooser(intent, null);
                startActivity(chooser);
            }
        });

        ImageButton buttonWeb = (ImageButton) findViewById(R.id.bWebSite);
        buttonWeb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String url = getResources().getString(R.string.infoWeb);

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        ImageButton buttonHelp = (ImageButton) findViewById(R.id.bHelp);
        buttonHelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ExpiredActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Left empty so the back key does nothing; the user leaves only through bClose or by starting
     * another activity from the buttons.
     */
    @Override
    public void onBackPressed(){
    }

}
