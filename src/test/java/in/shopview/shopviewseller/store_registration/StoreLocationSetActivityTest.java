/*
 * Robolectric tests for the map screen where the store's position is set. Setup grants both
 * location permissions, builds the activity and runs the main looper for 100 ms. deviceAt feeds a
 * GPS fix through the shadow LocationManager and idles again, and geocoderFinds fixes what the
 * activity's geocoder answers. With a fix and an address, onNextClick must start
 * AddStoreAddressActivity with the address parts and save the coordinates as text in default
 * shared preferences. Without a fix, or with no address, it only shows a toast. When the
 * permissions start out denied, the activity must request both, and once they are granted the next
 * fix must centre the map.
 */
package in.shopview.shopviewseller.store_registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import in.shopview.shopviewseller.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreLocationSetActivityTest {

    private StoreLocationSetActivity activity;
    /**
     * Filled only by the permission test, through the map fragment's getMapAsync callback.
     */
    private GoogleMap map;

    @Before
    public void open() {
        // Both permissions are granted before the activity is built, so most tests skip the
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(StoreLocationSetActivity.class).setup().get();
        // Idling runs what the activity posted to the main looper during setup, so a test starts
        // from a settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The device's location fix, which centres the map. */
    private void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy, time and elapsed-realtime together make the Location complete in Android's
        // sense; without them a test location can be refused.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands this fix to the listeners registered with the LocationManager; the idle
        // below lets their callbacks run.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the geocoder answers for any place. */
    private void geocoderFinds(Address... addresses) {
        // The activity's geocoder field is read directly, and whatever coordinates it is asked
        // about, it returns this list; with no arguments the list is empty.
        shadowOf(activity.geocoder).setFromLocation(Arrays.asList(addresses));
    }

    @Test
    public void theMapCentreAndItsAddressGoToTheAddressStep() {
        Address address = new Address(Locale.US);
        address.setCountryName("India");
        address.setAdminArea("Maharashtra");
        address.setLocality("Pune");
        address.setSubLocality("Shivajinagar");
        address.setPostalCode("411005");
        geocoderFinds(address);
        deviceAt(18.5308, 73.8475);
        // onNextClick gets a null view; the tests rely on it not using its argument.
        activity.onNextClick(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddStoreAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("India", next.getStringExtra("country"));
        assertEquals("Maharashtra", next.getStringExtra("state"));
        assertEquals("Pune", next.getStringExtra("city"));
        assertEquals("Shivajinagar", next.getStringExtra("area"));
        assertEquals("411005", next.getStringExtra("pin_code"));
        // The saved latitude must read back as exactly "18.5308", the decimal form of the fix
        // passed to deviceAt.
        assertEquals("18.5308", PreferenceManager.getDefaultSharedPreferences(activity).getString("temp_store_latitude", null));
        assertEquals("73.8475", PreferenceManager.getDefaultSharedPreferences(activity).getString("temp_store_longitude", null));
    }

    @Test
    public void theLocationIsAskedForAndOnceGrantedTheDevicesFixCentresTheMap() {
        // Denied before a second activity is built, so that one, not the one from setup, must ask
        // for the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(StoreLocationSetActivity.class).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map = googleMap);
        // Idling runs the getMapAsync callback, so map is set before it is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);

        // The shadow's permission state is granted as well as the result array, so a later
        // permission check by the activity also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        deviceAt(18.5308, 73.8475);
        // A 1e-9 tolerance means the camera target must match the fix up to rounding.
        assertEquals(18.5308, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(73.8475, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void aPlaceIsNeededAndItMustHaveAnAddress() {
        // No fix has been simulated yet, so there is no place and the first toast is expected.
        activity.onNextClick(null);
        assertEquals("Please set proper Store Area on Map to Continue...", ShadowToast.getTextOfLatestToast());
        // An empty answer gives a place with no address, which must lead to the second toast.
        geocoderFinds();
        deviceAt(18.5308, 73.8475);
        activity.onNextClick(null);
        assertEquals("Address of this place not found, please move the map.", ShadowToast.getTextOfLatestToast());
        // Neither click on next may have started the address step.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
