/*
 * An Android Service that runs each start request on a one-thread executor. Every onStartCommand
 * queues an UpdateForecastRunnable that sleeps, refreshes the forecast through ProviderManager and
 * then calls stopSelf with its own start id. With a single thread, requests run one at a time in
 * arrival order.
 */
package pririvel.torlatra.com.mylibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import pririvel.torlatra.com.mylibrary.tools.LogCollector;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UpdateServise extends Service {
    ExecutorService executorService;

    class UpdateForecastRunnable implements Runnable {
        int startId;
        /**
         * time is the delay in seconds before the refresh; onStartCommand sets only startId, so
         * time keeps its default of 0 unless something else assigns it.
         */
        int time;

        public UpdateForecastRunnable() {
            LogCollector.Log("UpdateService " + startId + " create");
        }

        public void run() {
            LogCollector.Log("UpdateService " + startId + " start, time = "
                    + time);
            try {
                TimeUnit.SECONDS.sleep(time);
                ProviderManager.UpdateWeatherForecast(getApplicationContext());
            } catch (Exception e) {
                // Failures are printed rather than rethrown, so stop() still runs and the start id
                // is released.
                e.printStackTrace();
            }
            stop();
        }

        void stop() {
            LogCollector.Log("UpdateService " + startId + " end, stopSelf(" + startId + ")");
            // stopSelf(int) stops the service only when this id is the latest start request, so an
            // earlier task finishing cannot end the service while a newer request is still queued.
            stopSelf(startId);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateForecastRunnable updateForecastRunnable = new UpdateForecastRunnable();
        updateForecastRunnable.startId = startId;
        executorService.execute(updateForecastRunnable);
        return super.onStartCommand(intent, flags, startId);
    }

    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so the executor exists by the time a task is
        // queued.
        executorService = Executors.newFixedThreadPool(1);
        LogCollector.Log("Service Created. UpdateService");
    }

    public IBinder onBind(Intent intent) {
        LogCollector.Log("onBind UpdateService");
        return null;
    }

    public void onDestroy() {
        // shutdown() lets already queued tasks finish but refuses new ones.
        executorService.shutdown();
        LogCollector.Log("Service onDestroy()");
        super.onDestroy();
    }
}
