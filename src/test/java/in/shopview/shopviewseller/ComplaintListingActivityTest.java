/*
 * Exercises ComplaintListingActivity under Robolectric against the backend that Backend.start()
 * brings up before each test. Each test builds the activity from an intent holding a store id, a
 * store name and an order id. It then waits with Backend.await until the list, or a toast,
 * reflects the backend's reply, and checks the rows, colours, subtitle or the intent a tap starts.
 * A store id with an empty order id lists the store's complaints, while an empty store id with an
 * order id limits the list to that order.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class ComplaintListingActivityTest {

    /**
     * Backend.start() runs before every test so that the requests the activity sends during setup
     * get replies.
     */
    @Before
    public void startBackend() {
        Backend.start();
    }

    /**
     * setup() takes the activity through create, start and resume. The store name is fixed, so
     * callers choose only which store or order is listed.
     */
    private static ComplaintListingActivity open(String storeId, String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintListingActivity.class)
                .putExtra("store_id", storeId).putExtra("store_name", "Asha Fresh Mart").putExtra("order_id", orderId);
        return Robolectric.buildActivity(ComplaintListingActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ComplaintListingActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * getChildAt indexes the attached child views, not adapter positions, so a row number matches
     * an item only while the list is unscrolled and every row is attached.
     */
    private static TextView field(RecyclerView list, int row, int id) {
        return (TextView) list.getChildAt(row).findViewById(id);
    }

    @Test
    public void listsTheStoresComplaintsLatestFirst() {
        ComplaintListingActivity activity = open("101", "");
        RecyclerView list = list(activity);
        // The wait is on the child count rather than the adapter count so that both rows are bound
        // and laid out before field() reads them.
        Backend.await("the complaints", () -> list.getChildCount() == 2);
        assertEquals("Reference#: CMP0001", field(list, 0, R.id.complaintNumber).getText().toString());
        assertEquals("Ravi Kumar", field(list, 0, R.id.customerName).getText().toString());
        assertEquals("Last updated: 2024-05-10 11:00:00", field(list, 0, R.id.dateUpdated).getText().toString());
        // The two rows expect different status colours: #81c784 for row 0 and #FF3D00 for the
        // Closed row 1. Changing the colour mapping breaks these checks.
        assertEquals(Color.parseColor("#81c784"), field(list, 0, R.id.status).getCurrentTextColor());
        assertEquals("Closed", field(list, 1, R.id.status).getText().toString());
        assertEquals(Color.parseColor("#FF3D00"), field(list, 1, R.id.status).getCurrentTextColor());
    }

    @Test
    public void anOrdersListHoldsOnlyItsComplaints() {
        ComplaintListingActivity activity = open("", "5002");
        RecyclerView list = list(activity);
        Backend.await("the order's complaint", () -> list.getChildCount() == 1);
        assertEquals("Late delivery", field(list, 0, R.id.complaintTitle).getText().toString());
        // The subtitle is built from the order id, so "5002" shows as "Order #5002".
        assertEquals("Order #5002", activity.getSupportActionBar().getSubtitle().toString());

        ComplaintListingActivity none = open("", "5999");
        // Order 5999 has no complaints, so the screen shows its no_content view instead of rows.
        Backend.await("the empty note", () -> none.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRowOpensItsThread() {
        ComplaintListingActivity activity = open("101", "");
        RecyclerView list = list(activity);
        Backend.await("the complaints", () -> list.getChildCount() == 2);
        // Child 1 is the second row. Its intent must carry complaint id "2" and that complaint's
        // subject as extras.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplaintDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("complaint_id"));
        assertEquals("Late delivery", intent.getStringExtra("complaint_subject"));
    }

    @Test
    public void theAddButtonFilesAComplaintForTheSameOrder() {
        ComplaintListingActivity activity = open("", "5001");
        // No Backend.await is needed here: the assertions only read the started intent, whose
        // order_id is expected to match the launching intent's.
        activity.findViewById(R.id.add_complaint).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddComplaintActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5001", intent.getStringExtra("order_id"));
    }

    @Test
    public void theListIsLoadedAgainOnReturn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintListingActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("order_id", "");
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<ComplaintListingActivity> controller = Robolectric.buildActivity(ComplaintListingActivity.class, intent).setup();
        RecyclerView list = list(controller.get());
        Backend.await("the complaints", () -> list.getChildCount() == 2);
        // Reassigns the third complaint in the backend's state to store 101, so a fresh load must
        // return three items instead of two.
        StubServer.state().optJSONArray("complaints").optJSONObject(2).put("store_id", "101");
        // The pause/resume cycle stands for returning to the screen, and the test expects the list
        // to be requested again.
        controller.pause().resume();
        // Counts adapter items rather than children, because a newly added row need not be laid
        // out yet.
        Backend.await("the new complaint", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void anUnknownStoreIsRefused() {
        open("999", "");
        // Store 999 is unknown to the backend, and the refusal reaches the user as a toast.
        Backend.await("the refusal", () -> "Store not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
