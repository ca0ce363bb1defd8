/*
 * Robolectric tests for the settings tab of the signed-in seller. The setup signs in, builds
 * HomeActivity and switches to the settings tab. The tests then read profile text from the window,
 * or tap a view and inspect the intent it sent. Robolectric records started intents without
 * launching them, so each check looks at the queued intent and not at a new screen.
 */
package in.shopview.shopviewseller.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.activeandroid.query.Select;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.HomeActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import in.shopview.shopviewseller.SplashScreenActivity;
import in.shopview.shopviewseller.models.Seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private HomeActivity activity;

    @Before
    public void open() throws Exception {
        Backend.start();
        Screens.signIn("store101", "pass101");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the whole decor view, since the fields sit in the fragment inside the activity's
     * window.
     */
    private String text(int id) {
        return Screens.text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a view and gives the screen it started. */
    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        // This returns the oldest intent still queued, so it belongs to this tap only when nothing
        // earlier is left in the queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheSignedInSeller() {
        assertEquals("Asha Rao", text(R.id.fullName));
        assertEquals("9000000001", text(R.id.mobileNumber));
        assertEquals("asha@seller.example", text(R.id.email));
    }

    @Test
    public void signOutForgetsTheStoreAndStartsOver() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Set to "yes" first, so the "no" asserted afterwards proves that sign-out wrote it rather
        // than a default.
        prefs.edit().putString("multiple_stores", "yes").commit();
        Intent started = tap(R.id.signOut);
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Signing out deletes every stored Seller row, as well as resetting "details" to "none"
        // and "multiple_stores" to "no".
        assertEquals(0, new Select().from(Seller.class).execute().size());
        assertEquals("none", prefs.getString("details", null));
        assertEquals("no", prefs.getString("multiple_stores", null));
    }

    @Test
    public void callUsOpensTheDialerWithTheSupportNumber() {
        Intent dial = tap(R.id.contact_shopview);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For a dial URI, the scheme-specific part is the number passed to the dialer.
        assertEquals("+91 90000 00001", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void mailUsOffersTheMailAppsWithARequestNamingTheSeller() {
        Intent chooser = tap(R.id.email_shopview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@store.example", mail.getData().getSchemeSpecificPart());
        // The subject is "New Request: " followed by a number and the mobile number shown in the
        // profile, separated by " : ".
        assertEquals("New Request: 1 : 9000000001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void termsOpenInTheBrowser() {
        Intent terms = tap(R.id.terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://terms.example/term_and_condition.php", terms.getDataString());
    }
}
