/*
 * Drives the second wizard step, categories, for store "105". Each category row has a select
 * checkbox and a nested list of subcategory rows. Next is refused with a snackbar until at least
 * one category is chosen and each chosen category has a chosen subcategory; after that the step
 * saves and the pager moves to tab 2. Chosen items are stored as display_status "Yes" in the stub.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.ConfigurationActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationStepTwoFragmentTest {

    @Before
    public void start() {
        Backend.start();
    }

    @Test
    public void needsACategoryWithASubcategoryThenSavesAndMovesOn() throws Exception {
        ConfigurationActivity activity = Wizard.open("105");
        // Tab 1 is the second step.
        Wizard.select(activity, 1);
        View step = Wizard.step(activity, ConfigurationStepTwoFragment.class);
        RecyclerView list = (RecyclerView) step.findViewById(R.id.recyclerView);
        assertEquals("Fruits and Vegetables", Screens.text(Screens.row(list, 0), R.id.category_name));

        step.findViewById(R.id.next).performClick();
        assertEquals("Please select at least one category.", Wizard.snackbar(activity));
        // The row's select checkbox chooses the category; tapping a subcategory row is a separate
        // step.
        Screens.row(list, 0).findViewById(R.id.select).performClick();
        step.findViewById(R.id.next).performClick();
        assertEquals("Please select at least one subcategory from each selected category.", Wizard.snackbar(activity));

        // Taps the first subcategory row inside the first category's nested list, which satisfies
        // the per-category check.
        Screens.row((RecyclerView) Screens.row(list, 0).findViewById(R.id.recyclerView), 0).performClick();
        step.findViewById(R.id.next).performClick();
        Backend.await("the next step", () -> {
            Wizard.settle();
            // Position 2 is the third step, reached only after the save succeeds.
            return Wizard.tabs(activity).getSelectedTabPosition() == 2;
        });
        JSONObject fruits = Wizard.store("105").getJSONArray("categories").getJSONObject(0);
        assertEquals("Yes", fruits.getString("display_status"));
        assertEquals("Yes", fruits.getJSONArray("sub_category").getJSONObject(0).getString("display_status"));
    }

    @Test
    public void aRebuiltViewListsEachCategoryOnce() throws Exception {
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.select(activity, 1);
        // The count is read from the stub before the detach and attach; the rebuilt adapter must
        // hold each category once.
        int count = Wizard.store("105").getJSONArray("categories").length();
        View step = Wizard.rebuild(activity, ConfigurationStepTwoFragment.class);
        assertEquals(count, ((RecyclerView) step.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void asTheLastStepItEndsTheWizard() throws Exception {
        StubServer.state().put("configuration_steps", new JSONArray().put("Category"));
        // Marking the first category and its first subcategory as chosen lets next pass both
        // checks, so the single listed step ends the wizard.
        JSONObject fruits = Wizard.store("105").getJSONArray("categories").getJSONObject(0).put("display_status", "Yes");
        fruits.getJSONArray("sub_category").getJSONObject(0).put("display_status", "Yes");
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.step(activity, ConfigurationStepTwoFragment.class).findViewById(R.id.next).performClick();
        Wizard.dialog("Success").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
