/*
 * Exercises the variants screen for a linked product group, with link_pro_id "504,505" naming the
 * group's product ids and the server state holding the products. open() starts the backend, builds
 * the activity through a kept controller so tests can pause and resume it, and waits until both
 * variants are listed. The tests then drive row controls and the update card, and check the stored
 * products and the screen's confirmations. Row 0 is product 504 and row 1 is product 505.
 */
package in.shopview.shopviewseller.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import stubserver.StubServer;

import static in.shopview.shopviewseller.Screens.row;
import static in.shopview.shopviewseller.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductVariantsViewScreenTest {

    /**
     * Kept so tests can pause and resume the screen and check that it reloads on return.
     */
    private ActivityController<ProductVariantsViewScreen> controller;
    private ProductVariantsViewScreen activity;
    private RecyclerView list;

    /** Opens the variants of Toor Dal as the inventory row's "2 variants" does. */
    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductVariantsViewScreen.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("product_id", "504")
                .putExtra("product_name", "Toor Dal").putExtra("product_brand", "Golden Harvest").putExtra("product_unit", "kg")
                .putExtra("product_image", "").putExtra("category_name", "Grocery").putExtra("link_pro_id", "504,505");
        controller = Robolectric.buildActivity(ProductVariantsViewScreen.class, intent).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the variants", () -> list.getAdapter().getItemCount() == 2);
    }

    private static JSONObject product(int id) {
        // Scans the products array for a matching product_id and returns null when none matches,
        // which lets the delete test assert that a product is gone.
        for (int i = 0; i < StubServer.state().optJSONArray("products").length(); i++) {
            JSONObject p = StubServer.state().optJSONArray("products").optJSONObject(i);
            if (p.optInt("product_id") == id) return p;
        }
        return null;
    }

    private View updateCard() {
        return activity.findViewById(R.id.update);
    }

    @Test
    public void listsEveryVariantOfTheGroup() {
        assertEquals("Toor Dal", activity.getSupportActionBar().getTitle());
        assertEquals("2 variants", activity.getSupportActionBar().getSubtitle());
        // Sizes are read down the list in row order, so the order of the group's ids decides this
        // expected list.
        assertEquals(Arrays.asList("1 kg", "500 g"), Screens.column(list, R.id.productSize));
    }

    @Test
    public void quantityChangesAreSentWithUpdate() {
        // One tap on reduceCount for product 505 is expected to bring its stored pro_qty to 9, but
        // only after the update card is pressed.
        row(list, 1).findViewById(R.id.reduceCount).performClick();
        updateCard().performClick();
        Backend.await("the adjusted stock", () -> product(505).optString("pro_qty").equals("9"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Adjusted!"));
    }

    @Test
    public void aPriceEditAlsoSavesThePendingAvailabilityOnce() {
        // Toggling availability first leaves a change pending, so the price save below must carry
        // it too.
        row(list, 1).findViewById(R.id.avCard).performClick();
        row(list, 1).findViewById(R.id.productPrice).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.totalCost3)).setText("72");
        dialog.findViewById(R.id.ok).performClick();
        Backend.await("the stored prices", () -> product(505).optString("purchase_price").equals("72"));
        // The availability toggle reaches the server with the price edit: stock_availability
        // becomes "0" even though the update card was never pressed.
        assertEquals("0", product(505).optString("stock_availability"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Updated!"));
        // The card is hidden because saving the price also cleared the pending change.
        assertEquals(View.GONE, updateCard().getVisibility());
    }

    @Test
    public void aPickedPictureBecomesTheVariantsImage() throws Exception {
        row(list, 0).findViewById(R.id.productImage).performClick();
        InventoryListingActivityTest.pickPicture(activity);
        Backend.await("the stored image", () -> product(504).optString("product_image").startsWith("https://api.example/uploads/"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Image uploaded!"));
    }

    @Test
    public void deletingAVariantTakesItOutOfTheGroup() {
        // Deleting row 1 removes product 505 and must also unlink the remaining product.
        row(list, 1).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        Backend.await("the shorter list", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(null, product(505));
        // With one product left, 504 is no longer part of a group and its link_pro_id is emptied.
        assertEquals("", product(504).optString("link_pro_id"));
    }

    @Test
    public void theListIsReloadedOnReturn() throws Exception {
        // The server state is changed directly, so only a fresh load after resume can show the new
        // quantity.
        product(505).put("pro_qty", "3");
        controller.pause().resume();
        Backend.await("the reloaded quantity", () -> list.getAdapter().getItemCount() == 2 && text(row(list, 1), R.id.productCount).equals("3"));
    }

    @Test
    public void anAvailabilityChangeIsSentEvenWhenTheStockIsNoWholeNumber() throws Exception {
        // An empty pro_qty gives a stock that is not a whole number, shown as an empty count in
        // row 1.
        product(505).put("pro_qty", "");
        controller.pause().resume();
        Backend.await("the reloaded list", () -> list.getAdapter().getItemCount() == 2 && text(row(list, 1), R.id.productCount).isEmpty());
        row(list, 1).findViewById(R.id.avCard).performClick();
        updateCard().performClick();
        // The stand-in refuses any change to a stock it cannot read, so its answer shows the change was sent
        Backend.await("the server's answer", () -> Screens.shows(activity, "Invalid quantity for Toor Dal"));
        // The card stays visible because the server refused the change, so it is still pending.
        assertEquals(View.VISIBLE, updateCard().getVisibility());
    }

    @Test
    public void editOpensTheUpdateForm() {
        row(list, 1).findViewById(R.id.update).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateProductsScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("505", started.getStringExtra("product_id"));
        // The row's own product id and sku are forwarded to the update form.
        assertEquals("8900000000059", started.getStringExtra("sku"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVariantIsAddedFromTheRowOrTheButton() {
        row(list, 1).findViewById(R.id.addVariant).performClick();
        // Adding from row 1 passes that variant's unit "g", not the "kg" the screen was opened
        // with.
        assertEquals("g", shadowOf(activity).getNextStartedActivity().getStringExtra("product_unit"));
        activity.addProduct((View) null);
        Intent fromButton = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductsScreen.class.getName(), fromButton.getComponent().getClassName());
        assertEquals("504", fromButton.getStringExtra("product_id"));
        // Adding from the button starts the add form for the group's product 504 and closes this
        // screen, while adding from a row leaves it open.
        assertTrue(activity.isFinishing());
    }
}
