/*
 * Robolectric tests for the time-slots step of the configuration wizard for store "105". Before
 * each test, the wizard is opened and moved to tab 4, and the step's view and slot list are kept.
 * Slots are added through a dialog with two TimePickers, and each validation message is read from
 * the snackbar. Saved results are read back from the server's store through Wizard.store. Moving
 * on is confirmed by polling the selected tab while settling pending work.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.view.View;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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
public class ConfigurationStepFiveFragmentTest {

    private ConfigurationActivity activity;
    private View step;
    private RecyclerView slots;

    @Before
    public void openTheTimeSlotsStep() {
        Backend.start();
        activity = Wizard.open("105");
        // Tabs are counted from 0, so this step sits at position 4.
        Wizard.select(activity, 4);
        step = Wizard.step(activity, ConfigurationStepFiveFragment.class);
        slots = (RecyclerView) step.findViewById(R.id.recyclerView);
    }

    /** Opens the add dialog, picks the times and presses SET. */
    private void addSlot(int startHour, int startMinute, int endHour, int endMinute) {
        step.findViewById(R.id.add).performClick();
        MaterialDialog dialog = Wizard.dialog("Choose start and end time");
        TimePicker start = (TimePicker) dialog.getCustomView().findViewById(R.id.start_time);
        TimePicker end = (TimePicker) dialog.getCustomView().findViewById(R.id.end_time);
        start.setCurrentHour(startHour);
        start.setCurrentMinute(startMinute);
        end.setCurrentHour(endHour);
        end.setCurrentMinute(endMinute);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static JSONObject stored() throws Exception {
        // This is the slot data as the server has stored it for the store, not as the screen shows
        // it.
        return Wizard.store("105").getJSONObject("time_slots");
    }

    @Test
    public void anAddedSlotIsSavedAndTheWizardMovesOn() throws Exception {
        // Before any slot is added, the empty-state view is shown.
        assertEquals(View.VISIBLE, step.findViewById(R.id.no_slots).getVisibility());
        addSlot(9, 0, 10, 0);
        assertEquals("09:00-10:00", Screens.text(Screens.row(slots, 0), R.id.time_slot));

        step.findViewById(R.id.next).performClick();
        awaitAboutUs();
        // The server records this step as done by setting configuration_step to 5.
        Backend.await("step 5 reported", () -> Wizard.store("105").optInt("configuration_step") == 5);
        assertEquals("09:00", stored().getJSONArray("time_slot").getJSONObject(0).getString("start_time"));
    }

    private void awaitAboutUs() {
        Backend.await("the About Us step", () -> {
            // Settling inside the poll lets queued main-thread work run between checks, so the tab
            // can change.
            Wizard.settle();
            return Wizard.tabs(activity).getSelectedTabPosition() == 5;
        });
    }

    @Test
    public void asTheLastStepItEndsTheWizard() throws Exception {
        // Listing only "Time Slot" as a configuration step makes this the last step, and the
        // stored commitment time allows finishing with no slots.
        StubServer.state().put("configuration_steps", new JSONArray().put("Time Slot"));
        stored().put("delivery_commitment_time", "30");
        ConfigurationActivity last = Wizard.open("105");
        Wizard.step(last, ConfigurationStepFiveFragment.class).findViewById(R.id.next).performClick();
        // With no slots, a "No Time Slot added" dialog appears first, and confirming it proceeds
        // because a commitment time is set.
        Wizard.dialog("No Time Slot added").getActionButton(DialogAction.POSITIVE).performClick();
        Wizard.dialog("Success").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(last.isFinishing());
        // Waits for outstanding requests so they do not spill into the next test.
        Backend.awaitReplies();
    }

    @Test
    public void aNewSlotMustBeInOrderAfterTheLastAndWithinTheLimits() {
        // The end comes before the start, so the slot is rejected and nothing is added.
        addSlot(10, 0, 9, 0);
        assertEquals("TIME SLOT NOT IN ORDER", Wizard.snackbar(activity));
        addSlot(9, 0, 10, 0);
        // 09:30 is earlier than the previous slot's 10:00 end, so it is rejected.
        addSlot(9, 30, 10, 30);
        assertEquals("TIME SLOT CANNOT START BEFORE END OF LAST TIME SLOT", Wizard.snackbar(activity));
        // 10:00 to 11:30 is 90 minutes, over the 60-minute limit.
        addSlot(10, 0, 11, 30);
        assertEquals("TIME SLOT DURATION MUST NOT EXCEED 60 MINUTES", Wizard.snackbar(activity));
        addSlot(10, 0, 11, 0);
        // With two slots stored, the add tap reports that the maximum has been reached.
        step.findViewById(R.id.add).performClick();
        assertEquals("Maximum time slots added.", Wizard.snackbar(activity));
        // Only the two valid slots, 09:00-10:00 and 10:00-11:00, were kept.
        assertEquals(2, slots.getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastSlotShowsTheEmptyState() {
        addSlot(9, 0, 10, 0);
        Screens.row(slots, 0).findViewById(R.id.delete).performClick();
        Wizard.dialog("Confirm").getActionButton(DialogAction.POSITIVE).performClick();
        Wizard.settle();
        assertEquals(View.VISIBLE, step.findViewById(R.id.no_slots).getVisibility());
        // Removing the last slot hides the list and shows the empty-state view again.
        assertEquals(View.GONE, slots.getVisibility());
    }

    @Test
    public void withoutSlotsTheStoreNeedsACommitmentTime() throws Exception {
        step.findViewById(R.id.next).performClick();
        Wizard.dialog("No Time Slot added").getActionButton(DialogAction.POSITIVE).performClick();
        // With neither slots nor a commitment time, confirming the dialog gives this message
        // instead of moving on.
        assertEquals("Set delivery commitment time, or at least add one time slot.", Wizard.snackbar(activity));

        step.findViewById(R.id.delivery_commitment_time).performClick();
        MaterialDialog minutes = Wizard.dialog("Enter time in minutes");
        minutes.getInputEditText().setText("30");
        minutes.getActionButton(DialogAction.POSITIVE).performClick();
        // The button text now shows the chosen minutes.
        assertEquals("Delivery commitment 30 minutes\nClick to change.", Screens.text(step, R.id.delivery_commitment_time));

        step.findViewById(R.id.next).performClick();
        Wizard.dialog("No Time Slot added").getActionButton(DialogAction.POSITIVE).performClick();
        awaitAboutUs();
        assertEquals("30", stored().getString("delivery_commitment_time"));
        // The commitment time is saved alone, with an empty time_slot array.
        assertEquals(0, stored().getJSONArray("time_slot").length());
    }
}
