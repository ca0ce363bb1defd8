/*
 * Robolectric tests for the list of a store's chats. open starts StoreChatList for a store id and
 * keeps its ActivityController so a test can pause and resume the screen. The row and name helpers
 * scroll to a position, bind it and read the customer name from the RecyclerView rows. The tests
 * check the order by latest message, the reload when the user returns to the screen, which chat a
 * row or its button opens, and the empty and refused cases.
 */
package in.shopview.shopviewseller.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreChatListTest {

    /**
     * Kept so that a test can pause and resume the same activity to make it reload on return.
     */
    private ActivityController<StoreChatList> controller;
    private StoreChatList activity;
    private RecyclerView list;

    @Before
    public void start() {
        Backend.start();
    }

    private void open(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreChatList.class)
                .putExtra("store_id", storeId).putExtra("store_name", "Asha Fresh Mart");
        // setup() runs create, start and resume; the chats arrive later through Backend.
        controller = Robolectric.buildActivity(StoreChatList.class, intent).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        list.scrollToPosition(position);
        // Idling the main looper after scrolling lets the RecyclerView bind the row; for a
        // position that is not bound the view holder would be null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.customerName)).getText().toString();
    }

    @Test
    public void listsTheStoresChatsLatestFirstAndAgainOnReturn() throws Exception {
        open("101");
        Backend.await("the chats", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Meena Iyer", name(0));
        assertEquals("Ravi Kumar", name(1));

        // Appends a newer customer message to the first stored chat. After pause and resume the
        // test expects Ravi Kumar's chat to move up to row 0, which shows that the list is fetched
        // again and sorted by latest message.
        StubServer.state().optJSONArray("store_chats").optJSONObject(0).optJSONArray("messages")
                .put(new JSONObject().put("message_id", "9").put("message_content", "Thanks")
                        .put("added_type", "Customer").put("date_added", "2024-05-14 08:00:00").put("image", ""));
        controller.pause().resume();
        Backend.await("the chats again", () -> list.getAdapter().getItemCount() == 2 && name(0).equals("Ravi Kumar"));
    }

    @Test
    public void aRowAndItsChatButtonOpenTheChatWithThatCustomer() {
        open("101");
        Backend.await("the chats", () -> list.getAdapter().getItemCount() == 2);
        // Row 1 holds customer 21. Both the whole row and the chat button on row 0 are expected to
        // start StoreChatActivity with String customer_id and store_id extras.
        row(1).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("21", chat.getStringExtra("customer_id"));
        assertEquals("101", chat.getStringExtra("store_id"));

        row(0).findViewById(R.id.chatButton).performClick();
        assertEquals("22", shadowOf(activity).getNextStartedActivity().getStringExtra("customer_id"));
    }

    @Test
    public void aStoreWithoutChatsShowsTheEmptyNoteAndAnUnknownStoreIsRefused() {
        // Store 102 has no chats, so the no_content view is expected to become visible.
        open("102");
        View empty = activity.findViewById(R.id.no_content);
        Backend.await("the empty note", () -> empty.getVisibility() == View.VISIBLE);

        // A second activity is opened in the same test, this time for store 999, which the stub
        // server refuses with a toast.
        open("999");
        Backend.await("the refusal", () -> "Store not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
