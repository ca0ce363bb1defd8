/*
 * Drives the splash screen under Robolectric and checks which screen it starts once its delay has
 * run: one case for a store signed in through the backend, one for no stored details or signed-out
 * details.
 */
package in.shopview.shopviewseller;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** Shows the splash screen and gives the name of the screen it opens after its pause. */
    private static String next() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Nothing may start within the first 1000 ms, and by 1500 ms the splash must have started
        // its next screen and be finishing, so a delay outside that window fails here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aSignedInStoreGoesHome() throws Exception {
        Backend.start();
        Screens.signIn("store101", "pass101");
        assertEquals(HomeActivity.class.getName(), next());
    }

    @Test
    public void withNoStoreOrAfterSignOutTheWelcomeOpens() {
        assertEquals(WelcomeActivity.class.getName(), next());
        // A "details" value of "none" must lead to the same screen as having no details at all.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("details", "none").commit();
        assertEquals(WelcomeActivity.class.getName(), next());
    }
}
