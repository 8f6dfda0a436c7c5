/*
 * Starts the forecast update service on every broadcast it receives, whatever its action, after
 * logging that action.
 */
package pririvel.torlatra.com.mylibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pririvel.torlatra.com.mylibrary.UpdateServise;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;

/** Receiver for starting UpdateServise
 *
 */
public class UpdateForecastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogCollector.Log("UpdateForecastReceiver ON_RECEIVE " + intent.getAction());
        //Launch update service
        Intent UpdateServiceInt = new Intent(context, UpdateServise.class);
        // If the service is already running, this request reaches it as another start command
        // rather than creating a second instance.
        context.startService(UpdateServiceInt);
    }
}
