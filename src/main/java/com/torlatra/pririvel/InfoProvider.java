/*
 * Collects the app version, device model, OS release, default locale and screen metrics, and
 * formats them once as newline-separated name=value text that later calls reuse. getDeviceInfo
 * triggers initMetaData on its first call, using the application context. After that the cached
 * text is returned without refreshing.
 */
package com.torlatra.pririvel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

/**
 * InfoProvider
 * Provides different kinds of info about application, user and device.
 */
public class InfoProvider {
  final static String APP_ID_NAME                    = "app_id"; 
  
  final static String APP_VERSION_NAME               = "app_version"; 
  final static String DEVICE_NAME                    = "device_name"; 
  final static String DEVICE_OS_VERSION_NAME         = "os_version";
  final static String DEVICE_LANGUAGE                = "language";
  final static String DEVICE_TYPE_NAME               = "device_type";
  final static String CONNECT_LIBRARY_VERSION_NAME   = "library_version";
  final static String DEVICE_SCREEN_DENSITY          = "screen_density";
  final static String DEVICE_SCREEN_LAYOUT_SIZE      = "screen_layout_size";
  final static String DEVICE_COUNTRY_CODE            = "country_code";

  final String        TJC_SPEND_TAP_POINTS           = "tap_points";

  /* device information */
  private static String deviceName = "";
  private static String deviceOSVersion = "";
  private static String deviceCountryCode = "";
  private static String deviceLanguage = "";
  
  private static String appVersion = "";
  private static String deviceScreenDensity = "";
  private static String deviceScreenLayoutSize = "";
  private static String urlParams = "";
  
  private static void initMetaData(Context context) {
    PackageManager pm = context.getPackageManager();
    // A failure in this first block returns before the screen block runs, so the screen fields
    // stay empty and their lines are left out of the text.
    try {
      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      appVersion = packageInfo.versionName;
      deviceName = android.os.Build.MODEL;
      deviceOSVersion = android.os.Build.VERSION.RELEASE;
      deviceCountryCode = Locale.getDefault().getCountry();
      deviceLanguage = Locale.getDefault().getLanguage();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
    // A failure before the assignments is ignored and leaves both screen values empty, which drops
    // the two screen lines below.
    try {
      DisplayMetrics displaymetrics = new DisplayMetrics();
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      display.getMetrics(displaymetrics);
      Configuration config = context.getResources().getConfiguration();
      deviceScreenDensity = displaymetrics.densityDpi + "";
      // Only the size bits of screenLayout are kept, e.g. 2 for
      // Configuration.SCREENLAYOUT_SIZE_NORMAL.
      deviceScreenLayoutSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + "";
    }
    catch (Exception ex) {
    }
  }
  
  /**
   * Return information about the device: 
   * @return A string containing name-value pairs separated by newline symbols
   */
  public static String getDeviceInfo() {
    // The built text is never empty, since the keys are always written. So even a first collection
    // that failed is not retried, and every later call returns the same text.
    if (urlParams == "") {
      initMetaData(WeatherApplication.getAppContext());
      urlParams = DEVICE_NAME + "=" + deviceName + "\n";
      urlParams += DEVICE_OS_VERSION_NAME + "=" + deviceOSVersion + "\n";
      urlParams += DEVICE_COUNTRY_CODE + "=" + deviceCountryCode + "\n";
      urlParams += DEVICE_LANGUAGE + "=" + deviceLanguage + "\n";
      urlParams += APP_VERSION_NAME + "=" + appVersion + "\n";
      // Screen lines are added only when both screen values were obtained.
      if (deviceScreenDensity.length() > 0 && deviceScreenLayoutSize.length() > 0) {
        urlParams += DEVICE_SCREEN_DENSITY + "=" + deviceScreenDensity + "\n";
        urlParams += DEVICE_SCREEN_LAYOUT_SIZE + "=" + deviceScreenLayoutSize + "\n";
      }
    }
    return urlParams;
  }
  
}
