/*
 * Checks that the loyalty settings screen loads a store's stored values, walks its helper text
 * through a clamped five-step walkthrough, and validates and saves edited values to the StubServer
 * state. Each test starts from open(), which starts the backend and builds the activity for store
 * "101". open() then blocks until the loaded values reach the fields, so every test sees server
 * values rather than the layout's defaults.
 */
package in.shopview.shopviewseller.activities;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyConfigureScreenTest {

    private LoyaltyConfigureScreen activity;

    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyConfigureScreen.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart");
        activity = Robolectric.buildActivity(LoyaltyConfigureScreen.class, intent).setup().get();
        // Waiting on param7 showing "10" makes sure the settings reply has been applied before any
        // assertion or edit runs.
        Backend.await("the loyalty settings", () -> text(R.id.param7).equals("10"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject stored() {
        // Reads the "loyalty" object of the first store in the server state, which is where a save
        // from this screen is expected to land.
        return StubServer.state().optJSONArray("stores").optJSONObject(0).optJSONObject("loyalty");
    }

    @Test
    public void loadsTheStoresSettings() {
        assertEquals("100", text(R.id.param1));
        assertEquals("500", text(R.id.param2));
        assertEquals("365", text(R.id.param6));
    }

    @Test
    public void stepsThroughTheWalkthroughWithinItsFiveSteps() {
        // A previous-click on the first step keeps the helper text on step one.
        activity.onPrevClick(null);
        assertEquals(activity.getString(R.string.text_loyalty_1), text(R.id.helperTextView));
        // Six next-clicks from step one would reach step seven if unclamped; the assertion below
        // shows the walkthrough stops at step five, and one previous-click then gives step four.
        for (int i = 0; i < 6; i++) {
            activity.onNextClick(null);
        }
        assertEquals(activity.getString(R.string.text_loyalty_5), text(R.id.helperTextView));
        activity.onPrevClick(null);
        assertEquals(activity.getString(R.string.text_loyalty_4), text(R.id.helperTextView));
    }

    @Test
    public void savesTheSettingsAndConfirms() {
        ((TextView) activity.findViewById(R.id.param1)).setText(" 200 ");
        activity.findViewById(R.id.save).performClick();
        // The field was given " 200 " with spaces, so a stored "200" shows the value is trimmed
        // before it is sent.
        Backend.await("the saved settings", () -> stored().optString("earn_cart_amount").equals("200"));
        Backend.await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals("Settings Updated!"));
    }

    @Test
    public void onlyTheFirstEmptyFieldIsMarked() {
        ((TextView) activity.findViewById(R.id.param3)).setText("  ");
        ((TextView) activity.findViewById(R.id.param5)).setText("");
        activity.findViewById(R.id.save).performClick();
        // param3 holds only spaces and still counts as empty; param5, also empty, stays unmarked,
        // which shows validation stops at the first empty field.
        assertEquals("Please enter value!", ((TextInputLayout) activity.findViewById(R.id.param3Outer)).getError().toString());
        assertNull(((TextInputLayout) activity.findViewById(R.id.param5Outer)).getError());
    }
}
