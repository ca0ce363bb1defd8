/*
 * Covers the last step of store registration. @Before writes the temp_ values that the earlier
 * steps keep in default SharedPreferences, and opens the address screen with the place found by
 * the map step passed as extras. onNextClick reads the typed address. With a seller signed in, the
 * store is added to the server state, the seller's store_ids grows, and the activity finishes into
 * AfterStoreRegistrationActivity. lastStore() reads the newest entry of stores to check what was
 * sent.
 */
package in.shopview.shopviewseller.store_registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Seller;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddStoreAddressActivityTest {

    private AddStoreAddressActivity activity;

    /** What the earlier steps kept for Asha Rao's new store, and the place the map step found. */
    @Before
    public void open() {
        Backend.start();
        // commit() writes at once, so the values are in place before the activity is built.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        prefs.putString("temp_store_name", "Asha Organics").putString("temp_owner_name", "Asha Rao")
                .putString("temp_store_type_id", "1").putString("temp_other_store_type_name", "Grocery")
                .putString("temp_business_speciality", "").putString("temp_store_latitude", "18.5308")
                .putString("temp_store_longitude", "73.8475").putString("temp_contact_name", "Asha Rao")
                .putString("temp_contact_mobile", "9000000001").putString("temp_contact_email", "asha@seller.example").commit();
        // The extras carry area, city, state, country and a pin code; the screen shows area, city
        // and state joined by commas.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddStoreAddressActivity.class)
                .putExtra("country", "India").putExtra("state", "Maharashtra").putExtra("city", "Pune")
                .putExtra("area", "Shivajinagar").putExtra("pin_code", "411005");
        activity = Robolectric.buildActivity(AddStoreAddressActivity.class, intent).setup().get();
    }

    /**
     * Tests that expect a registration call this; the refusal test leaves it out and gets Seller
     * not found.
     */
    private static void signedIn() {
        Seller seller = new Seller();
        seller.setSeller_id("1");
        seller.save();
    }

    private void next(String address) {
        ((TextView) activity.findViewById(R.id.edt_store_address)).setText(address);
        // onNextClick is called directly with a null view, so the screen's handler must not depend
        // on its argument.
        activity.onNextClick(null);
    }

    private static JSONObject lastStore() {
        JSONArray stores = StubServer.state().optJSONArray("stores");
        // Expects a non-empty stores array; a new registration is appended, so the last entry is
        // the new store.
        return stores.optJSONObject(stores.length() - 1);
    }

    @Test
    public void theStoreIsRegisteredForTheSeller() {
        signedIn();
        assertEquals("Shivajinagar, Pune, Maharashtra", ((TextView) activity.findViewById(R.id.location_address)).getText().toString());
        next("7 Ganeshkhind Road");
        Backend.await("the registration", () -> activity.isFinishing());
        Intent after = shadowOf(activity).getNextStartedActivity();
        assertEquals(AfterStoreRegistrationActivity.class.getName(), after.getComponent().getClassName());
        // Status 000 and FLAG_ACTIVITY_CLEAR_TASK mark the success path, which leaves no earlier
        // screen in the task.
        assertEquals("000", after.getStringExtra("status"));
        assertTrue((after.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        JSONObject store = lastStore();
        assertEquals("Asha Organics", store.optString("store_name"));
        assertEquals("7 Ganeshkhind Road", store.optString("address"));
        assertEquals("Shivajinagar", store.optString("area_name"));
        // With nothing typed in the pin field, the pin_code extra is what gets sent.
        assertEquals("411005", store.optString("pincode"));
        assertEquals("18.5308", store.optString("latitude"));
        // A new store is saved unapproved, with approval_status 0.
        assertEquals("0", store.optString("approval_status"));
        JSONArray ids = StubServer.state().optJSONArray("sellers").optJSONObject(0).optJSONArray("store_ids");
        // The new store_id is appended as the last of the first seller's store_ids.
        assertEquals(store.optString("store_id"), ids.optString(ids.length() - 1));
    }

    @Test
    public void aTypedPinCodeIsSentInPlaceOfTheMaps() {
        signedIn();
        ((TextView) activity.findViewById(R.id.edt_address_pin_code)).setText("411016");
        next("7 Ganeshkhind Road");
        Backend.await("the registration", () -> activity.isFinishing());
        assertEquals("411016", lastStore().optString("pincode"));
    }

    @Test
    public void anEmptyAddressIsMarkedAndNothingSent() {
        signedIn();
        next("");
        assertEquals(R.drawable.bg_edit_text_error,
                shadowOf(activity.findViewById(R.id.edt_store_address).getBackground()).getCreatedFromResId());
        assertFalse(activity.isFinishing());
        // Six stores were in the state before, and the count is unchanged because an empty address
        // stops the request.
        assertEquals(6, StubServer.state().optJSONArray("stores").length());
    }

    @Test
    public void aRefusalIsShownAndTheScreenStays() {
        // Without signedIn() the server refuses with Seller not found; the toast shows it and no
        // activity is started.
        next("7 Ganeshkhind Road");
        Backend.await("the refusal", () -> "Seller not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
