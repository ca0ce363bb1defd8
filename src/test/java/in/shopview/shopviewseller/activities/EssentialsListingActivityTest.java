/*
 * Robolectric tests for the essentials screen of a store in "online" mode. The screen lists
 * catalogue items tagged as essentials, marks the ones already in the store, and lets the seller
 * tick missing ones and send them in one batch through the update bar. The tests drive it through
 * toolbar search, barcode-scan results fed back as activity results, and the brand filter dialog.
 * They check both the visible rows and the StubServer's products array, to confirm that a batch
 * really reached the backend.
 */
package in.shopview.shopviewseller.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import me.sudar.zxingorient.ZxingOrient;
import stubserver.StubServer;

import static in.shopview.shopviewseller.Screens.row;
import static in.shopview.shopviewseller.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EssentialsListingActivityTest {

    private EssentialsListingActivity activity;
    private RecyclerView list;

    /**
     * Waits until the adapter holds exactly `rows` items. Callers must pass the count the stub
     * data will produce for that store, or the wait's condition never holds.
     */
    private void open(String storeId, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EssentialsListingActivity.class)
                .putExtra("store_id", storeId).putExtra("store_name", "Asha Fresh Mart").putExtra("mode", "online");
        activity = Robolectric.buildActivity(EssentialsListingActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the essentials", () -> list.getAdapter().getItemCount() == rows);
    }

    private void openStore101() {
        Backend.start();
        // Store 101 is expected to show three tagged essentials.
        open("101", 3);
    }

    /**
     * The search view's first child is used as its text box. Setting the text and then firing
     * IME_ACTION_SEARCH acts like pressing the keyboard's search key, which submits the query.
     */
    private void search(String query) {
        EditText box = (EditText) ((MaterialSearchView) activity.findViewById(R.id.search_view)).getChildAt(0);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Scans the stub's products for an entry that has store_id "101" and the given sku. A true
     * result means the batch update was stored on the backend, not just shown on screen.
     */
    private static boolean inStore(String sku) {
        JSONArray products = StubServer.state().optJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.optJSONObject(i).optString("store_id").equals("101") && products.optJSONObject(i).optString("sku").equals(sku)) return true;
        }
        return false;
    }

    @Test
    public void listsTheTaggedEssentialsAndMarksThoseAlreadyInTheStore() {
        openStore101();
        assertEquals(Arrays.asList("Basmati Rice", "Iodised Salt", "Wheat Flour"), Screens.column(list, R.id.productName));
        View rice = row(list, 0);
        // The first row is already in the store, so its label says so and its availability card is
        // hidden; it cannot be ticked a second time.
        assertEquals("Added to Store!", text(rice, R.id.availabilityLabel));
        assertEquals(View.GONE, rice.findViewById(R.id.avCard).getVisibility());
        View salt = row(list, 1);
        assertEquals("Available?", text(salt, R.id.availabilityLabel));
        assertEquals("1 kg", text(salt, R.id.productSize));
    }

    @Test
    public void theMarkedEssentialsAreAddedToTheStore() {
        openStore101();
        // Ticking the availability card of the second row makes the update bar appear with a count
        // of one product.
        row(list, 1).findViewById(R.id.avCard).performClick();
        View update = activity.findViewById(R.id.update);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertEquals("1 Product", text(update, R.id.countUpdate));
        update.performClick();
        // The backend state is checked first and the confirmation text after it. The update bar
        // should then be hidden, because nothing is pending any more.
        Backend.await("the salt in the store", () -> inStore("8901000000011"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Essentials Updated!"));
        assertEquals(View.GONE, update.getVisibility());
    }

    @Test
    public void theToolbarSearchMatchesNameOrBrand() {
        openStore101();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(((MaterialSearchView) activity.findViewById(R.id.search_view)).isSearchOpen());
        // This query matches two rows through their brand, even though neither product name
        // contains it.
        search("Golden");
        Backend.await("the Golden Harvest products", () -> Screens.column(list, R.id.productName).equals(Arrays.asList("Basmati Rice", "Wheat Flour")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearSearch).getVisibility());

        // A query with no match shows a message that repeats the query text.
        search("soap");
        Backend.await("no match", () -> Screens.shows(activity, "No Matches Found for soap"));

        // Clearing the search brings back all three essentials.
        activity.findViewById(R.id.clearSearch).performClick();
        Backend.await("every essential", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aScannedProductIsListedAndCanBeAddedToTheStore() {
        openStore101();
        // The scan menu item starts the barcode activity for a result with ZxingOrient's request
        // code. The test answers it with a SCAN_RESULT extra, the way the scanner would.
        shadowOf(activity).clickMenuItem(R.id.action_scan);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ZxingOrient.REQUEST_CODE, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8901000000035"));
        // The scanned product is added after the three tagged ones, so it becomes row index 3 and
        // can be ticked like any other row.
        Backend.await("the scanned product", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("Toothpaste", text(row(list, 3), R.id.productName));
        row(list, 3).findViewById(R.id.avCard).performClick();
        activity.findViewById(R.id.update).performClick();
        Backend.await("the toothpaste in the store", () -> inStore("8901000000035"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Essentials Updated!"));
    }

    @Test
    public void anUnknownOrCancelledScanAddsNothing() {
        openStore101();
        shadowOf(activity).clickMenuItem(R.id.action_scan);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // First a cancelled scan, then a successful scan of a code the stub does not know. Neither
        // one may add a row.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1234"));
        // The screen shows a dialog while it looks up the code. Once that dialog is closed, the
        // lookup has ended and the row count can be checked.
        Backend.await("the lookup", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theBrandFilterShowsOnlyTheChosenBrand() {
        openStore101();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // Chip index 1 in the filter dialog is the brand under test. After OK, only its single
        // product should remain.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ChipGroup chips = (ChipGroup) dialog.findViewById(R.id.chipGroup);
        assertEquals("Saltwell", ((Chip) chips.getChildAt(1)).getText().toString());
        ((Chip) chips.getChildAt(1)).performClick();
        dialog.findViewById(R.id.ok).performClick();
        Backend.await("the Saltwell products", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Iodised Salt", text(row(list, 0), R.id.productName));
    }

    @Test
    public void aStoreWithoutEssentialsIsToldWhoToContact() throws Exception {
        Backend.start();
        // Clears essential_store_ids on the fifth catalogue entry, which leaves store 102 with
        // nothing tagged, so open() expects zero rows.
        StubServer.state().optJSONArray("catalogue").optJSONObject(4).put("essential_store_ids", new JSONArray());
        open("102", 0);
        Backend.await("the message", () -> Screens.shows(activity,
                "No Essentials Tagged with your Store. Contact SellerHub For more Information."));
    }
}
