/*
 * Opens ExpressOrdersActivity for store 101 in express mode and checks that the one express order
 * is listed with its invoice and status. Tapping the row starts ExpressOrderDetailsScreen with the
 * order and store ids. The row's chat button starts StoreChatActivity for the order's customer.
 */
package in.shopview.shopviewseller;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.activities.ExpressOrderDetailsScreen;
import in.shopview.shopviewseller.activities.ExpressOrdersActivity;
import in.shopview.shopviewseller.activities.StoreChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpressOrdersActivityTest {

    @Before
    public void start() {
        Backend.start();
    }

    @Test
    public void listsOnlyExpressOrdersWithTheirInvoiceAndStatusAndARowOpensItsDetailsAndItsChatLinkTheThread() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressOrdersActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("mode", "express");
        ExpressOrdersActivity activity = Robolectric.buildActivity(ExpressOrdersActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Only one item is expected, so the store's other orders must not appear.
        Backend.await("the express orders", () -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out by hand binds the row so that view-holder lookups work.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals("Invoice#: INV5003", Screens.text(Screens.row(list, 0), R.id.invoiceNumber));
        assertEquals("Order Pending", Screens.text(Screens.row(list, 0), R.id.status));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpressOrderDetailsScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("5003", next.getStringExtra("order_id"));
        assertEquals("101", next.getStringExtra("store_id"));
        // The chat button sits inside the row and passes the customer id "21" rather than the
        // order id.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chatCustomer).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("21", chat.getStringExtra("customer_id"));
    }
}
