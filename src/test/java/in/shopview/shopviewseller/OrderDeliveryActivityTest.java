/*
 * Opens OrderDeliveryActivity with a StoreOrder for order 5001, with store 101 saved as the
 * selected store, and waits until the details show the customer. process() clicks the process
 * button and waits for OrderProcessFragment to take over the container. pick() opens the drop-down
 * under an anchor view, taps a row and returns the anchor's new text. The tests then check what
 * StubServer's first order records: a schedule as status "4" with its date and slot, a decline as
 * "9" with its reason id, and a status change whose reply comes after the screen is destroyed.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.shopview.shopviewseller.DateTimeWheel.DateWheel.DatePickerPopWin;
import in.shopview.shopviewseller.DateTimeWheel.TimeWheel.TimePickerPopWin;
import in.shopview.shopviewseller.activities.OrderDeliveryActivity;
import in.shopview.shopviewseller.deliveryfragments.OrderProcessFragment;
import in.shopview.shopviewseller.models.StoreOrder;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDeliveryActivityTest {

    private ActivityController<OrderDeliveryActivity> controller;
    private OrderDeliveryActivity activity;

    @Before
    public void open() {
        Backend.start();
        // Saved before the activity is built, so the store id is in place when the screen starts.
        GlobalMethods.saveResponse("selected_store_details", "{\"store_info\":{\"store_id\":\"101\"}}");
        StoreOrder order = new StoreOrder();
        order.setOrder_id("5001");
        order.setInvoice_no("INV5001");
        order.setCurrency_code("&#8377;");
        order.setTotal_amount("230.00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDeliveryActivity.class).putExtra("storeOrder", order);
        // The controller is kept so a test can later drive pause, stop and destroy itself.
        controller = Robolectric.buildActivity(OrderDeliveryActivity.class, intent).setup();
        activity = controller.get();
        TextView customer = (TextView) activity.findViewById(R.id.customerName);
        // The customer name comes from the server's reply, so the details are loaded once it
        // shows.
        Backend.await("the order's details", () -> customer.getText().toString().equals("Ravi Kumar"));
    }

    private View process() {
        activity.findViewById(R.id.processButton).performClick();
        // The fragment swap happens in a later transaction, so the test waits until the container
        // holds the process fragment.
        Backend.await("the process step", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderProcessFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the list under anchor once it is loaded and picks row position. */
    private static String pick(View view, int anchor, int position) {
        // The click is repeated on every poll because the list may be empty until its choices
        // load. The wait ends once the popup has more than position rows; position 3, for example,
        // needs at least 4.
        Backend.await("the choices", () -> {
            view.findViewById(anchor).performClick();
            return popup() != null && ((ListView) popup().getContentView()).getCount() > position;
        });
        ListView list = (ListView) popup().getContentView();
        // Passes the adapter's own row view so the click looks like a real tap; the anchor then
        // shows the chosen row's text.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ((TextView) view.findViewById(anchor)).getText().toString();
    }

    private static JSONObject order() {
        return StubServer.state().optJSONArray("orders").optJSONObject(0);
    }

    @Test
    public void processReplacesTheDetailsAndCloseEndsTheScreen() {
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View view = process();
        // The details fragment that was replaced has had its view destroyed, so its getView is
        // null.
        assertEquals(null, details.getView());
        assertEquals("Order Pending", ((TextView) view.findViewById(R.id.currentStatus)).getText().toString());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScheduleSendsTheDateAndSlotFromThePickers() {
        View view = process();
        assertEquals("Order Schedule", pick(view, R.id.order_status, 1));
        // Uses next year so the date is always in the future. Picking 15 January gives the text
        // "15-Jan-" plus that year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        view.findViewById(R.id.scheduleDate).performClick();
        ((DatePickerPopWin) popup()).getDatePicker().updateDate(year, Calendar.JANUARY, 15);
        ((DatePickerPopWin) popup()).getConfirmButton().performClick();
        assertEquals("15-Jan-" + year, ((TextView) view.findViewById(R.id.scheduleDate)).getText().toString());
        view.findViewById(R.id.scheduleTimeStart).performClick();
        ((TimePickerPopWin) popup()).getTimePicker().setHour(9);
        ((TimePickerPopWin) popup()).getTimePicker().setMinute(30);
        ((TimePickerPopWin) popup()).getConfirmButton().performClick();
        view.findViewById(R.id.update).performClick();
        Backend.await("the scheduled order", () -> order().optString("order_status").equals("4"));
        assertEquals("15-Jan-" + year, order().optString("schedule_date"));
        // Only the 09:30 start is set by the test; the 12:00 PM end comes from the screen's slot.
        assertEquals("09:30 AM - 12:00 PM", order().optString("schedule_time_slot"));
        Backend.awaitReplies();
    }

    @Test
    public void aDeclineSendsThePickedReason() {
        View view = process();
        // Row 3 of the status list is a decline and row 1 of the reasons is "Address out of
        // range", which is sent as reason_id "4" and not as its row index.
        assertEquals("Order Declined", pick(view, R.id.order_status, 3));
        assertEquals("Address out of range", pick(view, R.id.reason_name, 1));
        view.findViewById(R.id.update).performClick();
        Backend.await("the declined order", () -> order().optString("order_status").equals("9"));
        assertEquals("4", order().optString("reason_id"));
        Backend.awaitReplies();
    }

    @Test
    public void aStatusChangeAnsweredAfterTheScreenIsGoneIsDropped() throws Exception {
        View view = process();
        pick(view, R.id.order_status, 0);
        view.findViewById(R.id.update).performClick();
        // The stand-in takes the change; its reply reaches the main looper only after the screen is gone.
        for (long end = System.currentTimeMillis() + 15000; !order().optString("order_status").equals("3") && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Tears the screen down before that reply is handled, so it arrives at a destroyed
        // activity. The test passes only if that raises nothing and the server keeps status "3".
        controller.pause().stop().destroy();
        Backend.awaitReplies();
        assertEquals("3", order().optString("order_status"));
    }

    @Test
    public void theDetailsCountTheOrdersProducts() {
        // Order 5001 has two products, as the cart test in OrderDetailsActivityTest also expects.
        assertEquals("Total items: 2", ((TextView) activity.findViewById(R.id.totalItems)).getText().toString());
    }
}
