/*
 * Runs the app the way a user would under Robolectric and prints each screen and toast it reaches.
 * start installs three packages, resolves the app's own launcher activity, then alternates printed
 * user actions with startNext and show. startNext runs the queued services before building the
 * activity the app started. show runs services, advances the main looper, then prints the visible
 * view tree and any toasts not yet printed. The toasts counter carries over between show calls,
 * and each step's services must run before the next screen is read.
 */
package ca.lanrotra.carlo.apkdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app as a user would, with Robolectric as the host: installs a few apps, starts the
 * launcher activity that the manifest names, runs the services the app starts, answers the folder
 * picker with a folder of the storage documents stand-in, and prints each screen and toast.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Count of toasts already printed by show; it only grows, so each show prints just the toasts
     * that appeared since the previous call.
     */
    private int toasts = 0;

    @Test
    public void start() throws Exception {
        // Install times are in epoch milliseconds; under the newest-first order the tests check,
        // Maps would list before Notes, and Notes before Camera.
        Host.install("com.example.camera", "Camera", 1_700_000_000_000L);
        Host.install("org.example.notes", "Notes", 1_710_000_000_000L);
        Host.install("net.example.maps", "Maps", 1_720_000_000_000L);

        // Restricting the launcher query to the app's own package makes resolveActivity return the
        // app's launcher activity rather than one from the installed packages.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        ActivityInfo info = application.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // setClassName makes the intent explicit, which create relies on because it reads the
        // component's class name.
        Activity main = create(launcher.setClassName(info.packageName, info.name));

        // On a first launch the main activity starts onboarding, so the next started activity is
        // that screen.
        Activity onboarding = startNext();
        user("presses " + ((Button) onboarding.findViewById(R.id.onboardingDoneButton)).getText());
        onboarding.findViewById(R.id.onboardingDoneButton).performClick();
        show(main);

        ListView list = main.findViewById(R.id.appsListView);
        user("taps the first row");
        // With no download location set yet, tapping a row opens settings, which at once asks the
        // folder picker for a result.
        list.performItemClick(null, 0, 0);
        Activity settings = startNext();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        System.out.println("host: " + picker.intent.getAction() + " answered with the folder Download");
        // pickFolder registers the documents provider and creates the folder, so the returned tree
        // Uri is one the app can write to.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Host.pickFolder("Download")));
        user("presses Back");
        settings.onBackPressed();
        show(main);

        user("taps the first row");
        // The second tap has a location, so the save runs and show prints its toast.
        list.performItemClick(null, 0, 0);
        show(main);
    }

    private static void user(String action) {
        System.out.println("\nuser " + action);
    }

    /** Starts an activity as Android would. */
    private static Activity create(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume, so its views exist and are
        // laid out before printing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the services started so far, then starts and prints the activity started last. */
    private Activity startNext() throws ClassNotFoundException {
        Host.runServices();
        Activity activity = create(shadowOf(application).getNextStartedActivity());
        show(activity);
        return activity;
    }

    private void show(Activity activity) {
        Host.runServices();
        // Moving the clock on by 100 ms lets delayed main-thread posts run before the screen is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getName()
                + (activity.isFinishing() ? ", closed)" : ")"));
        if (!activity.isFinishing()) {
            print(activity.getWindow().getDecorView(), "   ");
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Buttons are TextViews too; the brackets tell them apart from plain text.
            System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
        }
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().size() > 0) {
            Menu menu = ((Toolbar) view).getMenu();
            StringBuilder items = new StringBuilder(indent + "menu:");
            for (int i = 0; i < menu.size(); i++) {
                items.append(" [").append(menu.getItem(i).getTitle()).append(']');
            }
            System.out.println(items);
        }
        if (view instanceof ViewGroup) {
            // Each ListView row gets an extra "| " so rows stand out from the views around the
            // list.
            String inner = view instanceof ListView ? indent + "| " : indent;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }
}
