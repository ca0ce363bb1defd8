/*
 * Tests the six-step store configuration wizard in ConfigurationActivity, mostly through Wizard
 * helpers. Those helpers open the wizard for a store, select tabs, find step fragments and
 * dialogs, and read a store's record from the backend. The selected tab drives the action bar
 * title and its "Step n/6" subtitle. The long test walks every step in order, pressing Next and
 * waiting for the next tab. It then checks what the backend saved and that signing in afterwards
 * reaches HomeActivity. The configuration_step field of the store record records progress and is
 * read before and after the wizard opens.
 */
package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepFiveFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepFourFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepOneFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepThreeFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepTwoFragment;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import in.shopview.shopviewseller.fragments.preferences.AboutUsManageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Before
    public void start() {
        Backend.start();
    }

    @Test
    public void showsTheStoresStepsAsTabsAndNamesTheChosenOne() {
        ConfigurationActivity activity = Wizard.open("105");
        TabLayout tabs = Wizard.tabs(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // Tab indices are zero-based, so index 2 is the third title, "Delivery Areas".
        assertEquals(Arrays.asList("Preferences", "Manage Category", "Delivery Areas", "Delivery Charges", "Delivery Time Slots", "About Us"), titles);

        Wizard.select(activity, 2);
        assertEquals("Delivery Areas", activity.getSupportActionBar().getTitle().toString());
        // Selecting index 2 gives "Step 3/6", which is the position plus one over the six tabs.
        assertEquals("Step 3/6", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void anUnknownStoreIsToldWhy() {
        ConfigurationActivity activity = Wizard.open("999");
        assertEquals("Store not found", ShadowToast.getTextOfLatestToast());
        // An unknown store gets a toast and no tabs at all, so no step can be reached.
        assertEquals(0, Wizard.tabs(activity).getTabCount());
    }

    @Test
    public void upLeavesForSellerHomeInAFreshTask() {
        ConfigurationActivity activity = Wizard.open("105");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SellerHomeActivity.class.getName(), home.getComponent().getClassName());
        // All three flags must be set. Masking with them ignores any other flags the intent
        // carries.
        int task = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, home.getFlags() & task);
        // Up starts the home screen without finishing this activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void previousGoesBackOneStepAtATime() {
        ConfigurationActivity activity = Wizard.open("105");
        // Starts at index 4, the fifth step, and walks back through steps five to two.
        Wizard.select(activity, 4);
        List<Class<? extends Fragment>> steps = Arrays.asList(ConfigurationStepFiveFragment.class, ConfigurationStepFourFragment.class,
                ConfigurationStepThreeFragment.class, ConfigurationStepTwoFragment.class);
        for (int i = 0; i < steps.size(); i++) {
            Wizard.step(activity, steps.get(i)).findViewById(R.id.previous).performClick();
            // settle lets the tab change take effect before the selected position is read.
            Wizard.settle();
            // Each press lowers the selected index by one: 4 goes to 3, then 2, then 1, then 0.
            assertEquals(3 - i, Wizard.tabs(activity).getSelectedTabPosition());
        }
        // The first step has no earlier step, so its Previous button is hidden.
        assertEquals(View.GONE, Wizard.step(activity, ConfigurationStepOneFragment.class).findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void openingTheWizardReportsTheStepsBeforeTheTimeSlotsDone() throws Exception {
        // The seeded store 105 reads configuration_step 2 before the wizard opens and 4 once it
        // has opened, without the test completing any step.
        assertEquals(2, Wizard.store("105").getInt("configuration_step"));
        Wizard.open("105");
        assertEquals(4, Wizard.store("105").getInt("configuration_step"));
    }

    /** Presses Next on a step and waits for the tab after it. */
    private static void next(ConfigurationActivity activity, Class<? extends Fragment> step, int tab) {
        // Next may send a request before moving on. The wait therefore polls the tab position and
        // calls settle on each poll so that queued tab changes can run.
        Wizard.step(activity, step).findViewById(R.id.next).performClick();
        Backend.await("tab " + tab, () -> {
            Wizard.settle();
            return Wizard.tabs(activity).getSelectedTabPosition() == tab;
        });
    }

    private static RecyclerView list(ConfigurationActivity activity, Class<? extends Fragment> step) {
        return (RecyclerView) Wizard.step(activity, step).findViewById(R.id.recyclerView);
    }

    @Test
    public void aStoreSignedInRunsAllSixStepsAndThenSignsInToHome() throws Exception {
        // The same user id and password are used at the end to sign in.
        ConfigurationActivity activity = Wizard.configure("store105", "pass105");
        LinearLayout form = (LinearLayout) Wizard.step(activity, ConfigurationStepOneFragment.class).findViewById(R.id.view_holder);
        ((EditText) form.getChildAt(1)).setText("250");
        next(activity, ConfigurationStepOneFragment.class, 1);

        // Step two opens the first category's sub-list and picks its first entry.
        View category = Screens.row(list(activity, ConfigurationStepTwoFragment.class), 0);
        category.findViewById(R.id.select).performClick();
        Screens.row((RecyclerView) category.findViewById(R.id.recyclerView), 0).performClick();
        next(activity, ConfigurationStepTwoFragment.class, 2);

        View pune = Screens.row(list(activity, ConfigurationStepThreeFragment.class), 0);
        // Step three picks the second area (index 1) under the first city. Step four then lists
        // that area, "Baner", as its only row.
        Screens.row((RecyclerView) pune.findViewById(R.id.recyclerView), 1).performClick();
        next(activity, ConfigurationStepThreeFragment.class, 3);

        RecyclerView charges = list(activity, ConfigurationStepFourFragment.class);
        // Step four loads the picked areas asynchronously, so the test waits for the single row
        // before typing its charge.
        Backend.await("the area just picked", () -> charges.getAdapter().getItemCount() == 1);
        assertEquals("Baner", Screens.text(Screens.row(charges, 0), R.id.area_name));
        ((EditText) Screens.row(charges, 0).findViewById(R.id.shipping_charges)).setText("30");
        next(activity, ConfigurationStepFourFragment.class, 4);

        Wizard.step(activity, ConfigurationStepFiveFragment.class).findViewById(R.id.add).performClick();
        // The slot dialog holds two TimePickers. The test saves 9:00 to 10:00, which is read back
        // later as start_time "09:00".
        MaterialDialog slot = Wizard.dialog("Choose start and end time");
        TimePicker start = (TimePicker) slot.getCustomView().findViewById(R.id.start_time);
        TimePicker end = (TimePicker) slot.getCustomView().findViewById(R.id.end_time);
        start.setCurrentHour(9);
        start.setCurrentMinute(0);
        end.setCurrentHour(10);
        end.setCurrentMinute(0);
        slot.getActionButton(DialogAction.POSITIVE).performClick();
        next(activity, ConfigurationStepFiveFragment.class, 5);

        View aboutUs = Wizard.step(activity, AboutUsManageFragment.class);
        ((EditText) aboutUs.findViewById(R.id.about_us)).setText("Fresh fruit and vegetables from Pune farms, delivered every morning.");
        aboutUs.findViewById(R.id.update).performClick();
        MaterialDialog success = Wizard.dialog("Success");
        // The backend's record must reach configuration_step 6 before the Success dialog is
        // dismissed.
        Backend.await("the last step reported", () -> Wizard.store("105").optInt("configuration_step") == 6);
        success.getActionButton(DialogAction.POSITIVE).performClick();
        Wizard.settle();
        // Dismissing Success finishes the wizard with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Baner is area index 1 of the first city, the row picked in step three, and its charge is
        // stored as the string "30".
        JSONObject baner = Wizard.store("105").getJSONObject("shipping").getJSONArray("cities").getJSONObject(0).getJSONArray("areas").getJSONObject(1);
        assertEquals("30", baner.getString("shipping_charges"));
        assertEquals("09:00", Wizard.store("105").getJSONObject("time_slots").getJSONArray("time_slot").getJSONObject(0).getString("start_time"));

        // Signing in again with the same credentials now leads to HomeActivity.
        SignInActivity signIn = Wizard.signIn("store105", "pass105");
        Backend.await("the sign-in", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
