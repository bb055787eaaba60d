// Stand-in for the map library's line style; the style is not drawn here.
package com.google.android.gms.maps.model;

public class PolylineOptions {

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }
}
