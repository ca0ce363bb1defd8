/*
 * Checks a store's enquiry list against the stub server. It covers the rows, the detail and chat
 * screens they start, and what shows for a store without enquiries or one the server does not
 * know. Each test starts the backend and then opens the activity for the store id it needs through
 * open(), which replaces both the activity and list fields. row() scrolls to a position and idles
 * the main looper so that row's holder exists.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.activities.StoreChatActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueryListingActivityTest {

    /**
     * Replaced on every open(), so a second call in the same test works on the new activity.
     */
    private QueryListingActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        Backend.start();
    }

    private void open(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryListingActivity.class)
                .putExtra("store_id", storeId).putExtra("store_name", "Asha Fresh Mart");
        activity = Robolectric.buildActivity(QueryListingActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // Scrolling only requests a layout; idling the main looper runs it so the holder can be
        // found.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    @Test
    public void listsTheStoresEnquiriesLatestFirst() {
        open("101");
        Backend.await("the enquiries", () -> list.getAdapter().getItemCount() == 2);
        View first = row(0);
        assertEquals("Do you deliver on Sundays?", text(first, R.id.enquiryTitle).getText().toString());
        assertEquals("Reference#: ENQ0001", text(first, R.id.enquiryNumber).getText().toString());
        assertEquals("Ravi Kumar", text(first, R.id.customerName).getText().toString());
        // The two status colours tell row 0 apart from row 1, which reads Closed.
        assertEquals(Color.parseColor("#81c784"), text(first, R.id.status).getCurrentTextColor());
        assertEquals("Closed", text(row(1), R.id.status).getText().toString());
        assertEquals(Color.parseColor("#FF3D00"), text(row(1), R.id.status).getCurrentTextColor());
    }

    @Test
    public void aRowOpensTheEnquiryAndItsChatButtonTheChat() {
        open("101");
        Backend.await("the enquiries", () -> list.getAdapter().getItemCount() == 2);
        row(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnquiryDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 0 is enquiry 1; its title and customer name travel in the intent with the store id.
        assertEquals("1", details.getStringExtra("enquiry_id"));
        assertEquals("Do you deliver on Sundays?", details.getStringExtra("enquiry_title"));
        assertEquals("Ravi Kumar", details.getStringExtra("customer_name"));
        assertEquals("101", details.getStringExtra("store_id"));

        row(1).findViewById(R.id.chatCustomer).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreChatActivity.class.getName(), chat.getComponent().getClassName());
        // Row 1's chat button opens the chat with that row's own customer, 24, in the same store.
        assertEquals("24", chat.getStringExtra("customer_id"));
        assertEquals("101", chat.getStringExtra("store_id"));
    }

    @Test
    public void aStoreWithoutEnquiriesShowsTheEmptyNoteAndAnUnknownStoreIsRefused() {
        // With the enquiries removed from the stub state, store 102 has none to list.
        StubServer.state().remove("enquiries");
        open("102");
        View empty = activity.findViewById(R.id.no_content);
        Backend.await("the empty note", () -> empty.getVisibility() == View.VISIBLE);

        // A second activity in the same test: store 999 is unknown to the stub server, and the
        // answer is a toast.
        open("999");
        Backend.await("the refusal", () -> "Store not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
