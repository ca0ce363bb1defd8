package in.shopview.shopviewseller.fragments.preferences;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: opens PreferencesActivity for a store and one of its screens, and reads the snackbar shown. */
final class PreferenceScreens {

    /**
     * Positions of the screens in the activity's list, passed as both position and id when
     * clicked.
     */
    static final int PREFERENCES = 0, CATEGORIES = 1, AREAS = 2, CHARGES = 3, TIME_SLOTS = 4, ABOUT_US = 5;

    private PreferenceScreens() {
    }

    static PreferencesActivity open(String storeId, int screen) {
        // The store_name extra is passed along with store_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
                .putExtra("store_id", storeId).putExtra("store_name", "Asha Fresh Mart");
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        ListView screens = (ListView) activity.findViewById(R.id.screens);
        screens.performItemClick(null, screen, screen);
        settle();
        return activity;
    }

    /** Runs the main looper, frames included, so lists are laid out. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row of a list at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled to and laid out first.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Covers the open screen with another and comes Back to it: the screen keeps its fields and builds its view again. */
    static void comeBack(PreferencesActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The blank fragment is put on the back stack so popping it restores the screen with a new
        // view.
        manager.beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        // Runs the replace before the pop; otherwise there is nothing on the back stack to pop.
        manager.executePendingTransactions();
        manager.popBackStackImmediate();
        settle();
    }
}
