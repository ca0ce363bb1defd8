/*
 * Checks that OrderDeepLinkActivity, started with only an order_id extra of "5002", gets that
 * order's invoice and type from the backend and passes them on. It should start
 * OrderDetailsActivity with "INV5002" and "Item List Order" and then finish.
 */
package in.shopview.shopviewseller;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDeepLinkActivityTest {

    @Before
    public void start() {
        Backend.start();
    }

    @Test
    public void opensTheOrderThePushMessageNames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDeepLinkActivity.class).putExtra("order_id", "5002");
        OrderDeepLinkActivity activity = Robolectric.buildActivity(OrderDeepLinkActivity.class, intent).setup().get();
        // Finishing marks the end of the lookup; the started intent is read only after that.
        Backend.await("the order", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("INV5002", next.getStringExtra("order_invoice"));
        assertEquals("Item List Order", next.getStringExtra("order_type"));
    }
}
