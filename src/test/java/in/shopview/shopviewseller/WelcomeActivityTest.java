/*
 * Taps each welcome-screen button and checks which activity it starts and with which task flags.
 * Tapping sign-in also clears the half-finished registration kept in the default preferences.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Masking the started intent's flags with this keeps only these two bits. A check against the
     * mask then needs both flags set, and a check against 0 needs neither, whatever other flags
     * are present.
     */
    private static final int NEW_CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /** Taps a button of the welcome screen and gives the screen it started. */
    private static Intent tap(int button) {
        // setup() creates, starts and resumes the screen, so its click listeners are in place
        // before the tap.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(button).performClick();
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void signInForgetsAnUnfinishedRegistrationAndStartsAfresh() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
        prefs.edit().putString("temp_store_name", "Half Done Store").putString("temp_reg_mobile", "9000000009")
                .putString("details", "none").commit();
        welcome.findViewById(R.id.sign_in).performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NEW_CLEARED_TASK, started.getFlags() & NEW_CLEARED_TASK);
        // The keys stay present with empty values; a removed key would have returned the null
        // default here.
        assertEquals("", prefs.getString("temp_store_name", null));
        assertEquals("", prefs.getString("temp_reg_mobile", null));
        assertEquals("none", prefs.getString("details", null));
    }

    @Test
    public void registerStartsTheRegistrationInANewTask() {
        Intent started = tap(R.id.register);
        assertEquals(SellerRegisterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NEW_CLEARED_TASK, started.getFlags() & NEW_CLEARED_TASK);
    }

    @Test
    public void gotOtpOpensThePendingRegistrationAboveTheWelcome() {
        Intent started = tap(R.id.got_otp);
        assertEquals(CompletePendingRegistrationActivity.class.getName(), started.getComponent().getClassName());
        // Zero means neither flag is set, so the pending-registration screen goes onto the welcome
        // screen's own task.
        assertEquals(0, started.getFlags() & NEW_CLEARED_TASK);
    }
}
