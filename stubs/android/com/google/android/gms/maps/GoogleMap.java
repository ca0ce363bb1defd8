// Stands in for Google Maps' GoogleMap (play-services-maps needs Google Play services, which this
// build does not have): no tiles, but it keeps the camera (target and zoom within the zoom
// preferences), the map type and the circles, and calls the app's listeners as the real map does:
// camera moves from animateCamera or from dragging the view, and taps on the view.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the camera, map type, zoom limits and circles in memory and writes them as text on the
 * attached view, drawing no tiles, traffic, buildings or circle shapes as the real map does;
 * before SupportMapFragment attaches a view, changes are only stored.
 */
public final class GoogleMap {

    /**
     * The real class also declares none, terrain and hybrid types; here any value other than
     * satellite is shown as normal.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private int mapType = MAP_TYPE_NORMAL;
    private float minZoom = 2f, maxZoom = 21f;
    private boolean trafficEnabled, buildingsEnabled = true;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private final List<Circle> circles = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private TextView view;

    GoogleMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        cameraPosition = new CameraPosition(cameraPosition.target, Math.max(minZoom, cameraPosition.zoom));
        show();
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        cameraPosition = new CameraPosition(cameraPosition.target, Math.min(maxZoom, cameraPosition.zoom));
        show();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        show();
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves at once, with one camera-move call as at the end of an animation. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, Math.max(minZoom, Math.min(maxZoom, update.zoom)));
        moved();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    private void moved() {
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        show();
    }

    /** Degrees of longitude per pixel at the current zoom (a 256 dp world at zoom 0). */
    private double degreesPerPixel() {
        // Used for latitude as well as longitude, so drags and taps follow a flat grid, unlike the
        // real map's Mercator projection, where a pixel spans fewer degrees of latitude away from
        // the equator.
        return 360.0 / (256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2, cameraPosition.zoom));
    }

    /** The view SupportMapFragment shows: the camera as text; dragging pans, a tap is a map click. */
    void attach(TextView mapView) {
        view = mapView;
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY, downX, downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = event.getX();
                        downY = lastY = event.getY();
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
                            return true;
                        }
                        dragging = true;
                        double d = degreesPerPixel();
                        LatLng t = cameraPosition.target;
                        cameraPosition = new CameraPosition(new LatLng(t.latitude + (event.getY() - lastY) * d,
                                t.longitude - (event.getX() - lastX) * d), cameraPosition.zoom);
                        lastX = event.getX();
                        lastY = event.getY();
                        moved();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging && onMapClickListener != null) {
                            double dp = degreesPerPixel();
                            LatLng centre = cameraPosition.target;
                            onMapClickListener.onMapClick(new LatLng(centre.latitude - (event.getY() - v.getHeight() / 2f) * dp,
                                    centre.longitude + (event.getX() - v.getWidth() / 2f) * dp));
                        }
                        return true;
                }
                return false;
            }
        });
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        boolean satellite = mapType == MAP_TYPE_SATELLITE;
        view.setBackgroundColor(satellite ? Color.rgb(0x37, 0x47, 0x4F) : Color.rgb(0xE8, 0xF0, 0xE0));
        view.setTextColor(satellite ? Color.WHITE : Color.rgb(0x42, 0x42, 0x42));
        LatLng t = cameraPosition.target;
        view.setText(String.format(Locale.US, "Map (%s)\ncentre %.5f, %.5f\nzoom %.1f%s",
                satellite ? "satellite" : "normal", t.latitude, t.longitude, cameraPosition.zoom,
                circles.isEmpty() ? "" : "\n" + circles.size() + " circle(s)"));
    }
}
