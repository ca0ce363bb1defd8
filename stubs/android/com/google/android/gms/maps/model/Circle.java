// Stands in for Google Maps' Circle (play-services-maps needs Google Play services): a circle drawn on
// the map, as GoogleMap.addCircle returns it.
package com.google.android.gms.maps.model;

/**
 * No setters or remove, unlike the real Circle.
 */
public final class Circle {

    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
