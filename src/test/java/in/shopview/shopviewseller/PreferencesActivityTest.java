/*
 * Opens the store-preferences activity for store 102. It checks the list of settings screens and
 * how picking one swaps in its fragment until Back. No backend is started here; the tests look
 * only at the default shared preferences, the action bar, the screens list and the fragment
 * container.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.shopview.shopviewseller.fragments.preferences.AboutUsManageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * Builds and sets up the activity with store 102's id and name in its intent.
     */
    private PreferencesActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
                .putExtra("store_id", "102").putExtra("store_name", "Asha Home Needs");
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheSixScreensForTheStoreItWasOpenedFor() {
        // Another store id is committed first, so the next assertion proves the activity overwrote
        // it with the id from its intent.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("configuration_store_id", "101").commit();
        PreferencesActivity activity = open();
        assertEquals("102", PreferenceManager.getDefaultSharedPreferences(activity).getString("configuration_store_id", ""));
        assertEquals("Asha Home Needs", activity.getSupportActionBar().getSubtitle());
        ListView screens = (ListView) activity.findViewById(R.id.screens);
        assertEquals(6, screens.getAdapter().getCount());
        // Item 4 is the time-slots screen; item 5, used below, is About Us.
        assertEquals("Delivery Time Slots", screens.getAdapter().getItem(4));
    }

    @Test
    public void aPickedScreenReplacesTheListUntilBack() {
        PreferencesActivity activity = open();
        ListView screens = (ListView) activity.findViewById(R.id.screens);
        // A null view is passed; idling the main looper afterwards runs the fragment transaction
        // before the checks.
        screens.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsManageFragment);
        assertEquals(View.GONE, screens.getVisibility());
        assertEquals("About Us", activity.getSupportActionBar().getTitle());

        // Back pops the fragment, shows the list again and restores the activity title; the looper
        // is idled so that has happened before the asserts.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screens.getVisibility());
        assertEquals("Store Preferences", activity.getSupportActionBar().getTitle());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
