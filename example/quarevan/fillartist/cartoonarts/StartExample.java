/*
 * Runs the app once under Robolectric against a local HTTP server and prints what each screen
 * shows. start builds SplashScreen, advances the main looper by two seconds, and then builds
 * whichever activity the splash asked to start, using that Intent. It sends the connectivity
 * broadcast, waits on the looper, and polls until the dashboard list is filled, then prints its
 * links. print walks the whole view tree through collectTexts.
 */
package quarevan.fillartist.cartoonarts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import quarevan.fillartist.cartoonarts.ads.Start;

/**
 * Starts the app under Robolectric, playing the host's part and no more: it starts the backend
 * stand-in, points AppConfig.dashboardUrl at it, launches SplashScreen, lets time pass, sends the
 * connectivity broadcast as the system would, and prints each screen it reaches.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port. AppConfig.dashboardUrl is set before any
        // activity is built, so the launch reaches this server.
        BackendServer backend = new BackendServer(0, new File("stubs/server/styles"));
        AppConfig.dashboardUrl = backend.dashboardUrl();

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Start start = Robolectric.buildActivity(Start.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        print(start);

        start.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Polls at most 500 times at 10 ms, about 5 s of real time, until the list holds 11 links.
        // The real sleep gives work off the main thread time to finish, and idle() then runs what
        // it posted on the main looper. If the limit is hit, the loop ends anyway and the printed
        // count shows the shortfall.
        for (int i = 0; i < 500 && Start.items.size() < 11; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Start: dashboard list loaded, " + Start.items.size() + " links");
        for (TextHolder link : Start.items) {
            System.out.println("  " + link.getValue());
        }
        backend.stop();
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println(activity.getClass().getSimpleName() + ":" + texts);
    }

    /**
     * Depth-first walk. A view that is not VISIBLE ends its branch, so nothing beneath it is
     * printed. TextViews with empty text add nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
