/*
 * Robolectric tests for the ad screen that the app launches into. Online, it loads a page in a web
 * view and reveals the continue button after a delay. Offline, it shows its own ad button, which
 * opens a store listing. If only the paid package is installed, without its saved data, the ad is
 * still shown. The launch helper also checks that Ads is the package's launch activity.
 */
package com.dravonex.my_secure_notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

  /**
   * Starts Ads with the same intent the launcher would send, and fails first if the launch
   * activity is anything other than Ads.
   */
  private Ads launch() {
    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(Ads.class.getName(), launcher.getComponent().getClassName());
    return Robolectric.buildActivity(Ads.class, launcher).setup().get();
  }

  @Test
  public void launcherShowsTheAdThenContinueOpensTheMainMenu() {
    Ads ads = launch();
    WebView page = ads.findViewById(R.id.adsDisplay);
    View continueButton = ads.findViewById(R.id.button_continue);
    // Right after setup the page is visible and loading, while both the ad button and the continue
    // button are hidden.
    assertEquals(View.VISIBLE, page.getVisibility());
    assertEquals("http://www.notes-ads.example/my_secure_notes_big.html", shadowOf(page).getLastLoadedUrl());
    assertEquals(View.INVISIBLE, ads.findViewById(R.id.my_ad).getVisibility());
    assertEquals(View.INVISIBLE, continueButton.getVisibility());

    // Running two seconds of posted main-looper work is what makes the continue button appear, so
    // the test depends on the delay being no longer than that.
    ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, continueButton.getVisibility());
    continueButton.performClick();

    // Continue must start MainMenu and finish Ads so that back does not return to the ad. The menu
    // is then built from that same intent to check that its six buttons are shown.
    Intent next = shadowOf(ads).getNextStartedActivity();
    assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
    assertTrue(ads.isFinishing());
    MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
    for (int id : new int[] {R.id.btn_notes, R.id.btn_personal_data, R.id.menu_backup, R.id.menu_pass,
        R.id.btn_settings, R.id.btn_exit}) {
      assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
    }
  }

  @Test
  public void offlineShowsTheAdButtonWhichOpensTheStoreLink() {
    Context context = RuntimeEnvironment.getApplication();
    // A null active network counts as no connection, which makes Ads hide the web view and show
    // its own button.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Ads ads = launch();
    assertEquals(View.INVISIBLE, ads.findViewById(R.id.adsDisplay).getVisibility());
    View adButton = ads.findViewById(R.id.my_ad);
    assertEquals(View.VISIBLE, adButton.getVisibility());

    adButton.performClick();
    Intent store = shadowOf(ads).getNextStartedActivity();
    // The click opens the listing as a plain ACTION_VIEW of a web address.
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.notesvendor.my_secure_notes_pro",
        store.getDataString());
  }

  @Test
  public void installedProPackageWithoutItsSavedDataStillShowsTheAd() {
    // Installs only the paid package, with none of its saved data, and gives the device a fixed
    // ANDROID_ID. Ads must then leave RetData false, stay open and show the page.
    PackageInfo pro = new PackageInfo();
    pro.packageName = "com.notesvendor.my_secure_notes_pro";
    pro.versionCode = 1;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    Ads ads = launch();
    assertTrue(!ads.RetData);
    assertTrue(!ads.isFinishing());
    assertEquals(View.VISIBLE, ads.findViewById(R.id.adsDisplay).getVisibility());
  }
}
