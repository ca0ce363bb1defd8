/*
 * Robolectric tests of the catalog category list of store 101 against the stub server. The setup
 * opens the screen with the store extras and waits until both categories are in the adapter and
 * laid out as children, so that rows can be looked up by position. The tests check the row names,
 * the intent a tap starts, and what a deletion does to the stub's state, the list and the toast.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogCategoryListingActivityTest {

    private CatalogCategoryListingActivity activity;
    private RecyclerView list;

    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogCategoryListingActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("business_type", "1");
        activity = Robolectric.buildActivity(CatalogCategoryListingActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Both counts are needed: findViewHolderForAdapterPosition returns null for a row that has
        // not been laid out yet.
        Backend.await("the categories", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * True when any object in the named array of stub state has the given value under the key.
     */
    private static boolean stored(String list, String key, String value) {
        JSONArray all = StubServer.state().optJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString(key).equals(value)) return true;
        }
        return false;
    }

    @Test
    public void listsTheStoresCatalogCategories() {
        assertEquals("Fresh Fruits", ((TextView) row(0).findViewById(R.id.catName)).getText().toString());
        assertEquals("Snacks", ((TextView) row(1).findViewById(R.id.catName)).getText().toString());
    }

    @Test
    public void tappingACategoryOpensItsCatalog() {
        row(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogManagementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("cat_id"));
        assertEquals("101", next.getStringExtra("store_id"));
    }

    @Test
    public void deletingACategoryRemovesItWithItsProducts() {
        row(1).findViewById(R.id.delete).performClick();
        Backend.await("the shorter list", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(stored("catalog_categories", "cat_id", "12"));
        // Catalog 303 belongs to category 12, so it must be gone along with the category.
        assertFalse(stored("catalogs", "catalog_id", "303"));
        assertEquals("Category deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryAlreadyGoneIsReported() {
        // Called directly with an id the stub lacks, since no row carries it; the list keeps both
        // categories.
        activity.deleteClick("99");
        Backend.await("the refusal", () -> "Category not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
