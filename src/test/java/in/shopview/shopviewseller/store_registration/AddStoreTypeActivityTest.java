/*
 * Robolectric tests for the screen where the seller picks a business type. Before each test,
 * Backend.start runs, the activity is built and set up, and the test waits until its grid holds
 * five types. The first test clicks the fourth row and then next. It checks the card colour, the
 * intent for AddStoreDetailsActivity, the id saved in default shared preferences and
 * GlobalData.businessTypes. The second test checks that next gives only toasts when no pick was
 * made, or when the pick was made before a pause and resume.
 */
package in.shopview.shopviewseller.store_registration;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import in.shopview.shopviewseller.utilities.GlobalData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddStoreTypeActivityTest {

    /**
     * The controller is kept so a test can drive the lifecycle itself, as the pause and resume
     * below do.
     */
    private ActivityController<AddStoreTypeActivity> controller;
    private AddStoreTypeActivity activity;
    private RecyclerView grid;

    @Before
    public void open() {
        Backend.start();
        controller = Robolectric.buildActivity(AddStoreTypeActivity.class).setup();
        activity = controller.get();
        grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The condition handed to Backend.await is the adapter holding five items, the count both
        // tests below assume.
        Backend.await("the business types", () -> grid.getAdapter().getItemCount() == 5);
    }

    @Test
    public void thePickedTypeGoesOnToTheDetails() {
        assertEquals(Arrays.asList("Grocery", "Fruits & Vegetables", "Salon", "Bakery", "Others"),
                Screens.column(grid, R.id.txt_adapter_category));
        // Row index 3 is zero-based, so the fourth row, "Bakery"; the id expected further down,
        // "4", is one more than this index.
        Screens.row(grid, 3).performClick();
        // The picked card's background must be a ColorDrawable for this cast, and its colour must
        // be the bakery colour resource resolved against the activity.
        assertEquals(ContextCompat.getColor(activity, R.color.colorBakery),
                ((ColorDrawable) Screens.row(grid, 3).findViewById(R.id.layout_card_category).getBackground()).getColor());
        activity.findViewById(R.id.next).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddStoreDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("4", details.getStringExtra("store_type_id"));
        assertEquals("Bakery", details.getStringExtra("store_type_name"));
        // Reading with a null default means a missing key fails the check as null rather than as
        // some other value.
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(activity).getString("temp_store_type_id", null));
        // The loaded types are also expected in GlobalData.businessTypes, all five of them.
        assertEquals(5, GlobalData.businessTypes.size());
    }

    @Test
    public void nextNeedsATypePickedOnThisVisit() {
        // Nothing is picked yet, so next must only show the prompt toast.
        activity.findViewById(R.id.next).performClick();
        assertEquals("Please select Store type to Continue...", ShadowToast.getTextOfLatestToast());
        Screens.row(grid, 0).performClick();
        // A pick followed by pause and resume must no longer count, so this second click on next
        // shows another toast (two in all) and starts nothing.
        controller.pause().resume();
        activity.findViewById(R.id.next).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
