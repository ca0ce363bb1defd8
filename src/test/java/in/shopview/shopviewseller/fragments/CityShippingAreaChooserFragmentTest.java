/*
 * Robolectric tests for the area chooser fragment, hosted in a bare FragmentActivity with no other
 * screen around it. The fragment reads its city listing from the static GlobalData.areasArray and
 * fills the static GlobalData.selectedAreas list. Each test therefore sets the listing before
 * adding the fragment, because the static state outlives a single test. The grid is read only
 * after the main looper has been idled.
 */
package in.shopview.shopviewseller.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityShippingAreaChooserFragmentTest {

    @Test
    public void showsOneCitysAreasAndKeepsTheChosenOnesSelected() throws Exception {
        // The listing as a shipping-area screen last loaded it
        GlobalData.areasArray = new JSONArray("[{\"city_name\":\"Pune\",\"area_list\":{"
                + "\"11\":{\"area_id\":\"11\",\"area_name\":\"Kothrud\",\"display_status\":\"Yes\"}}},"
                + "{\"city_name\":\"Pimpri-Chinchwad\",\"area_list\":{"
                + "\"21\":{\"area_id\":\"21\",\"area_name\":\"Wakad\",\"display_status\":\"Yes\"},"
                + "\"22\":{\"area_id\":\"22\",\"area_name\":\"Hinjewadi\",\"display_status\":\"No\"}}}]");
        // Emptied so that the areas the fragment preselects start at index 0 of the shared list.
        GlobalData.selectedAreas.clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CityShippingAreaChooserFragment page = new CityShippingAreaChooserFragment();
        Bundle arguments = new Bundle();
        // The argument 1 picks the second city in the listing. That city is the only one with two
        // areas, which matches the count asserted below.
        arguments.putInt("id", 1);
        page.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Runs posted and delayed main-thread work so the adapter is filled before the grid is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Wakad's display_status is "Yes", so it lands in selectedAreas without any tap.
        assertEquals("Wakad", GlobalData.selectedAreas.get(0).getArea_name());
        // Rows follow the order of the city's area_list, so position 1 is Hinjewadi, whose
        // display_status is "No".
        TextView hinjewadi = (TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.area_name);
        assertEquals("Hinjewadi", hinjewadi.getText().toString());

        // Tapping an area that was not selected appends it after Wakad.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, GlobalData.selectedAreas.size());
        // The appended entry has its display_status switched from "No" to "Yes".
        assertEquals("Yes", GlobalData.selectedAreas.get(1).getDisplay_status());
    }

    @Test
    public void aPageBuiltAgainShowsEachAreaOnce() throws Exception {
        GlobalData.areasArray = new JSONArray("[{\"city_name\":\"Pune\",\"area_list\":{"
                + "\"11\":{\"area_id\":\"11\",\"area_name\":\"Kothrud\",\"display_status\":\"No\"}}}]");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CityShippingAreaChooserFragment page = new CityShippingAreaChooserFragment();
        // No "id" argument is given. With only one city in the listing, the grid must still show
        // that city's single area.
        page.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Detached and attached again, as a pager does with a page out of reach, it builds its grid anew
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The count is 1 and not 2, so building the grid again must not append the same areas a
        // second time.
        assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
