/*
 * Tests the single-product screen that opens after a save. It loads nothing until a delayed load
 * fires, and it must not load anything once it has been destroyed. open() builds the activity,
 * asserts the list is still empty, advances the main looper by twenty seconds of virtual time, and
 * waits for the one product row. The tests then edit quantity, availability, prices and image,
 * delete the product, or follow links to other screens, and check the StubServer products array by
 * index and the confirmations the screen shows.
 */
package in.shopview.shopviewseller.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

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
public class ProductViewScreenTest {

    private ProductViewScreen activity;
    private RecyclerView list;

    /** Opens the screen as "view the product" after a save does, and waits out its indexing delay. */
    private void open(String productId, String name) {
        Backend.start();
        activity = Robolectric.buildActivity(ProductViewScreen.class, intent(productId, name)).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // An empty list before idling shows the load has not run yet and is held back by the
        // delay.
        assertEquals(0, list.getAdapter().getItemCount());
        // Advances Robolectric's main looper clock so the delayed load is posted without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Backend.await("the product", () -> list.getAdapter().getItemCount() == 1);
    }

    private static Intent intent(String productId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductViewScreen.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("product_id", productId)
                .putExtra("product_name", name).putExtra("product_brand", "Golden Harvest").putExtra("product_unit", "KG")
                .putExtra("product_image", "").putExtra("category_name", "Grocery");
    }

    private void openRice() {
        open("501", "Basmati Rice");
    }

    private static JSONObject product(int index) {
        // Looks products up by array position, so after a delete the next product moves into index
        // 0.
        return StubServer.state().optJSONArray("products").optJSONObject(index);
    }

    private View updateCard() {
        return activity.findViewById(R.id.update);
    }

    @Test
    public void afterTheIndexingWaitListsTheSavedProduct() {
        openRice();
        assertEquals("Basmati Rice", activity.getSupportActionBar().getTitle());
        assertEquals("Basmati Rice", text(row(list, 0), R.id.productName));
        assertEquals("Selling Price: Rs.  110.00", text(row(list, 0), R.id.productPrice));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void leavingDuringTheIndexingWaitLoadsNothingAfterwards() throws Exception {
        Backend.start();
        // The activity is destroyed before the delayed load is due, and the rest of the test
        // checks that it never fires afterwards.
        Robolectric.buildActivity(ProductViewScreen.class, intent("501", "Basmati Rice")).setup().pause().stop().destroy();
        Backend.awaitReplies();
        // The time of the server's last request, taken once pending replies have finished, is the
        // baseline for the quiet check.
        long quietSince = StubServer.lastActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The real-time sleep gives a request started on a background thread time to reach the
        // server before the second check.
        Thread.sleep(1000);
        Backend.awaitReplies();
        // An unchanged timestamp means no request reached the server after the screen was
        // destroyed.
        assertEquals(quietSince, StubServer.lastActivity());
    }

    @Test
    public void quantityChangesAreSentWithUpdate() {
        openRice();
        row(list, 0).findViewById(R.id.increaseCount).performClick();
        row(list, 0).findViewById(R.id.avCard).performClick();
        // A quantity change and an availability change on the same row still count as "1 Product"
        // pending.
        assertEquals("1 Product", text(updateCard(), R.id.countUpdate));
        updateCard().performClick();
        // One increase is expected to take the stored pro_qty to 41, and the same update also
        // stores stock_availability "0".
        Backend.await("the adjusted stock", () -> product(0).optString("pro_qty").equals("41"));
        assertEquals("0", product(0).optString("stock_availability"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Adjusted!"));
        assertEquals(View.GONE, updateCard().getVisibility());
    }

    @Test
    public void tappingTheCountPicksAQuantity() {
        openRice();
        row(list, 0).findViewById(R.id.productCount).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, 9, 9);
        assertEquals("10", text(row(list, 0), R.id.productCount));
        assertEquals(View.VISIBLE, updateCard().getVisibility());
    }

    @Test
    public void aPriceEditAlsoSavesThePendingQuantityOnlyOnce() {
        openRice();
        row(list, 0).findViewById(R.id.increaseCount).performClick();
        row(list, 0).findViewById(R.id.productMrp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.totalCost)).setText("125");
        ((EditText) dialog.findViewById(R.id.totalCost2)).setText("115");
        dialog.findViewById(R.id.ok).performClick();
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Updated!"));
        assertEquals("125", product(0).optString("product_mrp"));
        // The pending increase is saved along with the prices and applied once, giving 41 rather
        // than 42; the card then hides because nothing is left pending.
        assertEquals("41", product(0).optString("pro_qty"));
        assertEquals(View.GONE, updateCard().getVisibility());
    }

    @Test
    public void aPickedPictureBecomesTheProductImage() throws Exception {
        openRice();
        row(list, 0).findViewById(R.id.productImage).performClick();
        InventoryListingActivityTest.pickPicture(activity);
        Backend.await("the stored image", () -> product(0).optString("product_image").startsWith("https://api.example/uploads/"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Image uploaded!"));
    }

    @Test
    public void aConfirmedDeleteRemovesTheProduct() {
        openRice();
        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        Backend.await("the empty list", () -> list.getAdapter().getItemCount() == 0);
        // Basmati Rice was at index 0, so after it is removed the next product, Sunflower Oil,
        // moves into that position.
        assertEquals("Sunflower Oil", product(0).optString("product_name"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Product deleted!"));
    }

    @Test
    public void editOpensTheUpdateFormAndKeepsThisScreen() {
        openRice();
        row(list, 0).findViewById(R.id.update).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateProductsScreen.class.getName(), started.getComponent().getClassName());
        // The "pp" extra carries "95.00" from the listed product into the update form.
        assertEquals("95.00", started.getStringExtra("pp"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVariantIsAddedFromTheRowOrTheButton() {
        openRice();
        row(list, 0).findViewById(R.id.addVariant).performClick();
        Intent fromRow = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductsScreen.class.getName(), fromRow.getComponent().getClassName());
        assertEquals("kg", fromRow.getStringExtra("product_unit"));
        activity.addProduct((View) null);
        Intent fromButton = shadowOf(activity).getNextStartedActivity();
        assertEquals("501", fromButton.getStringExtra("product_id"));
        // The row passes the product's unit "kg", while the button forwards the "KG" given in the
        // screen's intent unchanged.
        assertEquals("KG", fromButton.getStringExtra("product_unit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkedProductOpensItsVariants() {
        open("504", "Toor Dal");
        View dal = row(list, 0);
        // Product 504 is linked to 505, so its row offers "2 variants".
        assertEquals("2 variants", text(dal, R.id.viewVariants));
        dal.findViewById(R.id.viewVariants).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductVariantsViewScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("504,505", started.getStringExtra("link_pro_id"));
        // Opening the variants passes the whole link_pro_id group and closes this screen.
        assertTrue(activity.isFinishing());
    }
}
