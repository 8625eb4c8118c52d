/*
 * Checks the splash screen's timed hand-off. Once the delay passes, it starts the Start activity
 * and finishes; if it is destroyed first, nothing is started.
 */
package quarevan.fillartist.cartoonarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quarevan.fillartist.cartoonarts.ads.Start;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void opensStartAfterTheInterstitialAfterTwoSeconds() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Passing 1900 and then 100 more puts one check just before the two-second mark the test
        // name gives and one at it.
        AppFlow.pass(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppFlow.pass(100);
        assertEquals(Start.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void leavingBeforeTwoSecondsOpensNothing() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        AppFlow.pass(1000);
        // Destroying at 1000 leaves the delay pending. Passing 2000 more takes the total to 3000,
        // well past the mark, yet nothing may start.
        splash.pause().stop().destroy();
        AppFlow.pass(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
