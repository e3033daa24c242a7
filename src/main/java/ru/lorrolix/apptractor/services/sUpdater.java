package ru.lorrolix.apptractor.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.activeandroid.query.Select;

import ru.lorrolix.apptractor.TheApp;
import ru.lorrolix.apptractor.data.models.News;

/**
 * Service that checks every 3,600,000 ms (one hour) and, while the main screen is not in focus,
 * asks the network layer for news after a stored date.
 */
public class sUpdater extends Service {
    private static final String TAG = sUpdater.class.getSimpleName();

    private static final int REFRESH_TIMEOUT = 60 * 60 * 1000; // hour in ms

    private Handler hRefreshCycle;

    private TheApp app;

    // CONSTRUCTORS, INITIALIZATION
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate() " + this);
        app = (TheApp) getApplication();

        hRefreshCycle = new Handler();
        hRefreshCycle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!app.isMainInFocus) {
                    Log.d(TAG, "sUpdater update!");
                    // DESC order with a single row gives the latest stored news_date, so only
                    // newer news is asked for. With no news stored, nothing is requested.
                    News lastNews = new Select().from(News.class).orderBy("news_date DESC").executeSingle();
                    if (lastNews != null) {
                        app.net.loadNewsAfterDate(20, lastNews.date);
                    }
                }
                // Reposted whatever the focus, so the cycle goes on while the service lives.
                hRefreshCycle.postDelayed(this, REFRESH_TIMEOUT);
            }
        }, REFRESH_TIMEOUT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() " + this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "sUpdater is binded");

        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "sUpdater is unbinded");

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy()");

        // Passing null removes every pending callback, so the cycle cannot fire after destroy.
        hRefreshCycle.removeCallbacksAndMessages(null);
    }
}
