/*
 * Opens this package's launcher activity when a broadcast with the load-main-app action arrives;
 * broadcasts with any other action are only logged.
 */
package pririvel.torlatra.com.mylibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import pririvel.torlatra.com.mylibrary.config.ACTION_KEYS;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;

//Receiver for launching the main application
public class LoadMainApplicationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogCollector.Log("LoadMainApplicationReceiver " + intent.getAction());
        // Calling equals on the constant means a null action just skips the launch instead of
        // throwing.
        if (ACTION_KEYS.ACTION_LOAD_MAIN_APP.equals(intent.getAction()))
        {
            // Start the launcher activity of this package
            PackageManager manager = context.getPackageManager();
            // The returned intent is null when the package declares no launcher activity.
            Intent i = manager.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(i);
        }
    }
}
