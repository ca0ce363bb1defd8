/*
 * Robolectric tests for the screen shown after a store registers. Each test builds the activity
 * from an intent carrying a status, store id "104" and password "pass104", then checks the next
 * button's label and what a click on it does. With status "000" the click opens
 * SplashScreenActivity with the task cleared and finishes. Statuses "412" and "413" start
 * SetStorePasswordActivity or ConfigurationActivity for a result with request code 852. With "409"
 * the click only finishes.
 */
package in.shopview.shopviewseller.store_registration;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.ConfigurationActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.SetStorePasswordActivity;
import in.shopview.shopviewseller.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterStoreRegistrationActivityTest {

    private AfterStoreRegistrationActivity activity;

    @Before
    public void start() {
        // Only Backend.start runs before each test; the activity is built in each test through
        // open, because every test needs its own status.
        Backend.start();
    }

    private void open(String status) {
        // The store id and password are fixed so the forwarding checks below can compare them with
        // literals.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterStoreRegistrationActivity.class)
                .putExtra("status", status).putExtra("store_id", "104").putExtra("password", "pass104");
        // setup runs the activity through create, start and resume, so the button label is already
        // set when button() reads it.
        activity = Robolectric.buildActivity(AfterStoreRegistrationActivity.class, intent).setup().get();
    }

    private void next() {
        activity.findViewById(R.id.next).performClick();
    }

    private String button() {
        return ((TextView) activity.findViewById(R.id.next)).getText().toString();
    }

    @Test
    public void aRegisteredStoreStartsTheAppOver() {
        open("000");
        next();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // The flags are masked, so this passes whenever FLAG_ACTIVITY_CLEAR_TASK is among them,
        // whatever other flags are set.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewPasswordIsAskedForAndItsSuccessEndsTheStep() {
        open("412");
        assertEquals("Set Password", button());
        next();
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetStorePasswordActivity.class.getName(), password.intent.getComponent().getClassName());
        // The tests expect request code 852 both here and for the configuration screen.
        assertEquals(852, password.requestCode);
        assertEquals("104", password.intent.getStringExtra("store_id"));
        assertEquals("pass104", password.intent.getStringExtra("password"));
        // This hands RESULT_OK with no data back for the recorded request; the activity must then
        // set RESULT_OK as its own result and finish.
        shadowOf(activity).receiveResult(password.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPendingConfigurationOpensTheWizard() {
        open("413");
        assertEquals("Configure Store", button());
        next();
        ShadowActivity.IntentForResult configure = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConfigurationActivity.class.getName(), configure.intent.getComponent().getClassName());
        assertEquals(852, configure.requestCode);
        assertEquals("104", configure.intent.getStringExtra("store_id"));
    }

    @Test
    public void aStoreNotYetApprovedCanOnlyGoBack() {
        open("409");
        // For this status the only action offered is going back, so the click must finish the
        // activity without starting another.
        assertEquals("GO BACK", button());
        next();
        assertTrue(activity.isFinishing());
        // A null here means no activity was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
