package pririvel.torlatra.com.mylibrary.receivers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pririvel.torlatra.com.mylibrary.UpdateServise;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;

//Boot receiver for catching boot of device
public class BootBroadcastReceiver extends BroadcastReceiver
{

    //List of Services that we need to launch with AOS
    private Class[] servicesClasses = {UpdateServise.class};

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        LaunchServices(context);
    }

    // Launch services for update forecast data
    private void LaunchServices(Context context)
    {
        // Start a list of services:
        for (Class<Service> serviceClass : servicesClasses)
        {
            // One explicit intent per class in servicesClasses, started in array order, so adding
            // a class to that array is enough to launch it too.
            Intent serviceLaunch = new Intent(context, serviceClass);
            context.startService(serviceLaunch);
        }
        LogCollector.Log("Sevices: " + servicesClasses + "sucesfull launched");
    }

}
