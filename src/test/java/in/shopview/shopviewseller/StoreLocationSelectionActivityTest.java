/*
 * Opens the store location screen for the second store, with address details already in the
 * default preferences, and gets its GoogleMap through getMapAsync. It checks the satellite switch,
 * and checks that the map centre left after a drag is what the server stores. open() runs before
 * each test and lets the main looper run for 100 ms so the map callback fires. The one test that
 * needs a map that is not yet ready builds its own activity.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreLocationSelectionActivityTest {

    private StoreLocationSelectionActivity activity;
    private SupportMapFragment mapFragment;
    /**
     * Stays null until the getMapAsync callback in open() runs on the main looper.
     */
    private GoogleMap map;

    @Before
    public void open() {
        Backend.start();
        // The sign-in reply's data, as SignInActivity keeps it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("details",
                "{\"success\":[{\"address_info\":{\"area_name\":\"Kothrud\",\"city_name\":\"Pune\",\"state_name\":\"Maharashtra\","
                        + "\"country_name\":\"India\"}}]}").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreLocationSelectionActivity.class)
                .putExtra("store_id", "102").putExtra("store_name", "Asha Home Needs");
        activity = Robolectric.buildActivity(StoreLocationSelectionActivity.class, intent).setup().get();
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> map = googleMap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int satelliteIcon() {
        // Reads which drawable resource the icon was created from, so the tests can tell the
        // coloured earth icon from the grey one.
        return shadowOf(((ImageView) activity.findViewById(R.id.satellite_image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a full gesture to the map's view, with events 50 ms apart: down at (100, 100), a move
     * halfway, a move to the end, and an up there. For drag(-120, 60) the moves go to (40, 130)
     * and (-20, 160).
     */
    private void drag(float dx, float dy) {
        View view = mapFragment.getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void theSatelliteSwitchTogglesTheMapType() {
        activity.findViewById(R.id.satellite_switch).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(R.drawable.earth_icon_colored, satelliteIcon());
        activity.findViewById(R.id.satellite_switch).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(R.drawable.earth_icon_grey, satelliteIcon());
    }

    @Test
    public void theSatelliteSwitchWaitsForTheMap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreLocationSelectionActivity.class)
                .putExtra("store_id", "102").putExtra("store_name", "Asha Home Needs");
        // Only create() is run and the main looper has not been idled, so the first tap comes
        // before any queued map callback could run.
        StoreLocationSelectionActivity opening = Robolectric.buildActivity(StoreLocationSelectionActivity.class, intent).create().get();
        opening.findViewById(R.id.satellite_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        opening.findViewById(R.id.satellite_switch).performClick();
        // Two taps that end on the coloured icon mean only one of them toggled: the tap made
        // before the looper ran must not have counted.
        assertEquals(R.drawable.earth_icon_colored,
                shadowOf(((ImageView) opening.findViewById(R.id.satellite_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theCentreWhereTheDragEndsIsSaved() throws Exception {
        // Where the geocoded address would put the camera (Robolectric has no geocoder)
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.5074, 73.8077), 16f));
        drag(-120, 60);
        LatLng centre = map.getCameraPosition().target;
        // Checks that the drag really moved the camera away from the longitude set just above.
        assertNotEquals(73.8077, centre.longitude, 1e-6);

        activity.findViewById(R.id.next).performClick();
        Backend.await("the saved location", () -> "Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject store = StubServer.state().getJSONArray("stores").getJSONObject(1);
        // The server must hold exactly String.valueOf of the centre's doubles, so any rounding
        // before sending would fail these checks.
        assertEquals(String.valueOf(centre.latitude), store.getString("latitude"));
        assertEquals(String.valueOf(centre.longitude), store.getString("longitude"));
    }
}
