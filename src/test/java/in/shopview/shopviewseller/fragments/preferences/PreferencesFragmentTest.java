/*
 * Checks the preference form for store "101", built from its preference fields as a title child
 * followed by an input child. The @Before waits for the five fields, or ten children. The form is
 * then edited, and the stub's define_value for each fld_key is read back. A refusal from the
 * server appears as a toast and leaves the stub unchanged. Adding fields to the stub and opening
 * the screen again builds a longer form, which also covers password masking, date handling and
 * logging.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    private PreferencesActivity activity;
    private LinearLayout form;

    @Before
    public void open() {
        Backend.start();
        activity = PreferenceScreens.open("101", PreferenceScreens.PREFERENCES);
        form = (LinearLayout) activity.findViewById(R.id.view_holder);
        // Five fields, each a title plus an input, make ten children.
        Backend.await("the preference form", () -> form.getChildCount() == 10);
    }

    private static String stored(String key) throws Exception {
        // Looks a field up by fld_key and returns null if the store has no such key.
        JSONArray fields = StubServer.state().getJSONArray("stores").getJSONObject(0).getJSONArray("preferences");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("fld_key").equals(key)) return fields.getJSONObject(i).getString("define_value");
        }
        return null;
    }

    @Test
    public void buildsTheFormFromTheStoresFields() {
        assertEquals("Minimum order amount", ((TextView) form.getChildAt(0)).getText().toString());
        assertEquals("100", ((EditText) form.getChildAt(1)).getText().toString());
        assertEquals("", ((EditText) form.getChildAt(3)).getText().toString());
        // A radio field is wrapped in a LinearLayout whose first child is the RadioGroup.
        RadioGroup cod = (RadioGroup) ((LinearLayout) form.getChildAt(5)).getChildAt(0);
        assertTrue(((RadioButton) cod.getChildAt(0)).isChecked());
        TimePicker opens = (TimePicker) form.getChildAt(7);
        // The time field is child 7, the input of the fourth field, and shows the saved hour 9.
        assertEquals(9, (int) opens.getCurrentHour());
        assertTrue(((CheckBox) ((LinearLayout) form.getChildAt(9)).getChildAt(0)).isChecked());
    }

    @Test
    public void savesTheEditedAnswersAndShowsThemWhenOpenedAgain() throws Exception {
        ((EditText) form.getChildAt(1)).setText("250");
        ((EditText) form.getChildAt(3)).setText("Fresh every morning");
        RadioGroup cod = (RadioGroup) ((LinearLayout) form.getChildAt(5)).getChildAt(0);
        ((RadioButton) cod.getChildAt(1)).setChecked(true);
        ((TimePicker) form.getChildAt(7)).setCurrentHour(18);
        ((CheckBox) ((LinearLayout) form.getChildAt(9)).getChildAt(1)).setChecked(true);
        activity.findViewById(R.id.update).performClick();
        Backend.await("the saved preferences", () -> "Preferences updated successfully.".equals(Wizard.snackbar(activity)));
        assertEquals("250", stored("min_order_amount"));
        assertEquals("Fresh every morning", stored("store_tagline"));
        assertEquals("0", stored("cod"));
        assertEquals("18:30", stored("open_time"));
        // Compared as sets, because the order of the ticked keys is not fixed.
        assertEquals(Set.of("upi", "card"), Set.of(stored("payment_modes").split(",")));
        // Opening the screen again rebuilds the form from the stub, so both ticks must come back.
        LinearLayout again = (LinearLayout) PreferenceScreens.open("101", PreferenceScreens.PREFERENCES).findViewById(R.id.view_holder);
        Backend.await("the preference form", () -> again.getChildCount() == 10);
        assertTrue(((CheckBox) ((LinearLayout) again.getChildAt(9)).getChildAt(0)).isChecked());
        assertTrue(((CheckBox) ((LinearLayout) again.getChildAt(9)).getChildAt(1)).isChecked());
    }

    @Test
    public void theServersRefusalIsShownAndNothingIsStored() throws Exception {
        // The form was built before the store dropped one of its fields
        StubServer.state().getJSONArray("stores").getJSONObject(0).getJSONArray("preferences").remove(4);
        ((EditText) form.getChildAt(1)).setText("250");
        activity.findViewById(R.id.update).performClick();
        Backend.await("the refusal", () -> "Unknown preference payment_modes".equals(ShadowToast.getTextOfLatestToast()));
        // The whole save is refused, so the new amount of 250 is not stored.
        assertEquals("100", stored("min_order_amount"));
    }

    @Test
    public void aPasswordIsMaskedAndNotLoggedAndADateIsShownAndSaved() throws Exception {
        JSONArray fields = StubServer.state().getJSONArray("stores").getJSONObject(0).getJSONArray("preferences");
        fields.put(new JSONObject().put("fld_key", "till_password").put("fld_type", "password_type").put("fld_title", "Till password").put("define_value", "null"));
        // The two added fields bring the form to 14 children: the password input at 11 and the
        // date input at 13.
        fields.put(new JSONObject().put("fld_key", "closed_from").put("fld_type", "date_field").put("fld_title", "Closed from").put("define_value", "2026-01-15"));
        PreferencesActivity screen = PreferenceScreens.open("101", PreferenceScreens.PREFERENCES);
        LinearLayout longer = (LinearLayout) screen.findViewById(R.id.view_holder);
        Backend.await("the longer form", () -> longer.getChildCount() == 14);
        EditText password = (EditText) longer.getChildAt(11);
        DatePicker closed = (DatePicker) longer.getChildAt(13);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(15, closed.getDayOfMonth());

        password.setText("till-4417");
        // Month 1 counts from 0, so this date is stored as "2026-02-03".
        closed.updateDate(2026, 1, 3);
        screen.findViewById(R.id.update).performClick();
        Backend.await("the saved preferences", () -> "Preferences updated successfully.".equals(Wizard.snackbar(screen)));
        assertEquals("till-4417", stored("till_password"));
        assertEquals("2026-02-03", stored("closed_from"));
        // No log message may contain the typed password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains("till-4417"));
    }
}
