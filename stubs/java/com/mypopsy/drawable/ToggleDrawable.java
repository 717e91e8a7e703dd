// Stand-in for the search view's ToggleDrawable: pairs of paths, a start and an end look; it strokes
// the start path of each pair, centred in its bounds (nothing here moves it on to the end look).
package com.mypopsy.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.mypopsy.widget.internal.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ToggleDrawable extends Drawable {
    private final List<Pair<Path, Path>> pairs = new ArrayList<>();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPx(2));
    }

    public void add(Path from, Path to) {
        pairs.add(new Pair<>(from, to));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(getBounds().exactCenterX(), getBounds().exactCenterY());
        for (Pair<Path, Path> pair : pairs) {
            canvas.drawPath(pair.first, paint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) ViewUtils.dpToPx(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) ViewUtils.dpToPx(24);
    }
}
