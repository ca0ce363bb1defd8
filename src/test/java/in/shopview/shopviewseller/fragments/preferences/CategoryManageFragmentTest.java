/*
 * Checks the category screen for store "101": the rows, ticks and subcategories it shows, and what
 * it saves. Before each test the screen is opened and the test waits for three category rows. Row
 * helpers scroll a position into view before reading it. Saving writes display_status and sorting
 * into the stub's categories, which keep their array positions. The update is refused with a
 * snackbar when no category is chosen or a chosen one has no subcategory.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryManageFragmentTest {

    private PreferencesActivity activity;
    private RecyclerView list;

    @Before
    public void open() {
        Backend.start();
        activity = PreferenceScreens.open("101", PreferenceScreens.CATEGORIES);
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits for the categories reply to fill the list with the store's three categories.
        Backend.await("the categories", () -> list.getAdapter().getItemCount() == 3);
    }

    private View category(int position) {
        return PreferenceScreens.row(list, position);
    }

    /**
     * Subcategory rows live in a nested RecyclerView inside the category row.
     */
    private View subcategory(int category, int position) {
        return PreferenceScreens.row((RecyclerView) category(category).findViewById(R.id.recyclerView), position);
    }

    /**
     * Categories keep their array index in the stub, so a saved reordering appears only in their
     * sorting values.
     */
    private static JSONObject stored(int index) throws Exception {
        return StubServer.state().getJSONArray("stores").getJSONObject(0).getJSONArray("categories").getJSONObject(index);
    }

    @Test
    public void showsTheCategoriesInTheStoresOrderWithTheirSubcategories() {
        assertEquals("Grocery", ((TextView) category(0).findViewById(R.id.category_name)).getText().toString());
        assertTrue(((CheckBox) category(0).findViewById(R.id.select)).isChecked());
        assertEquals("Household", ((TextView) category(2).findViewById(R.id.category_name)).getText().toString());
        assertFalse(((CheckBox) category(2).findViewById(R.id.select)).isChecked());
        assertEquals("Spices", ((TextView) subcategory(0, 2).findViewById(R.id.subcategory_name)).getText().toString());
    }

    @Test
    public void savesTheChosenCategoriesInTheirNewOrder() throws Exception {
        // Tapping select toggles the tick: category 1 was ticked and becomes unticked, and
        // Household at position 2 becomes ticked.
        category(1).findViewById(R.id.select).performClick();
        category(2).findViewById(R.id.select).performClick();
        subcategory(2, 0).performClick();
        // Moves Household from third place to second.
        category(2).findViewById(R.id.move_up).performClick();
        activity.findViewById(R.id.update).performClick();
        Backend.await("the saved categories", () -> "Categories updated successfully.".equals(Wizard.snackbar(activity)));

        JSONObject household = stored(2);
        assertEquals("Yes", household.getString("display_status"));
        // sorting counts from 1, so Grocery stays 1, and Household, now second, is stored at index
        // 2 with sorting 2.
        assertEquals(2, household.getInt("sorting"));
        assertEquals("Yes", household.getJSONArray("sub_category").getJSONObject(0).getString("display_status"));
        assertEquals("No", stored(1).getString("display_status"));
        assertEquals(1, stored(0).getInt("sorting"));
    }

    @Test
    public void needsACategoryAndASubcategoryInEachChosenOne() throws Exception {
        // Unticking the two ticked categories leaves none chosen.
        category(0).findViewById(R.id.select).performClick();
        category(1).findViewById(R.id.select).performClick();
        activity.findViewById(R.id.update).performClick();
        assertEquals("Please select at least one category.", Wizard.snackbar(activity));

        // Household is chosen without any subcategory, which triggers the second refusal.
        category(2).findViewById(R.id.select).performClick();
        activity.findViewById(R.id.update).performClick();
        assertEquals("Please select at least one subcategory from each selected category.", Wizard.snackbar(activity));
        // Neither refusal saved anything, so Grocery is still "Yes" in the stub.
        assertEquals("Yes", stored(0).getString("display_status"));
    }

    @Test
    public void comingBackListsEachCategoryOnce() {
        // comeBack keeps the fragment's fields while rebuilding its view; the list must still hold
        // 3 rows, not the same categories added again.
        PreferenceScreens.comeBack(activity);
        RecyclerView again = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.awaitReplies();
        assertEquals(3, again.getAdapter().getItemCount());
    }
}
