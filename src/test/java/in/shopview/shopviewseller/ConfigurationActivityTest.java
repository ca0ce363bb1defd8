package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        assertEquals(Arrays.asList("Preferences", "Manage Category", "Delivery Areas", "Delivery Charges", "Delivery Time Slots", "About Us"), titles);

        Wizard.select(activity, 2);
        assertEquals("Delivery Areas", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Step 3/6", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void anUnknownStoreIsToldWhy() {
        ConfigurationActivity activity = Wizard.open("999");
        assertEquals("Store not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Wizard.tabs(activity).getTabCount());
    }

    @Test
    public void upLeavesForSellerHomeInAFreshTask() {
        ConfigurationActivity activity = Wizard.open("105");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SellerHomeActivity.class.getName(), home.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, home.getFlags() & task);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void previousGoesBackOneStepAtATime() {
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.select(activity, 4);
        List<Class<? extends Fragment>> steps = Arrays.asList(ConfigurationStepFiveFragment.class, ConfigurationStepFourFragment.class,
                ConfigurationStepThreeFragment.class, ConfigurationStepTwoFragment.class);
        for (int i = 0; i < steps.size(); i++) {
            Wizard.step(activity, steps.get(i)).findViewById(R.id.previous).performClick();
            Wizard.settle();
            assertEquals(3 - i, Wizard.tabs(activity).getSelectedTabPosition());
        }
        assertEquals(View.GONE, Wizard.step(activity, ConfigurationStepOneFragment.class).findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void openingTheWizardReportsTheStepsBeforeTheTimeSlotsDone() throws Exception {
        assertEquals(2, Wizard.store("105").getInt("configuration_step"));
        Wizard.open("105");
        assertEquals(4, Wizard.store("105").getInt("configuration_step"));
    }

    @Test
    public void savingAboutUsEndsTheWizardAndTheStoreCanSignIn() throws Exception {
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.select(activity, 5);
        View aboutUs = Wizard.step(activity, AboutUsManageFragment.class);
        ((EditText) aboutUs.findViewById(R.id.about_us)).setText("Fresh fruit and vegetables from Pune farms, delivered every morning.");
        aboutUs.findViewById(R.id.update).performClick();
        MaterialDialog success = Wizard.dialog("Success");
        Backend.await("the last step reported", () -> Wizard.store("105").optInt("configuration_step") == 6);
        success.getActionButton(DialogAction.POSITIVE).performClick();
        Wizard.settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        SellerHomeActivity sellerHome = Robolectric.buildActivity(SellerHomeActivity.class).setup().get();
        sellerHome.loginStore("store105", "pass105", "105");
        Backend.await("the sign-in", () -> shadowOf(sellerHome).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(sellerHome).getNextStartedActivity().getComponent().getClassName());
    }
}
