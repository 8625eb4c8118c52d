package quarevan.fillartist.cartoonarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quarevan.fillartist.cartoonarts.ads.Start;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void opensStartAfterTheInterstitialAfterTwoSeconds() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppFlow.pass(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppFlow.pass(100);
        assertEquals(Start.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
