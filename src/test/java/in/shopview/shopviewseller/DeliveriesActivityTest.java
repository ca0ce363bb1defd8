/*
 * Opens DeliveriesActivity for store 101 in online mode, taps the first of its two deliveries and
 * follows the started intent into OrderDeliveryActivity. The invoice number there is checked
 * without waiting. The customer name is awaited because it appears only once the order's details
 * arrive from the backend.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.activities.DeliveriesActivity;
import in.shopview.shopviewseller.activities.OrderDeliveryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveriesActivityTest {

    @Before
    public void start() {
        Backend.start();
    }

    @Test
    public void aDeliveryRowOpensTheOrderWithItsDetails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveriesActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("mode", "online");
        DeliveriesActivity activity = Robolectric.buildActivity(DeliveriesActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the deliveries", () -> list.getAdapter().getItemCount() == 2);
        // The list is measured and laid out by hand so that findViewHolderForAdapterPosition finds
        // a bound row. A height of 4000 pixels is enough to fit both items.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDeliveryActivity.class.getName(), next.getComponent().getClassName());

        OrderDeliveryActivity delivery = Robolectric.buildActivity(OrderDeliveryActivity.class, next).setup().get();
        // The invoice is read straight after setup, with no Backend.await.
        assertEquals("Invoice#: INV5001", ((TextView) delivery.findViewById(R.id.invoiceNumber)).getText().toString());
        TextView customer = (TextView) delivery.findViewById(R.id.customerName);
        Backend.await("the order's details", () -> customer.getText().toString().contains("Ravi Kumar"));
    }
}
