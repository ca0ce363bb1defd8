/*
 * Tests the forced password change for store 104, which the stub lists as needing one, opened with
 * its old password pass104. A valid change is expected to show a Success dialog and then a
 * Configure dialog. Confirming Configure opens the configuration wizard for the store. Quitting
 * closes the screen without opening anything. Helpers fill both fields and press next, and wait
 * for a MaterialDialog by title. They read store 104 straight from the stub to check what was
 * stored.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepOneFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepThreeFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepTwoFragment;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private ChangePasswordActivity activity;

    /** Opens the screen as the sign-in does for store 104, which must change its password. */
    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra("store_id", "104").putExtra("old_password", "pass104");
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    private TextView field(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void change(String password, String repeated) {
        field(R.id.password).setText(password);
        field(R.id.repeat_password).setText(repeated);
        activity.findViewById(R.id.next).performClick();
    }

    /**
     * The dialog is matched by type and by title, so a test doesn't act on an earlier dialog that
     * is still the latest one.
     */
    private MaterialDialog dialog(String title) {
        Backend.await("the " + title + " dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static JSONObject store104() {
        // Index 3 is the fourth entry in the stub's stores list, which these tests take to be
        // store 104.
        return StubServer.state().optJSONArray("stores").optJSONObject(3);
    }

    @Test
    public void theNewPasswordIsSetThenConfigurationOpens() {
        change("newpass104", "newpass104");
        dialog("Success").getActionButton(DialogAction.POSITIVE).performClick();
        // After Success is acknowledged, the stub holds the new password and the change-required
        // flag has been cleared to "0".
        assertEquals("newpass104", store104().optString("password"));
        assertEquals("0", store104().optString("password_change_required"));
        dialog("Configure").getActionButton(DialogAction.POSITIVE).performClick();
        Intent configure = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals("104", configure.getStringExtra("store_id"));
        assertTrue(activity.isFinishing());

        // Wizard.open builds a separate ConfigurationActivity for store 104. The wizard has six
        // tabs. Step one's form starts with the minimum order amount, and the test selects tabs 1
        // and 2 to check the first category and city loaded for the store.
        ConfigurationActivity wizard = Wizard.open("104");
        assertEquals(6, Wizard.tabs(wizard).getTabCount());
        LinearLayout form = (LinearLayout) Wizard.step(wizard, ConfigurationStepOneFragment.class).findViewById(R.id.view_holder);
        assertEquals("Minimum order amount", ((TextView) form.getChildAt(0)).getText().toString());
        Wizard.select(wizard, 1);
        RecyclerView categories = (RecyclerView) Wizard.step(wizard, ConfigurationStepTwoFragment.class).findViewById(R.id.recyclerView);
        assertEquals("Hair Care", Screens.text(Screens.row(categories, 0), R.id.category_name));
        Wizard.select(wizard, 2);
        RecyclerView cities = (RecyclerView) Wizard.step(wizard, ConfigurationStepThreeFragment.class).findViewById(R.id.recyclerView);
        assertEquals("Pune", Screens.text(Screens.row(cities, 0), R.id.city_name));
    }

    @Test
    public void quitClosesWithoutConfiguring() {
        change("newpass104", "newpass104");
        dialog("Success").getActionButton(DialogAction.POSITIVE).performClick();
        // The negative button is the quit choice: the screen finishes and starts no activity.
        dialog("Configure").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordsMustMatchAndHaveSixCharacters() {
        // The two fields differ only in the last character, so the mismatch error goes on the
        // repeat field. The second attempt matches but has 5 characters, one short of 6, so the
        // error goes on the password field. No dialog appears at any point.
        change("newpass104", "newpass105");
        assertEquals("Password doesn't match.", String.valueOf(field(R.id.repeat_password).getError()));
        change("abcde", "abcde");
        assertEquals("Password must be at least 6 characters long.", String.valueOf(field(R.id.password).getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusalIsShownAndThePasswordKept() throws Exception {
        // Changing the stored password makes the pass104 from the intent wrong. The backend then
        // refuses, the screen stays open and the stored value is left as it is.
        store104().put("password", "changed");
        change("newpass104", "newpass104");
        Backend.await("the refusal", () -> Screens.shows(activity, "Old password is incorrect"));
        assertFalse(activity.isFinishing());
        assertEquals("changed", store104().optString("password"));
    }
}
