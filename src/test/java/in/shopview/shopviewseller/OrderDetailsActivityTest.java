/*
 * Opens OrderDetailsActivity for the cart order 5001 or the item-list order 5002, with store 101
 * saved, and waits for its tabbed pager. It then inspects the tab fragments that the activity's
 * fragment manager holds. The package-level helpers open() and fragment() do the setup and lookup.
 * The tests cover what each tab shows, the intents the menu items start, complaints being opened
 * once, numeric sorting of products, rows not being doubled when a tab's view is made again, and a
 * details tab that could not read its data.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.shopview.shopviewseller.fragments.ItemListOrderFragment;
import in.shopview.shopviewseller.fragments.OrderDetailsFragment;
import in.shopview.shopviewseller.fragments.OrderProcessFragment;
import in.shopview.shopviewseller.fragments.OrderProductsFragment;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    @Before
    public void start() {
        Backend.start();
        GlobalMethods.saveResponse("selected_store_details", "{\"store_info\":{\"store_id\":\"101\"}}");
    }

    /**
     * The invoice is built as "INV" plus the id, the same form that OrderDeepLinkActivityTest
     * expects.
     */
    static OrderDetailsActivity open(String orderId, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("order_id", orderId).putExtra("order_invoice", "INV" + orderId).putExtra("order_type", type);
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The pager's adapter is set once the order's reply is in, so the tab fragments exist only
        // after this wait.
        Backend.await("the order's tabs", () -> pager.getAdapter() != null);
        return activity;
    }

    /**
     * Returns the first fragment of the type among those the activity's manager holds, and fails
     * with AssertionError when there is none.
     */
    static <T extends Fragment> T fragment(OrderDetailsActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aCartOrderShowsItsDetailsProductsAndStatus() {
        OrderDetailsActivity activity = open("5001", "Cart Order");
        OrderDetailsFragment details = fragment(activity, OrderDetailsFragment.class);
        assertTrue(text(details, R.id.customerName).contains("Ravi Kumar"));
        assertTrue(text(details, R.id.orderStatus).contains("Order Pending"));
        RecyclerView products = (RecyclerView) fragment(activity, OrderProductsFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(2, products.getAdapter().getItemCount());
        assertTrue(text(fragment(activity, OrderProcessFragment.class), R.id.currentStatus).contains("Order Pending"));
    }

    @Test
    public void theMenuOpensTheDeclineAndInvoiceScreensForTheOrder() {
        OrderDetailsActivity activity = open("5001", "Cart Order");
        // Calls onOptionsItemSelected directly with a fake menu item, so the menu never has to be
        // inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_decline));
        Intent decline = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeOrderStatusActivity.class.getName(), decline.getComponent().getClassName());
        assertEquals("5001", decline.getStringExtra("order_id"));
        assertEquals("Order Pending", decline.getStringExtra("status"));
        // store_id "101" here comes from the selected_store_details saved in setup, not from the
        // intent.
        assertEquals("101", decline.getStringExtra("store_id"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_invoice));
        assertEquals(UploadOrderInvoiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemListOrderShowsItsItemNames() {
        OrderDetailsActivity activity = open("5002", "Item List Order");
        RecyclerView items = (RecyclerView) fragment(activity, ItemListOrderFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(3, items.getAdapter().getItemCount());
    }

    @Test
    public void theDetailsAndStatusTabsOpenTheOrdersComplaintsOnce() {
        OrderDetailsActivity activity = open("5001", "Cart Order");
        // Pages 0 and 2 are the details and status tabs. After each click exactly one activity may
        // start, so the second read must be null, which shows no other fragment handled the same
        // item as well.
        for (int page : new int[]{0, 2}) {
            ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page);
            shadowOf(activity).clickMenuItem(R.id.action_complaints);
            Intent complaints = shadowOf(activity).getNextStartedActivity();
            assertEquals(ComplaintListingActivity.class.getName(), complaints.getComponent().getClassName());
            assertEquals("5001", complaints.getStringExtra("order_id"));
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void theProductsTabSortsByThePickedKeyNumbersAsNumbers() throws Exception {
        JSONObject order = StubServer.state().optJSONArray("orders").optJSONObject(0);
        JSONArray products = order.optJSONArray("products");
        // The quantities are strings "3" and "12", so comparing them as text would put "12" first
        // and comparing them as numbers would put 3 first.
        products.getJSONObject(0).put("product_qty", "3");
        products.getJSONObject(1).put("product_qty", "12");
        // Loaded as Sunflower Oil (price 80, quantity 12), Basmati Rice (150, 3)
        order.put("products", new JSONArray().put(products.get(1)).put(products.get(0)));
        OrderDetailsActivity activity = open("5001", "Cart Order");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) fragment(activity, OrderProductsFragment.class).getView().findViewById(R.id.recyclerView);
        String[] keys = {"Product name", "Quantity", "Price"};
        // With ascending sorts, name gives Basmati Rice first, quantity gives 3 before 12 and so
        // Basmati Rice, and price gives 80 before 150 and so Sunflower Oil.
        String[] first = {"Basmati Rice", "Basmati Rice", "Sunflower Oil"};
        for (int i = 0; i < keys.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_sort);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            // Index i picks the sort key in the dialog, in the same order as keys.
            dialog.setSelectedIndex(i);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals("Sorted by: " + keys[i], ShadowToast.getTextOfLatestToast());
            assertEquals(first[i], Screens.column(list, R.id.product_name).get(0));
        }
    }

    /**
     * Detaching and attaching again destroys and rebuilds the fragment's view. The adapter's count
     * afterwards shows whether the rows were added again on top of the ones already there.
     */
    private static int rowsOnceItsViewIsMadeAgain(OrderDetailsActivity activity, Fragment tab) {
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        return ((RecyclerView) tab.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void theProductsAndItemsTabsShowEachEntryOnceWhenTheirViewIsMadeAgain() {
        OrderDetailsActivity cart = open("5001", "Cart Order");
        assertEquals(2, rowsOnceItsViewIsMadeAgain(cart, fragment(cart, OrderProductsFragment.class)));
        OrderDetailsActivity items = open("5002", "Item List Order");
        assertEquals(3, rowsOnceItsViewIsMadeAgain(items, fragment(items, ItemListOrderFragment.class)));
    }

    @Test
    public void theComplaintsItemOfDetailsThatCouldNotBeReadDoesNothing() {
        OrderDetailsActivity activity = open("5001", "Cart Order");
        // A second details fragment is built by hand, with the text "null" as its data, so it has
        // nothing it can read.
        OrderDetailsFragment unread = new OrderDetailsFragment();
        Bundle args = new Bundle();
        // What the activity passes for a reply without order_info.
        args.putString("detail_info", "null");
        unread.setArguments(args);
        // Added by tag with no container and committed at once, so it is attached before its menu
        // handler is called.
        activity.getSupportFragmentManager().beginTransaction().add(unread, "unread").commitNow();
        unread.onOptionsItemSelected(new RoboMenuItem(R.id.action_complaints));
        // Nothing may be started, so the complaints item does nothing when the details could not
        // be read.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
