// Stand-in for the search view's CrossModel: the two strokes of an X of the given size around (0,0).
package com.mypopsy.drawable.model;

import android.graphics.Path;

public final class CrossModel {
    public final Path downLine = new Path();
    public final Path upLine = new Path();

    public CrossModel(float size) {
        float half = size / 2;
        downLine.moveTo(-half, -half);
        downLine.lineTo(half, half);
        upLine.moveTo(-half, half);
        upLine.lineTo(half, -half);
    }
}
