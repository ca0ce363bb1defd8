/*
 * Checks the shipping-charges screen for store 101, which lists the two areas of the first city,
 * each with a currency symbol and an editable charge. Update is refused while any charge field is
 * empty. stored() reads the charges of the first store's first-city areas back, to confirm what
 * was saved and what was not. Store 102, which has no areas, gets a toast instead of a list.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShippingChargesManageFragmentTest {

    private PreferencesActivity activity;
    private RecyclerView areas;

    @Before
    public void open() {
        Backend.start();
        activity = PreferenceScreens.open("101", PreferenceScreens.CHARGES);
        areas = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Both area rows must be bound before charge(position) can find their EditText.
        Backend.await("the charges", () -> areas.getAdapter().getItemCount() == 2);
    }

    private EditText charge(int position) {
        return (EditText) PreferenceScreens.row(areas, position).findViewById(R.id.shipping_charges);
    }

    private static String stored(int area) throws Exception {
        return StubServer.state().getJSONArray("stores").getJSONObject(0).getJSONObject("shipping").getJSONArray("cities")
                .getJSONObject(0).getJSONArray("areas").getJSONObject(area).getString("shipping_charges");
    }

    @Test
    public void everyAreaNeedsAChargeBeforeSaving() throws Exception {
        assertEquals("Kothrud", ((TextView) PreferenceScreens.row(areas, 0).findViewById(R.id.area_name)).getText().toString());
        assertEquals("₹", ((TextView) PreferenceScreens.row(areas, 0).findViewById(R.id.currency_symbol)).getText().toString());
        // Area 0 loads with 20 while area 1 has no charge, so this first update is refused.
        assertEquals("20", charge(0).getText().toString());
        activity.findViewById(R.id.update).performClick();
        assertEquals("Please specify shipping charges for all areas.", Wizard.snackbar(activity));

        // Filling area 1 but clearing area 0 still leaves one field empty; the refusal must keep
        // the stored 20.
        charge(1).setText("35");
        charge(0).setText("");
        activity.findViewById(R.id.update).performClick();
        assertEquals("Please specify shipping charges for all areas.", Wizard.snackbar(activity));
        assertEquals("20", stored(0));
    }

    @Test
    public void savesTheTypedCharges() throws Exception {
        // Only area 1 is typed and area 0 keeps its loaded 20, so 20 and 35 both reach the stored
        // state.
        charge(1).setText("35");
        activity.findViewById(R.id.update).performClick();
        Backend.await("the saved charges", () -> "Shipping charges updated successfully.".equals(Wizard.snackbar(activity)));
        assertEquals("20", stored(0));
        assertEquals("35", stored(1));
    }

    @Test
    public void aStoreWithoutAreasIsToldWhy() {
        // A second start and a screen for store 102 are opened beside the one @Before opened; only
        // the toast text is checked.
        Backend.start();
        PreferenceScreens.open("102", PreferenceScreens.CHARGES);
        Backend.await("the message", () -> "Please select your shipping areas first.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void comingBackListsEachAreaOnce() {
        // After coming back the adapter must still hold 2 rows, not the areas appended twice.
        PreferenceScreens.comeBack(activity);
        RecyclerView again = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.awaitReplies();
        assertEquals(2, again.getAdapter().getItemCount());
    }
}
