/*
 * Stores the application context in a static field when the application is created.
 */
package ca.lanrotra.carlo.apkdownloader;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

}
