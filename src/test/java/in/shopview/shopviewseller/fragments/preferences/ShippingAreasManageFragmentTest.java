/*
 * Exercises the shipping-areas preference screen against the state StubServer keeps. Each test
 * starts the backend, opens the screen for store 101 and waits for its two cities before tapping
 * area cards or the update button. A card is reached through its city row, then that row's nested
 * RecyclerView, then the area's position. stored() reads the same city and area indices back from
 * the first store's shipping data, so screen positions and stored positions are taken to match.
 * Store 102, which has no areas, is opened on its own to check the dialog it gets instead.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.view.View;
import android.widget.TextView;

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
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import in.shopview.shopviewseller.utilities.GlobalData;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShippingAreasManageFragmentTest {

    private PreferencesActivity activity;
    private RecyclerView cities;

    private void open(String storeId) {
        Backend.start();
        // activity and cities are replaced on every open, so a test that reopens with another
        // store works on the new screen from then on.
        activity = PreferenceScreens.open(storeId, PreferenceScreens.AREAS);
        cities = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    @Before
    public void openTheFirstStore() {
        open("101");
        // Waiting for exactly two bound city rows also fixes the positions that area() and the
        // assertions index.
        Backend.await("the cities", () -> cities.getAdapter().getItemCount() == 2);
    }

    private View area(int city, int position) {
        // The inner RecyclerView of city row `city` holds that city's area cards, and position
        // counts within that city only, so area(1, 0) is the first area of the second city.
        return PreferenceScreens.row((RecyclerView) PreferenceScreens.row(cities, city).findViewById(R.id.recyclerView), position);
    }

    private static String stored(int city, int area) throws Exception {
        // Always reads stores[0], which these tests treat as store 101; display_status comes back
        // as the string "Yes" or "No".
        return StubServer.state().getJSONArray("stores").getJSONObject(0).getJSONObject("shipping").getJSONArray("cities")
                .getJSONObject(city).getJSONArray("areas").getJSONObject(area).getString("display_status");
    }

    @Test
    public void showsEachCityWithItsAreasAndTheChosenOnesSelected() {
        assertEquals("Pimpri-Chinchwad", ((TextView) PreferenceScreens.row(cities, 1).findViewById(R.id.city_name)).getText().toString());
        assertEquals("Kothrud", ((TextView) area(0, 0).findViewById(R.id.area_name)).getText().toString());
        // Card colour marks selection: 0xFF006957 on a chosen area and 0xFFA6A6A6 on one not
        // chosen.
        assertEquals(0xFF006957, ((CardView) area(0, 0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFFA6A6A6, ((CardView) area(0, 2)).getCardBackgroundColor().getDefaultColor());
        // Two areas start chosen, (0,0) and (0,1), as the save test below shows when (0,1) is
        // tapped off.
        assertEquals(2, GlobalData.selectedAreas.size());
    }

    @Test
    public void savesTheTappedAreas() throws Exception {
        // Taps toggle: (0,1) starts chosen and ends as No, (1,0) starts unchosen and ends as Yes,
        // and untouched (0,0) stays Yes.
        area(0, 1).performClick();
        area(1, 0).performClick();
        activity.findViewById(R.id.update).performClick();
        Backend.await("the saved areas", () -> "Shipping areas updated successfully.".equals(Wizard.snackbar(activity)));
        assertEquals("Yes", stored(0, 0));
        assertEquals("No", stored(0, 1));
        assertEquals("Yes", stored(1, 0));
    }

    @Test
    public void keepsTheNumberOfAreasWithinTheStoresLimit() throws Exception {
        // Two more areas on top of the two chosen make four, one over the limit of 3 in the
        // message, so update is refused.
        area(0, 2).performClick();
        area(1, 1).performClick();
        activity.findViewById(R.id.update).performClick();
        assertEquals("You are allowed to set only 3 locations to list your Store.", Wizard.snackbar(activity));

        // Tapping the four chosen cards deselects all of them, leaving zero; the refused update
        // must leave (0,0) stored as Yes.
        for (View tapped : new View[]{area(0, 0), area(0, 1), area(0, 2), area(1, 1)}) tapped.performClick();
        activity.findViewById(R.id.update).performClick();
        assertEquals("Please select at least one delivery area.", Wizard.snackbar(activity));
        assertEquals("Yes", stored(0, 0));
    }

    @Test
    public void aStoreWithoutAreasIsToldWhomToContact() {
        // The activity is replaced by one for store 102; the dialog text is compared in full, and
        // its positive button must finish the activity.
        open("102");
        MaterialDialog dialog = Wizard.dialog("Shipping Area Not Found");
        assertEquals("No Shipping Area available, please contact Ravi Kulkarni on 9000000009 or email at ravi@sellerhub.example",
                dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackListsEachCityOnce() {
        // After coming back and letting the replies arrive, the count must still be 2, so loading
        // again must not append the cities a second time.
        PreferenceScreens.comeBack(activity);
        RecyclerView again = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.awaitReplies();
        assertEquals(2, again.getAdapter().getItemCount());
    }
}
