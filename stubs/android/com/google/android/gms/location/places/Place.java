// Stands in for Google Places' Place (play-services-places needs Google Play services, and its place
// picker was removed from later versions): a picked place, here only its position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
