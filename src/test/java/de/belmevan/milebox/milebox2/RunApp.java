package de.belmevan.milebox.milebox2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from its launcher as a fresh install on a device with location on, against the
 * server stand-in on a free local port, and prints each screen the app opens with the texts it
 * shows, following the activities it starts (at most 10). Not part of `mvn test` (its name matches
 * no test pattern); run it with
 * mvn test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        HttpServer server = AppTestSupport.startServer();
        AppTestSupport.locationOn();
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The walk stops after 10 screens or when no screen of the app was started.
        for (int screen = 0; screen < 10 && intent != null; screen++) {
            // The activity is built with the intent that started it, so its extras arrive, and the
            // named class must be an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // the app's timers and server replies come in on the main looper; 5 s of its clock at most
            for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                // 50 steps of 100 ms give 5 s of looper time. The 20 ms sleeps give loopj's
                // threads real time to answer.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            // Only the latest dialog is printed, and only while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print(dialog.getWindow().getDecorView(), "  dialog ");
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // Intents for other apps and implicit intents without a component are printed and
            // skipped.
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("  starts " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        // A throw above leaves the server running until the JVM ends.
        AppTestSupport.stopServer(server);
    }

    private static void print(View view, String prefix) {
        // shown and on the screen (not a pager's neighbouring page)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped, but their children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button and EditText are both TextViews, so they are told apart before falling back
            // to "text".
            String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
            System.out.println(prefix + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
