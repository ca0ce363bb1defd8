/*
 * Drives OTPVerificationActivity the way a user does, by typing into the OTP field and clicking
 * next, and then checks both the screen and the records in StubServer. Setup starts the backend
 * and stores temp_store_id "201" before the activity is built. The OTP "4821" should turn the
 * pending seller into a registered seller with a store and restart the app at
 * SplashScreenActivity. A blank OTP should get a field error, and a wrong OTP should get a
 * snackbar, with the pending seller left in place.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OTPVerificationActivityTest {

    private OTPVerificationActivity activity;

    @Before
    public void open() {
        Backend.start();
        // Uses commit rather than apply, so the write is finished before buildActivity creates the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("temp_store_id", "201").commit();
        activity = Robolectric.buildActivity(OTPVerificationActivity.class).setup().get();
    }

    /**
     * Clicking next runs the screen's own checks on whatever text was set, so the tests pass raw
     * input, spaces included.
     */
    private void verify(String otp) {
        ((TextView) activity.findViewById(R.id.otp)).setText(otp);
        activity.findViewById(R.id.next).performClick();
    }

    private String snackbar() {
        TextView t = findSnackbarText(activity.getWindow().getDecorView());
        return t == null ? null : t.getText().toString();
    }

    /**
     * Searches the view tree depth-first for the Material snackbar's text view and returns the
     * first match. It returns null when no snackbar is showing, so snackbar() yields null instead
     * of throwing.
     */
    private static TextView findSnackbarText(View v) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findSnackbarText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void theSentOtpMakesThePendingSellerARegisteredOne() {
        verify("4821");
        // The activity finishing is the sign that the reply has come back; StubServer state and
        // the started intent are read only after that.
        Backend.await("the restart", () -> activity.isFinishing());
        assertEquals(0, StubServer.state().optJSONArray("pending_sellers").length());
        JSONArray sellers = StubServer.state().optJSONArray("sellers");
        // The new seller is expected at the end of the sellers array, so the last entry is the one
        // this OTP registered.
        JSONObject seller = sellers.optJSONObject(sellers.length() - 1);
        assertEquals("9000000002", seller.optString("mobile"));
        JSONArray stores = StubServer.state().optJSONArray("stores");
        assertEquals("Ravi Bakes", stores.optJSONObject(stores.length() - 1).optString("store_name"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("in.shopview.shopviewseller.SplashScreenActivity", next.getComponent().getClassName());
    }

    @Test
    public void anEmptyOrWrongOtpIsRefused() {
        // A lone space must count as empty, so the error is set on the field straight away with no
        // wait.
        verify(" ");
        assertEquals("Please enter the OTP.", String.valueOf(((TextView) activity.findViewById(R.id.otp)).getError()));
        verify("1111");
        // A wrong OTP is refused only after a server round trip, so the test waits for the
        // snackbar text instead of reading it at once.
        Backend.await("the refusal", () -> "Invalid OTP.".equals(snackbar()));
        assertFalse(activity.isFinishing());
        // The one pending seller is still there and no next screen was started, so the refusal
        // changed nothing.
        assertEquals(1, StubServer.state().optJSONArray("pending_sellers").length());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
