/*
 * Stub: a small replacement of the ActiveAndroid ORM's Application (the real library is served by
 * no registry here). Opens the app's database when the application starts.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
