/*
 * Stand-in for the newer ads SDK's initializer: no ad service is reached, so it hands its
 * listener a startup status at once.
 */
package advertising;

import android.content.Context;

import adinit.AdsStartupStatus;

public class AdsInitializer {

    /** Told when the ads startup has completed. */
    public interface StartupListener {
        void onStartupComplete(AdsStartupStatus status);
    }

    public static void initialize(Context context, StartupListener listener) {
        listener.onStartupComplete(new AdsStartupStatus());
    }
}
