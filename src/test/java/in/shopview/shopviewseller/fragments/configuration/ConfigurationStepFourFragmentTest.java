/*
 * Robolectric tests for the shipping-charge step of the wizard for store "105", at tab position 3.
 * The server's shipping areas are marked shown before the wizard opens, and their rows load
 * asynchronously. Next is refused until every listed area has a charge. Once it is accepted, the
 * charges are saved on the server and the wizard moves to the next tab, or finishes when this is
 * the only configured step.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;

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
public class ConfigurationStepFourFragmentTest {

    @Before
    public void start() {
        Backend.start();
    }

    private static JSONArray storedAreas() throws Exception {
        // Returns the live areas array of the store's first city, so puts made through it change
        // what the app loads.
        return Wizard.store("105").getJSONObject("shipping").getJSONArray("cities").getJSONObject(0).getJSONArray("areas");
    }

    @Test
    public void everyAreaNeedsAChargeThenTheChargesAreSavedAndTheWizardMovesOn() throws Exception {
        // Marks the first two areas as shown; the list is then expected to hold exactly these two.
        for (int i = 0; i < 2; i++) storedAreas().getJSONObject(i).put("display_status", "Yes");
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.select(activity, 3);
        View step = Wizard.step(activity, ConfigurationStepFourFragment.class);
        RecyclerView areas = (RecyclerView) step.findViewById(R.id.recyclerView);
        // The rows arrive after an asynchronous load, so the test polls for them.
        Backend.await("the store's areas", () -> areas.getAdapter().getItemCount() == 2);
        assertEquals("Baner", Screens.text(Screens.row(areas, 1), R.id.area_name));
        assertEquals("₹", Screens.text(Screens.row(areas, 1), R.id.currency_symbol));

        step.findViewById(R.id.next).performClick();
        // With the charge fields still empty, Next only shows this message.
        assertEquals("Please specify shipping charges for all areas.", Wizard.snackbar(activity));

        ((EditText) Screens.row(areas, 0).findViewById(R.id.shipping_charges)).setText("20");
        ((EditText) Screens.row(areas, 1).findViewById(R.id.shipping_charges)).setText("35");
        step.findViewById(R.id.next).performClick();
        Backend.await("the next step", () -> {
            Wizard.settle();
            return Wizard.tabs(activity).getSelectedTabPosition() == 4;
        });
        // Charges are saved in row order onto the matching server areas.
        assertEquals("20", storedAreas().getJSONObject(0).getString("shipping_charges"));
        assertEquals("35", storedAreas().getJSONObject(1).getString("shipping_charges"));
    }

    @Test
    public void asTheLastStepItEndsTheWizard() throws Exception {
        // Listing only "Delivery Charge" makes this the last step.
        StubServer.state().put("configuration_steps", new JSONArray().put("Delivery Charge"));
        // The single shown area already has a charge, so Next passes validation straight away.
        storedAreas().getJSONObject(0).put("display_status", "Yes").put("shipping_charges", "20");
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.step(activity, ConfigurationStepFourFragment.class).findViewById(R.id.next).performClick();
        Wizard.dialog("Success").getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog closes the wizard.
        assertTrue(activity.isFinishing());
    }
}
