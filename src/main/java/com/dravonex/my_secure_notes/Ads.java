/*
 * Shows a splash screen that either skips straight to MainMenu or shows an advert until the user
 * continues. onCreate first calls ReadData, which unlocks only when a named package is installed
 * with a positive versionCode and the first line of a file on external storage equals the MD5 hash
 * of the device's ANDROID_ID. When unlocked, MainMenu starts at once and this activity finishes.
 * Otherwise a web page is loaded into the WebView if a network is up, or a local button linking to
 * a store page is shown. The continue button appears two seconds after creation.
 */
package com.dravonex.my_secure_notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Ads extends Activity {
    /**
     * Returned by ReadSavedData when the file is missing or cannot be read, so ReadData then
     * compares the device hash against this value instead of file content.
     */
    public static String DefaultData = "81dc9bdb52d04dc20036dbd8313eb055";
    /**
     * Result of the last ReadData call; onCreate reads it to pick between skipping ahead and
     * showing the advert.
     */
    boolean RetData;

    private String getMarketURI(String marketURL){
        String returnURL;

        PackageManager packageManager = getPackageManager();
        Uri marketUri = Uri.parse("market://" + marketURL);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
        // Verify a market app can handle the link
        boolean isIntentSafe = marketIntent.resolveActivity(packageManager) != null;
        // Otherwise fall back to the web store
        if (isIntentSafe){
            returnURL = "market://" + marketURL;
        }
        else{
            returnURL = "https://play.google.com/store/apps/" + marketURL;
        }
        return returnURL;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null NetworkInfo means there is no active network and gives false; a network that is still
     * connecting already counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean ret;
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns the package's versionCode, or 0 when the package is not found, so callers test for a
     * value above 0. The first lookup's result is discarded; it only throws early for a missing
     * package. A package whose versionCode is 0 is treated as not installed.
     */
    private int appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        int app_installed = 0;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            PackageInfo pInfo = null;
            pInfo = getPackageManager().getPackageInfo(uri, 0);
            app_installed = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return app_installed;
    }

    /**
     * Reads only the first line of system_O01/android.dat under the external storage root. An
     * empty file makes readLine return null, and that null is returned as is.
     */
    public String ReadSavedData() {
        String savedMD5Data;
        File root = Environment.getExternalStorageDirectory();
        try {
            FileInputStream fi = new FileInputStream(root.getAbsolutePath() + "/system_O01/android.dat");
            DataInputStream in = new DataInputStream(fi);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            try {
                savedMD5Data = br.readLine();
            } catch (IOException e) {
                savedMD5Data = DefaultData;
            }
        } catch (FileNotFoundException e) {
            savedMD5Data = DefaultData;
        }
        return savedMD5Data;
    }

    /**
     * Both conditions must hold: the package check runs first, so the ID is hashed and the file
     * read only when the package is installed. The hex strings are compared ignoring case, so
     * upper- and lowercase hashes both match.
     */
    boolean ReadData() {
        // read saved MD5Data
        int ret = 0;
        if ( (appInstalledOrNot("com.notesvendor.my_secure_notes_pro")) > 0 ) {
            String s = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            s = MD5.getHashString(s);
            String s2 = ReadSavedData();
            if (s.equalsIgnoreCase(s2)) { ret = 1; }
        }
        RetData = (ret == 1);
        return RetData;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        setTitle(R.string.app_name);

        // read saved MD5Data
        ReadData();

        final Button my_ad = (Button) findViewById(R.id.my_ad);
        final Button button_continue = (Button) findViewById(R.id.button_continue);
        // Hidden at first; the delayed task further down reveals it.
        button_continue.setVisibility( View.INVISIBLE);
        button_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Ads.this, MainMenu.class);
                startActivity(i);
                finish();
            }
        });
        // On the unlocked path this activity finishes at once, but the delayed reveal below is
        // still posted.
        if (RetData) {
            Intent i = new Intent(Ads.this, MainMenu.class);
            startActivity(i);
            finish();
        } else {
            final WebView adsDisplay = (WebView) findViewById(R.id.adsDisplay);
            // Online shows the remote page with JavaScript enabled and hides the local button;
            // offline hides the WebView and shows that button instead.
            if (isOnline()) {
                adsDisplay.setVisibility( View.VISIBLE );
                adsDisplay.getSettings().setJavaScriptEnabled(true);
                adsDisplay.loadUrl("http://www.notes-ads.example/my_secure_notes_big.html");
                my_ad.setVisibility( View.INVISIBLE );
            } else {
                adsDisplay.setVisibility( View.INVISIBLE );
                my_ad.setVisibility( View.VISIBLE );
            }
        }

        // Posted on every path; after 2000 ms the continue button is looked up again and made
        // visible.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                final Button button_continue = (Button) findViewById(R.id.button_continue);
                button_continue.setVisibility( View.VISIBLE );
                }
        }, 2000);

        my_ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The store path comes from the my_ad string resource and is turned into a full
                // link by getMarketURI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketURI(getResources().getString(R.string.my_ad)) )));
            }
        });
    }



}
