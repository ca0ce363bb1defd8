/*
 * Drives the first wizard step, the preference form of ConfigurationActivity, for store "105"
 * against the stub server through the Wizard helper. Each test first edits the stub store's JSON,
 * because Wizard.open builds the form from that data. It then fills in the form, taps next, and
 * waits with Backend.await for a toast, a tab change or a stored value. Saved answers are read
 * back from Wizard.store, the stub's live data, rather than from the screen. A step listed as the
 * only one ends the wizard with a Success dialog instead of moving to the next tab.
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.ConfigurationActivity;
import in.shopview.shopviewseller.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationStepOneFragmentTest {

    @Before
    public void start() {
        // Runs before each test, ahead of any Wizard.open or Wizard.store call the test makes.
        Backend.start();
    }

    /**
     * Reads define_value of the store's first preference, the one shown first as "Minimum order
     * amount", so it sees what the save request left in the stub.
     */
    private static String storedAmount() throws Exception {
        return Wizard.store("105").getJSONArray("preferences").getJSONObject(0).getString("define_value");
    }

    @Test
    public void savesTheFormAndMovesToTheNextStep() throws Exception {
        ConfigurationActivity activity = Wizard.open("105");
        View step = Wizard.step(activity, ConfigurationStepOneFragment.class);
        LinearLayout form = (LinearLayout) step.findViewById(R.id.view_holder);
        // Each field is laid out as a title TextView followed by its input, so child 0 is the
        // first title and child 1 its EditText.
        assertEquals("Minimum order amount", ((TextView) form.getChildAt(0)).getText().toString());
        EditText amount = (EditText) form.getChildAt(1);
        assertEquals("", amount.getText().toString());
        assertEquals("Amount", amount.getHint().toString());

        // A non-numeric amount is refused with a toast, and the selected tab must stay at 0, the
        // first step.
        amount.setText("a lot");
        step.findViewById(R.id.next).performClick();
        Backend.await("the refusal", () -> "Minimum order amount must be a number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Wizard.tabs(activity).getSelectedTabPosition());

        amount.setText("250");
        step.findViewById(R.id.next).performClick();
        // Settling inside each poll lets the pager apply the tab change made when the save reply
        // arrives; position 1 is the second step.
        Backend.await("the next step", () -> {
            Wizard.settle();
            return Wizard.tabs(activity).getSelectedTabPosition() == 1;
        });
        assertEquals("250", storedAmount());
    }

    @Test
    public void ticksEachSavedOptionAndSendsTheKeysOfTheTickedOnes() throws Exception {
        // Appending a checkbox field makes it the last child of the form; fld_option_value lists
        // key:label pairs, and define_value holds the ticked keys, here both.
        Wizard.store("105").getJSONArray("preferences").put(new JSONObject().put("fld_key", "payment_modes")
                .put("fld_type", "checkbox_type").put("fld_title", "Payment modes").put("fld_option_value", "upi:UPI,card:Card")
                .put("define_value", "upi,card"));
        ConfigurationActivity activity = Wizard.open("105");
        View step = Wizard.step(activity, ConfigurationStepOneFragment.class);
        LinearLayout form = (LinearLayout) step.findViewById(R.id.view_holder);
        // A checkbox field is a single LinearLayout holding one CheckBox per option, in the order
        // of fld_option_value.
        LinearLayout boxes = (LinearLayout) form.getChildAt(form.getChildCount() - 1);
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked());

        ((CheckBox) boxes.getChildAt(1)).setChecked(false);
        step.findViewById(R.id.next).performClick();
        Backend.await("the next step", () -> {
            Wizard.settle();
            return Wizard.tabs(activity).getSelectedTabPosition() == 1;
        });
        // Index 1 is the appended field, after the store's one preference; unticking "card" leaves
        // only "upi" to be sent.
        assertEquals("upi", Wizard.store("105").getJSONArray("preferences").getJSONObject(1).getString("define_value"));
    }

    @Test
    public void showsTheSavedDateAndSavesThePickedOne() throws Exception {
        Wizard.store("105").getJSONArray("preferences").put(new JSONObject().put("fld_key", "holiday")
                .put("fld_type", "date_field").put("fld_title", "Holiday").put("define_value", "2024-03-05"));
        ConfigurationActivity activity = Wizard.open("105");
        View step = Wizard.step(activity, ConfigurationStepOneFragment.class);
        LinearLayout form = (LinearLayout) step.findViewById(R.id.view_holder);
        DatePicker date = (DatePicker) form.getChildAt(form.getChildCount() - 1);
        assertEquals(2024, date.getYear());
        // DatePicker months count from 0, so the saved "2024-03-05" shows as month 2.
        assertEquals(2, date.getMonth());
        assertEquals(5, date.getDayOfMonth());

        // Month 0 here is saved as "01", giving "2025-01-09".
        date.updateDate(2025, 0, 9);
        step.findViewById(R.id.next).performClick();
        Backend.await("the next step", () -> {
            Wizard.settle();
            return Wizard.tabs(activity).getSelectedTabPosition() == 1;
        });
        assertEquals("2025-01-09", Wizard.store("105").getJSONArray("preferences").getJSONObject(1).getString("define_value"));
    }

    @Test
    public void aPasswordFieldMasksWhatIsTyped() throws Exception {
        Wizard.store("105").getJSONArray("preferences").put(new JSONObject().put("fld_key", "pin")
                .put("fld_type", "password_type").put("fld_title", "PIN").put("define_value", "null"));
        ConfigurationActivity activity = Wizard.open("105");
        LinearLayout form = (LinearLayout) Wizard.step(activity, ConfigurationStepOneFragment.class).findViewById(R.id.view_holder);
        EditText pin = (EditText) form.getChildAt(form.getChildCount() - 1);
        // Only the masking is checked; nothing is asserted about the saved "null" value.
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void asTheLastStepItEndsTheWizardWithSuccess() throws Exception {
        // With one listed step and configuration_step at 0, this step is the last, so next opens
        // the Success dialog rather than moving to another tab.
        StubServer.state().put("configuration_steps", new JSONArray().put("Preferences"));
        Wizard.store("105").put("configuration_step", 0);
        ConfigurationActivity activity = Wizard.open("105");
        Wizard.step(activity, ConfigurationStepOneFragment.class).findViewById(R.id.next).performClick();
        MaterialDialog success = Wizard.dialog("Success");
        assertEquals("You have successfully configured your store.", success.getContentView().getText().toString());
        // configuration_step rising from 0 to 1 shows that the finished step was reported to the
        // stub.
        Backend.await("the step reported", () -> Wizard.store("105").optInt("configuration_step") == 1);

        success.getActionButton(DialogAction.POSITIVE).performClick();
        // Settling lets the dialog's positive action finish the activity with RESULT_OK.
        Wizard.settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Backend.awaitReplies();
    }
}
