/*
 * Tests the order-status screen for order 5001 of store 101 against the stub backend: declining
 * with a reason, comment and customer notification, and completing an order. In most tests the
 * screen's status and reason are picked through pick, which goes through FakeSpinnerActivity the
 * way the screen does. open runs before each test. It waits until the first decline reason, "Store
 * closed", is shown, so the reasons have loaded. Results are checked both in the stub's first
 * order and in the screen's confirmation text.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeOrderStatusActivityTest {

    private ActivityController<ChangeOrderStatusActivity> controller;
    private ChangeOrderStatusActivity activity;

    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeOrderStatusActivity.class)
                .putExtra("order_id", "5001").putExtra("status", "other").putExtra("store_id", "101");
        controller = Robolectric.buildActivity(ChangeOrderStatusActivity.class, intent).setup();
        activity = controller.get();
        TextView reason = (TextView) activity.findViewById(R.id.reason);
        // The reason view shows a reason only once the list has come back from the backend. Until
        // then, the decline tests would send no reason.
        Backend.await("the decline reasons", () -> reason.getText().toString().equals("Store closed"));
    }

    @Test
    public void declinesTheOrderWithTheShownReasonAndComment() {
        ((EditText) activity.findViewById(R.id.comment)).setText("Closed for Diwali");
        ((SwitchCompat) activity.findViewById(R.id.notify)).setChecked(true);
        activity.findViewById(R.id.change_status).performClick();
        // The stub's first order is order 5001. After a decline its status is 9, its reason id is
        // 3 (the shown "Store closed"), and the switch's checked state is stored as "1".
        Backend.await("the declined order", () -> StubServer.state().optJSONArray("orders").optJSONObject(0).optString("order_status").equals("9"));
        assertEquals("3", StubServer.state().optJSONArray("orders").optJSONObject(0).optString("reason_id"));
        assertEquals("Closed for Diwali", StubServer.state().optJSONArray("orders").optJSONObject(0).optString("reason_comment"));
        assertEquals("1", StubServer.state().optJSONArray("orders").optJSONObject(0).optString("customer_notify"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "ORDER DECLINED"));
    }

    @Test
    public void completeOrderCompletesIt() throws Exception {
        // The stub order is moved to status 6 before the pick. Position 1 in the status list is
        // "Complete Order", which should move the order to status 7.
        StubServer.state().optJSONArray("orders").optJSONObject(0).put("order_status", "6");
        pick(R.id.status_view, 1);
        activity.findViewById(R.id.change_status).performClick();
        Backend.await("the completed order", () -> StubServer.state().optJSONArray("orders").optJSONObject(0).optString("order_status").equals("7"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "ORDER COMPLETED"));
    }

    @Test
    public void aDeclineWithNoReasonsLoadedAsksForOneAndSendsNothing() throws Exception {
        // With an empty ORDER_DECLINED list no reason can be shown. This screen opens with status
        // "Order Pending" and is built apart from the one made in open. The click must stop at the
        // reason check and leave the stub order at status 2.
        StubServer.state().optJSONObject("order_reasons").put("ORDER_DECLINED", new JSONArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeOrderStatusActivity.class)
                .putExtra("order_id", "5001").putExtra("status", "Order Pending").putExtra("store_id", "101");
        ChangeOrderStatusActivity empty = Robolectric.buildActivity(ChangeOrderStatusActivity.class, intent).setup().get();
        Backend.awaitReplies();
        empty.findViewById(R.id.change_status).performClick();
        Backend.awaitReplies();
        assertEquals("Please choose a reason.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", StubServer.state().optJSONArray("orders").optJSONObject(0).optString("order_status"));
    }

    /** Taps row, picks the list's row position in FakeSpinnerActivity and comes back; gives the list's title. */
    private String pick(int row, int position) {
        // The row click only starts the list screen. The started intent is replayed into a real
        // FakeSpinnerActivity, and its row is clicked at the given position.
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ListView list = (ListView) Robolectric.buildActivity(FakeSpinnerActivity.class, intent).setup().get().findViewById(R.id.list);
        list.performItemClick(null, position, position);
        // The screen under test is paused and resumed, as happens when returning from the list
        // screen, and the picked value is expected on it afterwards.
        controller.pause().resume();
        return intent.getStringExtra("spinnerFor");
    }

    @Test
    public void theStatusAndReasonPickedFromTheirListsAreShown() {
        // The spinnerFor extra names the list being picked from. Position 1 gives "Complete Order"
        // in the status list and "Address out of range" in the reason list.
        assertEquals("Choose Status", pick(R.id.status_view, 1));
        assertEquals("Complete Order", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertEquals("Choose Reason", pick(R.id.reason_view, 1));
        assertEquals("Address out of range", ((TextView) activity.findViewById(R.id.reason)).getText().toString());
    }
}
