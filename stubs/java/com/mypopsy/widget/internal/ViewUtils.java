// Stand-in for the floating search view's ViewUtils (that library is not served): unit and theme
// look-ups.
package com.mypopsy.widget.internal;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getThemeAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }
}
