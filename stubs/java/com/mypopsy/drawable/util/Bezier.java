// Stand-in for the search view's Bezier helper: curves as android.graphics.Path.
package com.mypopsy.drawable.util;

import android.graphics.Path;

public final class Bezier {
    /** How far the control points of a cubic curve stand out to follow a quarter circle. */
    private static final float QUARTER_CIRCLE = 0.5523f;

    private Bezier() {
    }

    /** A quarter of a circle of the given radius around (0,0), starting at the given angle in degrees. */
    public static Path quadrant(float radius, int startAngle) {
        double a = Math.toRadians(startAngle);
        double b = Math.toRadians(startAngle + 90);
        float x0 = (float) (radius * Math.cos(a)), y0 = (float) (radius * Math.sin(a));
        float x1 = (float) (radius * Math.cos(b)), y1 = (float) (radius * Math.sin(b));
        Path path = new Path();
        path.moveTo(x0, y0);
        path.cubicTo(x0 - QUARTER_CIRCLE * y0, y0 + QUARTER_CIRCLE * x0, x1 + QUARTER_CIRCLE * y1, y1 - QUARTER_CIRCLE * x1, x1, y1);
        return path;
    }
}
