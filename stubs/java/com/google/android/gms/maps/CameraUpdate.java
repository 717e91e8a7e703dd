// Stand-in for Google Maps' CameraUpdate: a camera move, to a position or to fit bounds in a view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this update, from 256-pixel tiles at zoom 0 as the web maps use. */
    CameraPosition apply() {
        if (position != null) {
            return position;
        }
        double lngSpan = Math.max(Math.abs(bounds.northeast.longitude - bounds.southwest.longitude), 1e-6);
        double latSpan = Math.max(Math.abs(bounds.northeast.latitude - bounds.southwest.latitude), 1e-6);
        double fitX = Math.log(Math.max(width - 2 * padding, 1) * 360.0 / (256 * lngSpan)) / Math.log(2);
        double fitY = Math.log(Math.max(height - 2 * padding, 1) * 180.0 / (256 * latSpan)) / Math.log(2);
        float zoom = (float) Math.max(2, Math.min(21, Math.min(fitX, fitY)));
        return new CameraPosition(bounds.getCenter(), zoom);
    }
}
