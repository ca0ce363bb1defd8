/*
 * Opens the order list of store 101 in online mode against the stub server. It checks the rows,
 * the screens a row and its chat link start, and when a resume reloads the list. open() waits
 * until both orders of the store are listed. rowText lays the list out at a fixed size so view
 * holders exist before a row's text is read. Flags.LIST_NEED_REFRESH is static and shared with
 * other screens, so it is reset before every test.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.activities.StoreChatActivity;
import in.shopview.shopviewseller.utilities.Flags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    /**
     * Kept so a test can pause and resume the very same activity.
     */
    private ActivityController<OrdersActivity> controller;
    private OrdersActivity activity;
    private RecyclerView list;

    @Before
    public void open() {
        Backend.start();
        Flags.LIST_NEED_REFRESH = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("mode", "online");
        controller = Robolectric.buildActivity(OrdersActivity.class, intent).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the store's online orders", () -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Measures and lays the list out at 1080 by 4000 pixels on every call so the holder at
     * position is bound, then reads the text of view id in it; a position laid out past that
     * height may have no holder.
     */
    private String rowText(int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStoresOnlineOrdersNewestFirstAndARowOpensItsDetails() {
        // Row 0 is order 5001, still pending, and row 1 the accepted order: newest first.
        assertEquals("Invoice#: INV5001", rowText(0, R.id.invoiceNumber));
        assertEquals("Order Pending", rowText(0, R.id.status));
        assertEquals("Order Accepted", rowText(1, R.id.status));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra("order_id"));
        assertEquals("Cart Order", next.getStringExtra("order_type"));
    }

    @Test
    public void reloadsOnResumeOnlyWhenAnotherScreenAskedForIt() throws Exception {
        // The server's copy of the first order changes, but nothing has asked for a refresh yet.
        StubServer.state().optJSONArray("orders").optJSONObject(0).put("order_status", "3");
        controller.pause().resume();
        // A pause and resume without the flag keeps the old rows.
        assertEquals("Order Pending", rowText(0, R.id.status));
        Flags.LIST_NEED_REFRESH = true;
        controller.pause().resume();
        Backend.await("the reloaded list", () -> rowText(0, R.id.status).equals("Order Accepted"));
        // The reload clears the flag again.
        assertEquals(false, Flags.LIST_NEED_REFRESH);
    }

    @Test
    public void aRowsChatLinkOpensTheThreadWithItsCustomer() {
        // Screens.row lays the list out taller, 1080 by 20000, before taking the row.
        Screens.row(list, 0).findViewById(R.id.chatCustomer).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent the row started builds the chat activity, which then lists two messages
        // from the stub server.
        RecyclerView thread = (RecyclerView) Robolectric.buildActivity(StoreChatActivity.class, chat).setup().get().findViewById(R.id.recyclerView);
        Backend.await("the thread with the customer", () -> thread.getAdapter().getItemCount() == 2);
    }
}
