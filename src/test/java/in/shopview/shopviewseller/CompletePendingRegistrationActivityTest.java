/*
 * Drives CompletePendingRegistrationActivity. The setup opens the activity and waits until the
 * business type field shows its first loaded value. Tests then fill in the mobile and email fields
 * and press Next. A match finishes the screen, starts OTPVerificationActivity and saves the found
 * store id in default shared preferences. A mismatch keeps the screen open and shows a toast.
 */
package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompletePendingRegistrationActivityTest {

    /**
     * Kept so a test can pause and resume the activity after choosing a business type.
     */
    private ActivityController<CompletePendingRegistrationActivity> controller;
    private CompletePendingRegistrationActivity activity;

    @Before
    public void open() {
        Backend.start();
        controller = Robolectric.buildActivity(CompletePendingRegistrationActivity.class).setup();
        activity = controller.get();
        // Waiting for "Grocery" shows that the business type list has arrived. The tests rely on
        // it being loaded before they open the picker or press Next.
        Backend.await("the business types", () -> text(R.id.business_type).equals("Grocery"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void send(String mobile, String email) {
        ((TextView) activity.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.next).performClick();
    }

    @Test
    public void findsThePendingRegistrationAndOpensTheOtpScreen() {
        activity.findViewById(R.id.business_type).performClick();
        // The business type field starts FakeSpinnerActivity. Building that activity from the
        // captured intent lets the test tap an entry in its list.
        Activity spinner = Robolectric.buildActivity(FakeSpinnerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) spinner.findViewById(R.id.list);
        // Picks position 3, which the next assertion expects to be "Bakery".
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // The pause/resume cycle lets the activity take in the choice before the field is read.
        controller.pause().resume();
        assertEquals("Bakery", text(R.id.business_type));

        send("9000000002", "ravi@seller.example");
        Backend.await("the OTP screen", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTPVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The matched pending store's id, "201", is saved under temp_store_id.
        assertEquals("201", PreferenceManager.getDefaultSharedPreferences(activity).getString("temp_store_id", null));
    }

    @Test
    public void detailsOfNoPendingRegistrationAreRefused() {
        // With the default type "Grocery", these details do not match. The same mobile and email
        // succeed in the other test once Bakery is chosen.
        send("9000000002", "ravi@seller.example");
        Backend.await("the refusal", () -> "No pending registration found for these details.".equals(ShadowToast.getTextOfLatestToast()));
        // A mobile number that already belongs to a registered store gets its own message.
        send("9000000001", "asha@seller.example");
        Backend.await("the refusal", () -> "This mobile number is already registered. Please sign in.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal finishes the activity or starts another screen.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
