/*
 * Drives the time-slot screen. open() loads a store's slots, addSlot() fills the add dialog's two
 * TimePickers and confirms, and update sends the slots and the delivery commitment to the state
 * that stored() reads by store index. Store 101 loads two slots, the first 09:00-10:00, with a
 * 45-minute commitment; store 102 loads none. New slots are checked for order after the last slot,
 * for a 60-minute maximum, and against a cap that store 101 hits at three slots. dialog() settles
 * pending work before taking the latest dialog, so each call sees what the previous click opened.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeSlotsManageFragmentTest {

    private PreferencesActivity activity;
    private RecyclerView slots;

    private void open(String storeId, int expectedSlots) {
        Backend.start();
        activity = PreferenceScreens.open(storeId, PreferenceScreens.TIME_SLOTS);
        slots = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Besides the row count, the latest dialog must exist and be closed, so no dialog shown
        // while loading is still up when dialog() is next called.
        Backend.await("the time slots", () -> slots.getAdapter().getItemCount() == expectedSlots
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // Without settling, the dialog that the last click opened may not yet be the latest one.
        PreferenceScreens.settle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the add dialog, picks the times and presses SET. */
    private void addSlot(int startHour, int startMinute, int endHour, int endMinute) {
        activity.findViewById(R.id.add).performClick();
        MaterialDialog dialog = dialog();
        TimePicker start = (TimePicker) dialog.getCustomView().findViewById(R.id.start_time);
        TimePicker end = (TimePicker) dialog.getCustomView().findViewById(R.id.end_time);
        // The picked values become the listed text, so addSlot(11, 15, 12, 0) shows as
        // 11:15-12:00.
        start.setCurrentHour(startHour);
        start.setCurrentMinute(startMinute);
        end.setCurrentHour(endHour);
        end.setCurrentMinute(endMinute);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static JSONObject stored(int store) throws Exception {
        // store is an index into stores, not a store id: these tests use 0 for 101 and 1 for 102.
        return StubServer.state().getJSONArray("stores").getJSONObject(store).getJSONObject("time_slots");
    }

    @Test
    public void showsTheSlotsAndAddsOneThatIsSaved() throws Exception {
        open("101", 2);
        assertEquals("09:00-10:00", ((TextView) PreferenceScreens.row(slots, 0).findViewById(R.id.time_slot)).getText().toString());
        assertEquals("Delivery commitment 45 minutes\nClick to change.", text(R.id.delivery_commitment_time));

        // A 45-minute slot after the existing two lands at row 2 and becomes the third saved
        // entry.
        addSlot(11, 15, 12, 0);
        assertEquals("11:15-12:00", ((TextView) PreferenceScreens.row(slots, 2).findViewById(R.id.time_slot)).getText().toString());
        activity.findViewById(R.id.update).performClick();
        Backend.await("the saved slots", () -> "Time slots updated successfully.".equals(Wizard.snackbar(activity)));
        JSONArray saved = stored(0).getJSONArray("time_slot");
        assertEquals(3, saved.length());
        assertEquals("11:15", saved.getJSONObject(2).getString("start_time"));
    }

    @Test
    public void aNewSlotMustBeInOrderAfterTheLastAndWithinTheLimits() {
        open("101", 2);
        // 10:30 starts before the last stored slot ends, while 11:00 is accepted further down, so
        // that slot ends after 10:30 and no later than 11:00.
        addSlot(10, 30, 11, 30);
        assertEquals("TIME SLOT CANNOT START BEFORE END OF LAST TIME SLOT", Wizard.snackbar(activity));
        // An end of 11:30 before a start of 12:00 is out of order.
        addSlot(12, 0, 11, 30);
        assertEquals("TIME SLOT NOT IN ORDER", Wizard.snackbar(activity));
        // 11:00 to 12:30 is 90 minutes, over the 60 allowed; 11:00 to 12:00 below is exactly 60
        // and is accepted.
        addSlot(11, 0, 12, 30);
        assertEquals("TIME SLOT DURATION MUST NOT EXCEED 60 MINUTES", Wizard.snackbar(activity));
        // None of the three refused slots was added.
        assertEquals(2, slots.getAdapter().getItemCount());

        addSlot(11, 0, 12, 0);
        // With three slots, pressing add gives the maximum message and adds nothing.
        activity.findViewById(R.id.add).performClick();
        assertEquals("Maximum time slots added.", Wizard.snackbar(activity));
        assertEquals(3, slots.getAdapter().getItemCount());
    }

    @Test
    public void deletingEverySlotShowsTheEmptyState() {
        open("101", 2);
        for (int i = 0; i < 2; i++) {
            // Row 0 is deleted twice because the remaining row moves up after each confirmed
            // delete.
            PreferenceScreens.row(slots, 0).findViewById(R.id.delete).performClick();
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
        }
        // Settling lets the last delete take effect before the empty view and the list's
        // visibility are checked.
        PreferenceScreens.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_slots).getVisibility());
        assertEquals(View.GONE, slots.getVisibility());
    }

    @Test
    public void withoutSlotsTheStoreNeedsACommitmentTime() throws Exception {
        open("102", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_slots).getVisibility());
        // Update first asks for confirmation; with no slots and no commitment, confirming is
        // refused.
        activity.findViewById(R.id.update).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Set delivery commitment time, or at least add one time slot.", Wizard.snackbar(activity));

        activity.findViewById(R.id.delivery_commitment_time).performClick();
        // Each dialog() call here returns the same input dialog, since nothing new opens between
        // these steps.
        dialog().getInputEditText().setText("30");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Delivery commitment 30 minutes\nClick to change.", text(R.id.delivery_commitment_time));

        activity.findViewById(R.id.update).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the saved commitment", () -> "Time slots updated successfully.".equals(Wizard.snackbar(activity)));
        // Store 102 is index 1: the commitment is saved as 30 beside an empty slot array.
        assertEquals("30", stored(1).getString("delivery_commitment_time"));
        assertEquals(0, stored(1).getJSONArray("time_slot").length());
    }

    @Test
    public void comingBackListsEachSlotOnce() {
        open("101", 2);
        // Coming back must not append the loaded slots to those already listed.
        PreferenceScreens.comeBack(activity);
        RecyclerView again = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Backend.awaitReplies();
        assertEquals(2, again.getAdapter().getItemCount());
    }
}
