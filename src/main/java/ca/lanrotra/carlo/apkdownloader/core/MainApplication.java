package ca.lanrotra.carlo.apkdownloader.core;

import android.app.Application;

/**
 * Main application class.
 * Can be used for preparing the application before all other application objects (activities,
 * services, broadcast receivers and content providers).
 */
public class MainApplication extends Application {

}
