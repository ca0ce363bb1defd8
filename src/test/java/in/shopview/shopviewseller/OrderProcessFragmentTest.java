/*
 * Drives the order-processing fragment of order 5001 under Robolectric against the stub server.
 * Each test picks entries from the popup lists behind the status and reason views, presses update,
 * and checks two things: the order the stub server now holds, and the alert or view text the
 * screen shows. open() resets the refresh flag and saves a selected store before opening the
 * activity, and it returns only once a status popup exists. order() hands back the stub server's
 * live JSON, so a test that puts values into it changes what the app receives next.
 */
package in.shopview.shopviewseller;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.app.Dialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.chip.Chip;

import in.shopview.shopviewseller.fragments.OrderProcessFragment;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderProcessFragmentTest {

    /**
     * Root view of the fragment under test, set anew before each test; every helper and test looks
     * its anchors and buttons up in it.
     */
    private View view;

    @Before
    public void open() {
        Backend.start();
        // The flag is static, so it is cleared here; the first test's final check can then pass
        // only if the status change set it.
        Flags.LIST_NEED_REFRESH = false;
        // A selected-store response with store_id 101 is saved before the activity opens, so it is
        // in place when the screen is built.
        GlobalMethods.saveResponse("selected_store_details", "{\"store_info\":{\"store_id\":\"101\"}}");
        OrderDetailsActivity activity = OrderDetailsActivityTest.open("5001", "Cart Order");
        view = OrderDetailsActivityTest.fragment(activity, OrderProcessFragment.class).getView();
        // The click sits inside the condition, so each time Backend.await evaluates it the status
        // view is clicked again, until a popup window exists.
        Backend.await("the status list", () -> {
            view.findViewById(R.id.order_status).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
    }

    /**
     * Clicks anchor, takes the application's latest popup window as the list it opened, reads the
     * name at position from the adapter and clicks that row. It returns the name so callers can
     * check what was picked; the click on anchor must be what opened the popup.
     */
    private String pick(int anchor, int position) {
        view.findViewById(anchor).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        String name = (String) list.getAdapter().getItem(position);
        // The row view comes from the adapter with no recycled view, and position doubles as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return name;
    }

    /**
     * First entry of the stub server's orders array, read live: tests check the status the app
     * wrote into it and also put values the app will then receive.
     */
    private static JSONObject order() {
        return StubServer.state().optJSONArray("orders").optJSONObject(0);
    }

    /**
     * Gives the content text of the latest dialog when it is a MaterialDialog and an empty string
     * otherwise, so a condition comparing it to a message stays false while another dialog is on
     * top.
     */
    private static String alert() {
        // The progress dialog of a request in flight may be the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }

    @Test
    public void aPendingOrderOffersItsAllowedStatusesAndMovesToThePickedOne() {
        // open() already left the status popup showing; a pending order is offered four statuses.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Order Accepted", pick(R.id.order_status, 0));
        view.findViewById(R.id.update).performClick();
        // Status "3" is what the stub server holds after the move to Order Accepted; the alert and
        // the current-status text are checked only after it.
        Backend.await("the accepted order", () -> order().optString("order_status").equals("3"));
        Backend.await("the alert", () -> alert().equals("Order status has been successfully changed to Order Accepted"));
        assertEquals("Order Accepted", ((TextView) view.findViewById(R.id.currentStatus)).getText().toString());
        // The update sets the shared flag that tells the order list to reload.
        assertEquals(true, Flags.LIST_NEED_REFRESH);
    }

    @Test
    public void aCancelSendsThePickedReason() {
        // Position 2 is the cancel entry, and picking it brings up the reason view.
        assertEquals("Order Cancelled", pick(R.id.order_status, 2));
        assertEquals(View.VISIBLE, view.findViewById(R.id.reasonView).getVisibility());
        view.findViewById(R.id.update).performClick();
        // Update with no reason picked is refused with an alert at once, with no request to await.
        assertEquals("Please select a reason!", alert());
        // The reasons load separately; clicking inside the condition reopens the list until it
        // holds more than one entry, so position 1 exists.
        Backend.await("the cancel reasons", () -> {
            view.findViewById(R.id.reason_name).performClick();
            return ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter().getCount() > 1;
        });
        assertEquals("Items out of stock", pick(R.id.reason_name, 1));
        view.findViewById(R.id.update).performClick();
        Backend.await("the cancelled order", () -> order().optString("order_status").equals("8"));
        // The reason picked at position 1 reaches the server as reason_id 2.
        assertEquals("2", order().optString("reason_id"));
        Backend.awaitReplies();
    }

    @Test
    public void aMoveTheServerRefusesIsShownWithItsReason() throws Exception {
        // The server's copy is set to status 7, which the refusal text names Order Completed,
        // before the move is sent, so the server refuses it.
        order().put("order_status", "7");
        pick(R.id.order_status, 0);
        view.findViewById(R.id.update).performClick();
        Backend.await("the refusal", () -> alert().equals("Order status cannot be changed to Order Accepted\nReason: Order is Order Completed"));
        // A refused move leaves the stored status as it was.
        assertEquals("7", order().optString("order_status"));
    }

    @Test
    public void theTokenChipsCloseIconReleasesTheTokenAfterAYes() throws Exception {
        // The token is put on the order before a second activity is opened, so that screen loads
        // it; the view from open() was built without one.
        order().put("token_number", "2");
        View process = OrderDetailsActivityTest.fragment(OrderDetailsActivityTest.open("5001", "Cart Order"), OrderProcessFragment.class).getView();
        Chip chip = (Chip) process.findViewById(R.id.tokenChip);
        assertEquals("   Token: 2   ", chip.getText().toString());
        chip.performCloseIconClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to release this Token?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        // The chip hides once the release goes through, and the order on the stub server then has
        // an empty token_number.
        Backend.await("the released token", () -> chip.getVisibility() == View.GONE);
        assertEquals("", order().optString("token_number"));
    }
}
