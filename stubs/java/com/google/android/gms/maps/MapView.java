// Stand-in for Google Maps' MapView: a real view that hands its GoogleMap to getMapAsync callbacks
// on the main thread (at once: this map has nothing to load) and paints the camera's area with a dot for each marker and a ring for each
// circle (no tiles: there is no map data here).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    // The lifecycle calls a map view is given; the stand-in keeps no tiles or threads to manage.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(222, 234, 214));
        CameraPosition camera = map.getCameraPosition();
        double pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360.0;
        for (Circle circle : map.getCircles()) {
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(x(circle.getCenter(), camera, pixelsPerDegree), y(circle.getCenter(), camera, pixelsPerDegree),
                    (float) (circle.getRadius() / 111_000 * pixelsPerDegree), paint);
        }
        paint.setColor(Color.rgb(200, 30, 30));
        for (Marker marker : map.getMarkers()) {
            float x = x(marker.getPosition(), camera, pixelsPerDegree), y = y(marker.getPosition(), camera, pixelsPerDegree);
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), x - marker.getIcon().getBitmap().getWidth() / 2f, y - marker.getIcon().getBitmap().getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 12, paint);
            }
        }
    }

    private float x(LatLng point, CameraPosition camera, double pixelsPerDegree) {
        return (float) (getWidth() / 2.0 + (point.longitude - camera.target.longitude) * pixelsPerDegree);
    }

    private float y(LatLng point, CameraPosition camera, double pixelsPerDegree) {
        return (float) (getHeight() / 2.0 - (point.latitude - camera.target.latitude) * pixelsPerDegree);
    }
}
