/*
 * Drives SellerHomeActivity against the stub backend. Each test saves a local Seller row naming
 * the signed-in seller, builds the activity through Robolectric, and waits until the RecyclerView
 * holds that seller's stores plus one trailing add tile. Row taps are then judged by the intents
 * the activity starts, the default shared preferences it writes and the dialogs it shows. Some
 * tests edit StubServer.state() mid-test so that the next server reply changes.
 */
package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import in.shopview.shopviewseller.fragments.configuration.Wizard;
import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.store_registration.AddStoreTypeActivity;
import in.shopview.shopviewseller.store_registration.AfterStoreRegistrationActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SellerHomeActivityTest {

    /**
     * Every test assigns both fields, through open or directly, before it reads them.
     */
    private SellerHomeActivity activity;
    private RecyclerView grid;

    @Before
    public void start() {
        // Runs before every test, so the stub backend is up before any activity is built.
        Backend.start();
    }

    /** Opens the screen for the signed-in seller (the Seller row) and waits for the stores and the add tile. */
    private void open(String sellerId, int stores) {
        Seller seller = new Seller();
        seller.setSeller_id(sellerId);
        // The row is saved before the activity is built, so it already exists when setup() runs
        // the lifecycle.
        seller.save();
        activity = Robolectric.buildActivity(SellerHomeActivity.class).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The count includes the add tile, so open("1", 2) waits for 3 items. The wait ends only
        // once the stores have come back from the backend.
        Backend.await("the stores", () -> grid.getAdapter().getItemCount() == stores + 1);
    }

    private static JSONObject store(int index) {
        // Indexes the server's stores array, not the grid. Index 3 is the entry the tests treat as
        // store 104, the store that must change its password.
        return StubServer.state().optJSONArray("stores").optJSONObject(index);
    }

    @Test
    public void listsTheSellersStoresWithTheAddTileLast() {
        open("1", 2);
        // The add tile shows an empty name and status, so the last entry of each column is empty.
        assertEquals(Arrays.asList("Asha Fresh Mart", "Asha Home Needs", ""), Screens.column(grid, R.id.storeName));
        assertEquals(Arrays.asList("Live", "Approved", ""), Screens.column(grid, R.id.status));
        // The add tile reuses the row layout: it shows addStoreContent and hides storeContent.
        assertEquals(View.VISIBLE, Screens.row(grid, 2).findViewById(R.id.addStoreContent).getVisibility());
        assertEquals(View.GONE, Screens.row(grid, 2).findViewById(R.id.storeContent).getVisibility());
    }

    @Test
    public void aTappedStoreSignsInAndOpensHome() throws Exception {
        open("1", 2);
        Screens.row(grid, 0).performClick();
        // Finishing marks a successful sign-in, and the started intent and preferences are read
        // only after it.
        Backend.await("home", () -> activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A single chosen store is recorded as not multi-store, and its reply, with store_id 101,
        // is kept under details.
        assertEquals("no", PreferenceManager.getDefaultSharedPreferences(activity).getString("multiple_stores", null));
        JSONObject details = new JSONObject(PreferenceManager.getDefaultSharedPreferences(activity).getString("details", ""));
        assertEquals("101", details.getJSONArray("success").getJSONObject(0).getJSONObject("storeDetail").getString("store_id"));
    }

    @Test
    public void aStoreThatMustChangeItsPasswordGoesThroughTheNextStepAndIsListedAgain() throws Exception {
        open("3", 3);
        assertEquals(Arrays.asList("Approved", "Approved", "Pending", ""), Screens.column(grid, R.id.status));
        Screens.row(grid, 0).performClick();
        // Peek leaves the request in place; the next line takes it.
        Backend.await("the next step", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult step = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AfterStoreRegistrationActivity.class.getName(), step.intent.getComponent().getClassName());
        // The test pins the request code and the extras passed on: status 412, the store id and
        // its current password.
        assertEquals(852, step.requestCode);
        assertEquals("412", step.intent.getStringExtra("status"));
        assertEquals("104", step.intent.getStringExtra("store_id"));
        assertEquals("pass104", step.intent.getStringExtra("password"));

        // Marking store 104 live on the server before returning RESULT_OK means the reload must
        // show Live on row 0, which read Approved before.
        store(3).put("live_status", "1");
        shadowOf(activity).receiveResult(step.intent, Activity.RESULT_OK, null);
        Backend.await("the stores again", () -> Screens.column(grid, R.id.status).get(0).equals("Live"));
    }

    @Test
    public void anotherRefusalIsShownInAnAlert() throws Exception {
        open("1", 2);
        // Changing store 101's password on the server makes its sign-in fail, so the screen shows
        // the refusal and stays open.
        store(0).put("password", "changed");
        Screens.row(grid, 0).performClick();
        Backend.await("the alert", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals("Invalid user id or password"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backFromTheWizardAfterSignInListsTheStoresOfTheSignedInSeller() {
        // Wizard.configure signs in as store 105. Pressing back starts SellerHomeActivity, and
        // that started intent is replayed here, so the screen opens as the app opens it.
        ConfigurationActivity wizard = Wizard.configure("store105", "pass105");
        wizard.onBackPressed();
        activity = Robolectric.buildActivity(SellerHomeActivity.class, shadowOf(wizard).getNextStartedActivity()).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Three stores plus the add tile.
        Backend.await("the stores", () -> grid.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Vikram Salon", "Vikram Greens", "Vikram Books", ""), Screens.column(grid, R.id.storeName));
    }

    @Test
    public void theAddTileOpensStoreRegistration() {
        open("1", 2);
        // The check runs without waiting, so the tile at index 2 starts AddStoreTypeActivity
        // within the click itself.
        Screens.row(grid, 2).performClick();
        assertEquals(AddStoreTypeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
