/*
 * Builds an about screen whose layout and content depend on flags in MyApp. In trial mode it uses
 * the lite layout and shows a limited or unlocked title plus a key download button, with their
 * visibility set by MyApp.isSignatureValid. When premiumUnlocked is set, it shows and wires the
 * full-version download. Every run then sets the version text and wires the store, email, web and
 * three app-image buttons, so both layouts need all of those views. Each store link picks an app
 * URL or a browser URL depending on whether MyApp.isAppInstalled reports MyApp.vendingPackageName.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InfoActivity extends Activity {

    /**
     * Overwritten by each new instance in onCreate and public so code outside this class can reach
     * the current screen.
     */
    public static Activity instance;

    ImageView app01Image;
    ImageView app02Image;
    ImageView app03Image;

    /**
     * limitedTitle, downloadButton and limitedDownloadLayout are looked up only in trial mode, and
     * downloadLayout only when premiumUnlocked is set, so any of them may stay null.
     */
    TextView limitedTitle;
    LinearLayout downloadLayout;

    TextView downloadButton;
    LinearLayout limitedDownloadLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout choice decides which view ids exist; the trial block below reads AppLimited,
        // bDownload and downloadLayout, so the lite layout must provide them.
        if (MyApp.trialMode) {
            setContentView(R.layout.activity_info_lite);
        } else {
            setContentView(R.layout.activity_info);
        }

        instance = this;

        if (MyApp.trialMode) {

            limitedTitle = (TextView) findViewById(R.id.AppLimited);

            String versionType;

            // An invalid signature shows the limited title and the key download layout, while a
            // valid one shows the unlocked title and hides that layout; the check runs once for
            // each. The title wraps the string in parentheses, so a resource text T shows as (T).
            if (!MyApp.isSignatureValid(InfoActivity.this)) {
                versionType = '(' + getResources().getString(R.string.txtLimitedVersionTitle) + ')';
            } else {
                versionType = '(' + getResources().getString(R.string.txtUnlockedVersionTitle) + ')';
            }

            limitedTitle.setText(versionType);

            downloadButton = (TextView) findViewById(R.id.bDownload);
            limitedDownloadLayout = (LinearLayout) findViewById(R.id.downloadLayout);


            if (!MyApp.isSignatureValid(InfoActivity.this)) {
                limitedDownloadLayout.setVisibility(View.VISIBLE);
            } else {
                limitedDownloadLayout.setVisibility(View.GONE);
            }

            downloadButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String urlMarket;

                    // Opens the key listing rather than the full-version listing, again choosing
                    // the app or browser URL by the installation check.
                    if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName))  {
                        urlMarket = getResources().getString(R.string.fullVerKeyLinkAppGoogle);
                    } else {
                        urlMarket = getResources().getString(R.string.fullVerKeyLinkGoogleBrowser);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                    startActivity(intent);

                }
            });
        }

        TextView version = (TextView) findViewById(R.id.AppVersion);

        // Joins the infoVersion text and MyApp.appVersionName with one space, so a version name
        // 2.0 shows as that text followed by a space and 2.0.
        String appVersion = getResources().getString(R.string.infoVersion) + ' ' + MyApp.appVersionName;

        version.setText(appVersion);

        // This block looks up bDownload and downloadLayout by the same ids as the trial block.
        // When both trialMode and premiumUnlocked hold, its listener therefore replaces the key
        // link set above, and the layout ends visible even if the signature check hid it.
        if (MyApp.premiumUnlocked) {
            TextView downloadFull = (TextView) findViewById(R.id.bDownload);
            downloadLayout = (LinearLayout) findViewById(R.id.downloadLayout);

            if (MyApp.premiumUnlocked) {
                downloadLayout.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.GONE);
            }

            downloadFull.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String urlMarket;

                    if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName))  {
                        urlMarket = getResources().getString(R.string.fullVerLinkAppGoogle);
                    } else {
                        urlMarket = getResources().getString(R.string.fullVerLinkGoogleBrowser);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                    startActivity(intent);
                }
            });
        }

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
                // A valid signature appends k right after the OS release. For version 2.0, maker
                // X, model M1 and release 9, the subject suffix is v2.0 X M1 a9k, or v2.0 X M1 a9
                // when the signature is invalid.
                String limited = null;
                if (MyApp.isSignatureValid(InfoActivity.this)) {
                    limited = "k";
                } else {
                    limited = "";
                }
                String deviceInfo = "v"+MyApp.appVersionName+
                        " "+deviceName+
                        " "+deviceModel+
                        " a"+osVersion+limited;

                Intent intent= new Intent(android.content.Intent.ACTION_SEND);
                // message/rfc822 steers the untitled chooser toward email apps, with the infoEmail
                // address as the only recipient.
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

        // Each of the three images opens its own store listing, using the App01, App02 or App03
        // pair of app and browser URLs under the same installation check.
        app01Image = (ImageView) findViewById(R.id.bApp01);
        app01Image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String urlMarket;

                if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName))  {
                    urlMarket = getResources().getString(R.string.App01LinkAppGoogle);
                } else {
                    urlMarket = getResources().getString(R.string.App01LinkAppGoogleBrowser);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                startActivity(intent);
            }
        });

        app02Image = (ImageView) findViewById(R.id.bApp02);
        app02Image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String urlMarket;

                if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName))  {
                    urlMarket = getResources().getString(R.string.App02LinkAppGoogle);
                } else {
                    urlMarket = getResources().getString(R.string.App02LinkAppGoogleBrowser);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                startActivity(intent);
            }
        });

        app03Image = (ImageView) findViewById(R.id.bApp03);
        app03Image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String urlMarket;

                if (MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName))  {
                    urlMarket = getResources().getString(R.string.App03LinkAppGoogle);
                } else {
                    urlMarket = getResources().getString(R.string.App03LinkAppGoogleBrowser);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
                startActivity(intent);
            }
        });
    }
}
