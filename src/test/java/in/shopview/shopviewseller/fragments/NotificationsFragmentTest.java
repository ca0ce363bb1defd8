/*
 * Robolectric tests for the notifications tab of HomeActivity. Before each test, the backend is
 * started and the seller is signed in. A test then saves Notification rows straight into the local
 * ActiveAndroid table and only afterwards calls open(), so the list reads those rows when it is
 * built. The delete menu item is then driven through its MaterialDialog confirmation, and the
 * results are checked in the table, the adapter and the empty view.
 */
package in.shopview.shopviewseller.fragments;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.HomeActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import in.shopview.shopviewseller.models.Notification;

import static in.shopview.shopviewseller.Screens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * Set by open(); tests that read the screen must call open() first.
     */
    private HomeActivity activity;

    @Before
    public void signIn() throws Exception {
        Backend.start();
        Screens.signIn("store101", "pass101");
    }

    /**
     * Builds the activity, switches the bottom navigation to notifications, and idles the main
     * looper so that the fragment transaction and its list setup run.
     */
    private void open() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a row into the table the screen lists. Every row gets the same notification id, so the
     * first test shows that rows differ only by their title and text.
     */
    private static void received(String title, String text) {
        Notification notification = new Notification();
        notification.setNotification_id("1");
        notification.setNotification_title(title);
        notification.setNotification_text(text);
        notification.setNotification_time("10:30 AM");
        notification.setImage_path("");
        notification.save();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsTheNotificationsReceivedOnThisDevice() {
        received("New order", "Order 5001 was placed.");
        received("Complaint", "A customer wrote about order 5002.");
        open();
        // Titles appear in the order the rows were saved.
        assertEquals(Arrays.asList("New order", "Complaint"), column(list(), R.id.title));
        assertEquals("Order 5001 was placed.", Screens.text(Screens.row(list(), 0), R.id.text));
        // The empty view is hidden once at least one row exists.
        assertEquals(View.GONE, activity.findViewById(R.id.no_content).getVisibility());
    }

    @Test
    public void withNoNotificationsTheEmptyViewShowsAndThereIsNothingToDelete() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
        // With nothing stored, the delete action reports "Nothing to delete" rather than emptying
        // anything.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.shows(activity, "Nothing to delete"));
    }

    @Test
    public void deleteAllAsksFirstThenEmptiesTheList() {
        received("New order", "Order 5001 was placed.");
        open();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The confirmation is the most recently shown dialog.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the single saved row in the table.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(1, new Select().from(Notification.class).execute().size());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idled so the list and empty view refresh after the rows are removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new Select().from(Notification.class).execute().size());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
        assertTrue(Screens.shows(activity, "Notifications deleted"));
    }
}
