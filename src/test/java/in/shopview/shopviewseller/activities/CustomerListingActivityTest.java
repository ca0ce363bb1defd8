/*
 * Robolectric tests that open the customer list screen for a store, wait for its loading indicator
 * to go away, and then check the listed names, the hand-off to the chat screen, and the empty and
 * unknown-store states against the stub backend's data.
 */
package in.shopview.shopviewseller.activities;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import stubserver.StubServer;

import static in.shopview.shopviewseller.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerListingActivityTest {

    private CustomerListingActivity activity;
    private RecyclerView list;

    /**
     * Runs before each test. The screen asks for its customers as soon as open() sets it up, so
     * the backend has to be started first.
     */
    @Before
    public void backend() {
        Backend.start();
    }

    /**
     * Puts the store id and name into the intent, runs the activity through setup, and waits until
     * the progress bar is GONE. That is the only signal the tests use that the customer request
     * has ended, whether it returned rows, an empty list or an error.
     */
    private void open(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerListingActivity.class)
                .putExtra("store_id", storeId).putExtra("store_name", "Asha Fresh Mart");
        activity = Robolectric.buildActivity(CustomerListingActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.await("the customers", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void listsTheStoresCustomersByName_andTheChatButtonOpensTheChatWithOne() {
        open("101");
        // The expected names are in alphabetical order, which is the order the test title promises
        // for store 101.
        assertEquals(Arrays.asList("Farah Khan", "Meena Iyer", "Ravi Kumar"), Screens.column(list, R.id.customerName));
        // Row 1 is the second name in that order. Its chat button should start the chat with
        // customer id 22 of this store.
        row(list, 1).findViewById(R.id.chatButton).performClick();
        // Robolectric records the started intent instead of launching the activity, so its target
        // and extras can be read here.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("22", chat.getStringExtra("customer_id"));
        assertEquals("101", chat.getStringExtra("store_id"));
    }

    @Test
    public void aStoreWithoutCustomersSaysSo() throws Exception {
        // Empties the stub's customer array before the screen opens, so the very first load
        // already finds no customers.
        StubServer.state().put("customers", new JSONArray());
        open("102");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
    }

    @Test
    public void anUnknownStoreIsReported() {
        // Store "999" is not in the stub data, so the failure shows up as a toast. The no_content
        // view also appears, just as for a store with no customers.
        open("999");
        assertEquals("Store not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
    }
}
