/*
 * Drives the third wizard step, delivery areas, for store "105". The step lists cities in a
 * RecyclerView, and each city row holds a nested RecyclerView of area cards. Tests set the area
 * limit or an empty cities array on the stub before Wizard.open, because the step reads them when
 * it loads. They then tap cards and next, and check snackbars, the selected tab or each area's
 * stored display_status.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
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
public class ConfigurationStepThreeFragmentTest {

    @Before
    public void start() {
        Backend.start();
    }

    /**
     * Returns display_status of an area in the first city; a chosen area is saved as "Yes" and the
     * others as "No".
     */
    private static String stored(int area) throws Exception {
        return Wizard.store("105").getJSONObject("shipping").getJSONArray("cities").getJSONObject(0)
                .getJSONArray("areas").getJSONObject(area).getString("display_status");
    }

    @Test
    public void savesTheTappedAreasWithinTheStoresLimitAndMovesOn() throws Exception {
        // The limit is stored as a string; with a limit of 1, choosing two areas must be refused.
        Wizard.store("105").getJSONObject("shipping").put("max_allow_area_limit", "1");
        ConfigurationActivity activity = Wizard.open("105");
        // Tab 2 is the third step, and selecting it lays out its page.
        Wizard.select(activity, 2);
        View step = Wizard.step(activity, ConfigurationStepThreeFragment.class);
        RecyclerView cities = (RecyclerView) step.findViewById(R.id.recyclerView);
        assertEquals("Pune", Screens.text(Screens.row(cities, 0), R.id.city_name));
        RecyclerView areas = (RecyclerView) Screens.row(cities, 0).findViewById(R.id.recyclerView);
        assertEquals("Kothrud", Screens.text(Screens.row(areas, 0), R.id.area_name));
        // An area not yet chosen shows this opaque grey card background.
        assertEquals(0xFFA6A6A6, ((CardView) Screens.row(areas, 0)).getCardBackgroundColor().getDefaultColor());

        step.findViewById(R.id.next).performClick();
        assertEquals("Please select at least one delivery area.", Wizard.snackbar(activity));
        // Tapping a card toggles its area, so these two taps choose both areas and exceed the
        // limit of one; the later tap on row 1 drops it again.
        Screens.row(areas, 0).performClick();
        Screens.row(areas, 1).performClick();
        step.findViewById(R.id.next).performClick();
        assertEquals("You are allowed to set only 1 locations to list your Store.", Wizard.snackbar(activity));

        Screens.row(areas, 1).performClick();
        step.findViewById(R.id.next).performClick();
        Backend.await("the next step", () -> {
            Wizard.settle();
            // Position 3 is the fourth step, reached only after the save succeeds.
            return Wizard.tabs(activity).getSelectedTabPosition() == 3;
        });
        assertEquals("Yes", stored(0));
        assertEquals("No", stored(1));
    }

    @Test
    public void aRebuiltViewListsEachCityOnce() throws Exception {
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.select(activity, 2);
        // The count is taken from the stub before the rebuild; the rebuilt list must match it
        // rather than hold the cities a second time.
        int count = Wizard.store("105").getJSONObject("shipping").getJSONArray("cities").length();
        View step = Wizard.rebuild(activity, ConfigurationStepThreeFragment.class);
        assertEquals(count, ((RecyclerView) step.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aStoreWithoutAreasIsToldWhomToContact() throws Exception {
        // With no cities at all, opening shows a dialog instead of a usable step, and its positive
        // button closes the activity.
        Wizard.store("105").getJSONObject("shipping").put("cities", new JSONArray());
        ConfigurationActivity activity = Wizard.open("105");
        MaterialDialog dialog = Wizard.dialog("Shipping Area Not Found");
        assertEquals("No Shipping Area available, please contact Ravi Kulkarni on 9000000009 or email at ravi@sellerhub.example",
                dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asTheLastStepItEndsTheWizard() throws Exception {
        StubServer.state().put("configuration_steps", new JSONArray().put("Delivery Area"));
        // Presetting the first area as chosen lets next pass the at-least-one check, so the single
        // listed step ends the wizard.
        Wizard.store("105").getJSONObject("shipping").getJSONArray("cities").getJSONObject(0).getJSONArray("areas").getJSONObject(0)
                .put("display_status", "Yes");
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.step(activity, ConfigurationStepThreeFragment.class).findViewById(R.id.next).performClick();
        Wizard.dialog("Success").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
