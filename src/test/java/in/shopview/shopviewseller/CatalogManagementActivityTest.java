/*
 * Tests the catalog screen for store 101 against the stub backend: one pager page per product of a
 * category, editing a product's price and offer, and deleting products. Each test first calls
 * open, which starts Backend, launches the activity and waits until the pager holds the expected
 * number of pages. Later checks read the stub's stored catalogs through catalog. Category 11 has
 * two products, with 301 the mango first. Category 12 holds only product 303.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.adapters.CatalogAdapter;
import in.shopview.shopviewseller.models.Catalog;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogManagementActivityTest {

    private CatalogManagementActivity activity;
    private ViewPager pager;

    /**
     * The products count is the expected number of pages for the category. Waiting on the
     * adapter's count, not just its presence, means the catalog has been fetched and bound before
     * a test touches the pages.
     */
    private void open(String catId, int products) {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogManagementActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("cat_id", catId);
        activity = Robolectric.buildActivity(CatalogManagementActivity.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.viewPager);
        Backend.await("the catalog", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == products);
    }

    /** The page of the product at this position, made current. */
    private View page(int position) {
        // The page is set without smooth scrolling, and the looper is idled so the pager lays out
        // the new current page before its children are searched.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager also keeps the pages beside the current one as children, so the shown page is
        // the child whose left edge equals the pager's scroll offset. If none lines up,
        // AssertionError is thrown rather than returning a neighbour.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) return child;
        }
        throw new AssertionError("no page " + position);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * This reads the stub's live state, not the screen. It gives null when no catalog has the id,
     * which is how the delete test proves removal.
     */
    private static JSONObject catalog(String id) {
        JSONArray all = StubServer.state().optJSONArray("catalogs");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("catalog_id").equals(id)) return all.optJSONObject(i);
        }
        return null;
    }

    @Test
    public void showsTheCategorysProductsAPageEach() {
        // Position 0 is the mango. Each field is checked with its label and currency prefix, so a
        // formatting change in the page layout fails here.
        open("11", 2);
        View mango = page(0);
        assertEquals("Alphonso Mango", text(mango, R.id.description));
        assertEquals("Price: Rs.600", text(mango, R.id.catalog_price));
        assertEquals("Offer Price: Rs.540", text(mango, R.id.offer_price));
        assertEquals("Size: 1", text(mango, R.id.size));
        assertEquals("dozen", text(mango, R.id.unit));
        assertEquals("Green Apple", text(page(1), R.id.description));
    }

    @Test
    public void updatePrefillsTheFormAndSavingStoresTheNewOffer() {
        // Update on the mango page must prefill the form from that product: a price of 600 and a
        // unit of dozen. The new offer of 499 is at or below 600, so saving should be accepted.
        open("11", 2);
        page(0).findViewById(R.id.update).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_form).getVisibility());
        assertEquals("600", text(activity.getWindow().getDecorView(), R.id.edit_price));
        assertEquals("dozen", text(activity.getWindow().getDecorView(), R.id.edit_unit));
        ((TextView) activity.findViewById(R.id.edit_offer_price)).setText("499");
        activity.findViewById(R.id.save).performClick();
        Backend.await("the saved offer", () -> catalog("301").optString("offer_price").equals("499"));
        // The child-count guard comes first because page throws when the pager has no children, as
        // can happen while it is being refilled. With the guard, the condition is simply false
        // until the reloaded page appears.
        Backend.await("the reloaded page", () -> pager.getChildCount() > 0 && text(page(0), R.id.offer_price).equals("Offer Price: Rs.499"));
        assertEquals(View.GONE, activity.findViewById(R.id.update_form).getVisibility());
        assertEquals("Catalog updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfferAboveThePriceIsRefused() {
        open("11", 2);
        // An offer of 700 is above the mango's price of 600. The stub must keep the old offer of
        // 540, and the form must stay open.
        page(0).findViewById(R.id.update).performClick();
        ((TextView) activity.findViewById(R.id.edit_offer_price)).setText("700");
        activity.findViewById(R.id.save).performClick();
        Backend.await("the refusal", () -> "Offer price cannot exceed the price".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("540", catalog("301").optString("offer_price"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_form).getVisibility());
    }

    @Test
    public void deletingTheLastProductLeavesNoContent() {
        // Category 12 has a single product, so deleting it should leave the no-content view and
        // remove 303 from the stub.
        open("12", 1);
        page(0).findViewById(R.id.delete).performClick();
        Backend.await("the empty catalog", () -> activity.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
        assertNull(catalog("303"));
        assertEquals("Catalog deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedDeleteFromTheCatalogPagerIsShownAndTheScreenStays() {
        open("11", 2);
        // Catalog 999 is not in the stub, so the backend refuses the delete. The adapter is built
        // apart from the pager, and its page is instantiated into a throwaway FrameLayout, so the
        // refusal comes from the pager adapter's own delete button.
        Catalog gone = new Catalog();
        gone.setCatalog_id("999");
        CatalogAdapter adapter = new CatalogAdapter(activity, new ArrayList<>(Collections.singletonList(gone)), "101");
        View page = (View) adapter.instantiateItem(new FrameLayout(activity), 0);
        page.findViewById(R.id.deleteCatalog).performClick();
        Backend.await("the refusal", () -> "Catalog not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
