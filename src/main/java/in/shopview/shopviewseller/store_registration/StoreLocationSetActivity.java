/*
 * Lets the seller pick the store's position by panning a map. onCreate requests the map, and
 * onMapReady hooks a camera listener that copies the map centre into latitude and longitude. With
 * location permission, one device fix then moves the camera there. onNextClick turns the stored
 * centre into an address through the Geocoder, and only then saves the coordinates and starts the
 * address step. The latitude and longitude strings are the state shared between the map callbacks
 * and the button.
 */
package in.shopview.shopviewseller.store_registration;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.ShopViewTextView;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

/**
 * Step of adding a store: the store's place on the map (the map centre, starting at the device
 * location). Next keeps it as temp_store_latitude/temp_store_longitude and opens the address step
 * with the country, state, city, area and pin code of that place.
 */
public class StoreLocationSetActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * "0.0" for both means the map has not been moved yet, and onNextClick refuses to continue in
     * that state.
     */
    private String latitude = "0.0", longitude = "0.0";
    /** Names the place at the map centre (package-visible so that a test can give it addresses). */
    Geocoder geocoder;
    /**
     * This request code ties onRequestPermissionsResult to the request made in onMapReady.
     */
    private static final int LOCATION_PERMISSIONS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_location_set);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Store Location");
        ((ShopViewTextView) findViewById(R.id.message)).setText("Move the map to your Store's location.");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        geocoder = new Geocoder(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The listener fires while the camera moves, both for the user's drags and for
        // animateCamera, so the device fix also updates the stored centre.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                LatLng latLng = mMap.getCameraPosition().target;
                latitude = String.valueOf(latLng.latitude);
                longitude = String.valueOf(latLng.longitude);
            }
        });
        // Android 12+ ignores a request for fine location made without coarse location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationFix();
        } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refused, the place is still chosen by moving the map.
        if (requestCode == LOCATION_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startLocationFix();
    }

    private void startLocationFix() {
        // oneFix asks for a single location update. mMap is already set here, because this method
        // runs only from onMapReady or afterwards through the permission result.
        SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // Zoom level 16; once the camera moves, the move listener records the new centre.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16f));
            }
        });
    }

    public void onNextClick(View view) {
        // This compares text, so the untouched starting values are refused, and so is a centre of
        // exactly 0,0.
        if (latitude.equalsIgnoreCase("0.0") && longitude.equalsIgnoreCase("0.0")) {
            Toast.makeText(this, "Please set proper Store Area on Map to Continue...", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Asks for at most one address for the centre. The call can throw, for example without
            // a network, and the catch shows the same message as an empty result.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses == null || addresses.isEmpty()) {
                Toast.makeText(this, "Address of this place not found, please move the map.", Toast.LENGTH_SHORT).show();
                return;
            }
            Address address = addresses.get(0);
            // The coordinates are saved only once an address was found, so a refused tap leaves
            // any earlier saved values in place.
            GlobalMethods.saveValueInSharedPreferences(this, "temp_store_latitude", latitude);
            GlobalMethods.saveValueInSharedPreferences(this, "temp_store_longitude", longitude);
            Intent intent = new Intent(this, AddStoreAddressActivity.class);
            // Address getters can return null for parts the geocoder does not know, and such nulls
            // go into the extras unchanged.
            intent.putExtra("country", address.getCountryName());
            intent.putExtra("state", address.getAdminArea());
            intent.putExtra("city", address.getLocality());
            intent.putExtra("area", address.getSubLocality());
            intent.putExtra("pin_code", address.getPostalCode());
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Address of this place not found, please move the map.", Toast.LENGTH_SHORT).show();
        }
    }
}
