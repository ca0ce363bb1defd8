/*
 * Tests ExpressOrderDetailsScreen for orders of store 101 in two forms. One order arrives as a
 * picture and the store types in its total. The other lists items, and each item is priced or
 * marked unavailable through an edit dialog. Setting the amount sends the total to the backend,
 * where the tests read the order records through StubServer.state(), and ends in an "Order Amount
 * Set!" dialog. Further tests cover the amount keypad, an order holding both items and a picture,
 * and editing after a row has been removed.
 */
package in.shopview.shopviewseller;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.shopview.shopviewseller.activities.ExpressOrderDetailsScreen;
import in.shopview.shopviewseller.adapters.ListOrderProductAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpressOrderDetailsScreenTest {

    @Before
    public void start() {
        Backend.start();
    }

    private static ExpressOrderDetailsScreen open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressOrderDetailsScreen.class)
                .putExtra("order_id", orderId).putExtra("store_id", "101");
        return Robolectric.buildActivity(ExpressOrderDetailsScreen.class, intent).setup().get();
    }

    private static String text(ExpressOrderDetailsScreen activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls the latest dialog until it is a MaterialDialog whose content reads the confirmation
     * message.
     */
    private static void awaitConfirmation() {
        Backend.await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals("Order Amount Set!"));
    }

    /** Taps the edit icon of item row, sets the item's availability and cost, and taps OK. */
    private static void edit(RecyclerView list, int row, boolean available, String cost) {
        Screens.row(list, row).findViewById(R.id.editProduct).performClick();
        // The edit icon opens a platform AlertDialog, whose fields are then found by id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.available)).setChecked(available);
        ((EditText) dialog.findViewById(R.id.productCost)).setText(cost);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void anImageOrderGetsTheTotalTheStoreSets() throws Exception {
        ExpressOrderDetailsScreen activity = open("5003");
        ImageView orderImage = (ImageView) activity.findViewById(R.id.orderImage);
        Backend.await("the order's picture", () -> orderImage.isShown() && orderImage.getDrawable() != null);
        // The seed's order picture: stubs/server/picture.png, one solid colour.
        int colour = ImageIO.read(new File("stubs/server/picture.png")).getRGB(0, 0);
        assertEquals(colour, ((BitmapDrawable) orderImage.getDrawable()).getBitmap().getPixel(5, 5));
        // Calls the click handler directly instead of performing a click.
        activity.onSetAmountClick(activity.findViewById(R.id.setButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.totalCost)).setText("345.5");
        dialog.findViewById(R.id.ok).performClick();
        // Order 5003 sits at index 2 of orders, and the typed "345.5" is stored with two decimals
        // as "345.50".
        Backend.await("the priced order", () -> StubServer.state().optJSONArray("orders").optJSONObject(2).optString("total_amount").equals("345.50"));
        awaitConfirmation();
    }

    @Test
    public void eachItemIsPricedOrMarkedUnavailableAndThePricedListIsSent() {
        ExpressOrderDetailsScreen activity = open("5002");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the items", () -> list.getAdapter().getItemCount() == 3);
        edit(list, 0, true, "40");
        // Row 1 is marked unavailable with no cost, while row 0 is priced at 40.
        edit(list, 1, false, "");
        // The product label joins the name and the price, for example "Milk 1 l       Rs. 40".
        assertEquals("Milk 1 l       Rs. 40", Screens.text(Screens.row(list, 0), R.id.product_name));
        assertEquals("Total Amount: Rs. 40.0", text(activity, R.id.totalAmount));
        activity.findViewById(R.id.setButton).performClick();
        // Running the main looper lets the message appear before Screens.shows looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is still available and unpriced, so setting the amount is refused.
        assertTrue(Screens.shows(activity, "Please set price of each available item first"));
        edit(list, 2, true, "25");
        // The total is 40 for row 0, plus 0 for the unavailable row 1, plus 25 for row 2, which
        // gives 65.0.
        assertEquals("Total Amount: Rs. 65.0", text(activity, R.id.totalAmount));
        activity.findViewById(R.id.setButton).performClick();
        Backend.await("the priced order", () -> StubServer.state().optJSONArray("orders").optJSONObject(1).optString("total_amount").equals("65.00"));
        // The unavailable item at index 1 is sent with total_amount "0.00".
        assertEquals("0.00", StubServer.state().optJSONArray("orders").optJSONObject(1).optJSONArray("item_prices").optJSONObject(1).optString("total_amount"));
        awaitConfirmation();
    }

    @Test
    public void theKeypadTypesDigitsAndOnePointAndClearTakesTheLastOff() {
        ExpressOrderDetailsScreen activity = open("5003");
        // The five clears empty the field. Then 1, 2, '.' and 5 give "12.5", the second '.' is
        // ignored, 0 and 9 give "12.509", and the final clear leaves "12.50".
        for (int key : new int[]{R.id.key_clear, R.id.key_clear, R.id.key_clear, R.id.key_clear, R.id.key_clear,
                R.id.key_one, R.id.key_two, R.id.key_dot, R.id.key_five, R.id.key_dot, R.id.key_zero, R.id.key_nine, R.id.key_clear}) {
            activity.findViewById(key).performClick();
        }
        assertEquals("12.50", text(activity, R.id.edt_pay_amount));
    }

    @Test
    public void anOrderWithItemsAndAPictureKeepsItsItemList() throws Exception {
        // Gives order 5002 (index 1), which already has three items, a picture URL as well.
        StubServer.state().optJSONArray("orders").optJSONObject(1).put("order_image", "https://api.example/order-images/5002.jpg");
        ExpressOrderDetailsScreen activity = open("5002");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the items", () -> list.getAdapter().getItemCount() == 3);
        // The picture is decoded after the stand-in has sent it.
        Backend.awaitReplies();
        // The sleep and the looper idle let the late picture work finish, so the assertions see
        // the final state.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isShown());
        // The items take precedence: the list stays shown and the picture view stays hidden.
        assertFalse(activity.findViewById(R.id.orderImage).isShown());
    }

    @Test
    public void editAfterAnEarlierRowIsRemovedPricesTheTappedRow() {
        ExpressOrderDetailsScreen activity = open("5002");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the items", () -> list.getAdapter().getItemCount() == 3);
        Screens.row(list, 0);
        ((ListOrderProductAdapter) list.getAdapter()).removeItem(0);
        edit(list, 0, true, "30");
        assertEquals("Bread       Rs. 30", Screens.text(Screens.row(list, 0), R.id.product_name));
        assertEquals("Eggs 12", Screens.text(Screens.row(list, 1), R.id.product_name));
    }
}
