/*
 * Opens the KYC screen with the extras a store with pending KYC would receive, changing only the
 * business type. It checks each result against the stores in StubServer's state: a successful
 * update sends the user to sign-in, bad fields are caught before any request, a server refusal
 * keeps the screen open, and skip just closes it.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateKYCStatusActivityTest {

    private UpdateKYCStatusActivity activity;

    @Before
    public void start() {
        Backend.start();
    }

    /** Opens the screen as the sign-in does for Neha Bakes (store 103, KYC pending). */
    private void open(String businessType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateKYCStatusActivity.class)
                .putExtra("store_id", "103").putExtra("business_type", businessType).putExtra("store_name", "Neha Bakes")
                .putExtra("store_address", "8 Paud Road").putExtra("landmark", "").putExtra("owner_name", "Neha Joshi")
                .putExtra("registration_email", "neha@seller.example");
        // setup() takes the screen through create, start and resume, so its fields are filled from
        // the extras before the test reads them.
        activity = Robolectric.buildActivity(UpdateKYCStatusActivity.class, intent).setup().get();
    }

    private TextView field(int id) {
        return (TextView) activity.findViewById(id);
    }

    private static JSONObject store103() {
        // Index 2 of the stores list is the entry the update tests read back.
        return StubServer.state().optJSONArray("stores").optJSONObject(2);
    }

    @Test
    public void updateSendsTheDetailsAndReturnsToSignIn() {
        open("4");
        assertEquals("Neha Bakes", field(R.id.store_name).getText().toString());
        field(R.id.landmark).setText("Near the temple");
        activity.findViewById(R.id.update).performClick();
        Backend.await("the sign-in screen", () -> activity.isFinishing());
        assertEquals("KYC UPDATED SUCCESSFULLY", ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful update moves the status from 2 to 1 and stores the edited landmark too.
        assertEquals("1", store103().optString("store_kyc_status"));
        assertEquals("Near the temple", store103().optString("landmark"));
    }

    @Test
    public void theFirstBadFieldIsMarkedAndNothingIsSent() {
        open("4");
        // Both the owner name and the email are bad here; only the first of them, the owner name,
        // gets an error.
        field(R.id.owner_name).setText("");
        // This email has no '@', so it is refused once the owner name is fixed.
        field(R.id.registration_email).setText("neha.seller.example");
        activity.findViewById(R.id.update).performClick();
        assertEquals("Owner Name can't be empty.", String.valueOf(field(R.id.owner_name).getError()));
        assertNull(field(R.id.registration_email).getError());
        field(R.id.owner_name).setText("Neha Joshi");
        activity.findViewById(R.id.update).performClick();
        assertEquals("Not a valid Email ID.", String.valueOf(field(R.id.registration_email).getError()));
        // No dialog was shown at any point, which the test takes as a sign that no request was
        // made.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusalIsShownAndTheScreenStays() {
        // Business type 99 makes the server refuse the update; its message is shown and the stored
        // status stays at 2.
        open("99");
        activity.findViewById(R.id.update).performClick();
        Backend.await("the refusal", () -> Screens.shows(activity, "Please choose a business type."));
        assertFalse(activity.isFinishing());
        assertEquals("2", store103().optString("store_kyc_status"));
    }

    @Test
    public void skipClosesWithoutSending() {
        open("4");
        activity.findViewById(R.id.skip).performClick();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
