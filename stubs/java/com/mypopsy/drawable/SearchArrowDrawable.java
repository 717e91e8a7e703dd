// Stand-in for the search view's SearchArrowDrawable: a magnifying glass, paired with the back arrow
// it would turn into.
package com.mypopsy.drawable;

import android.content.Context;
import android.graphics.Path;

import com.mypopsy.widget.internal.ViewUtils;

public class SearchArrowDrawable extends ToggleDrawable {
    public SearchArrowDrawable(Context context) {
        super(context);
        float r = ViewUtils.dpToPx(6);
        Path lens = new Path();
        lens.addCircle(-r / 3, -r / 3, r, Path.Direction.CW);
        Path shaft = new Path();
        shaft.moveTo(-2 * r, 0);
        shaft.lineTo(2 * r, 0);
        Path handle = new Path();
        handle.moveTo(r / 3, r / 3);
        handle.lineTo(2 * r, 2 * r);
        Path head = new Path();
        head.moveTo(-r, -r);
        head.lineTo(-2 * r, 0);
        head.lineTo(-r, r);
        add(lens, shaft);
        add(handle, head);
    }
}
