package com.velteno.libterms.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;

public final class GraphicsUtils {

    /**
     * Alpha of the pressed state, so that a press shows on any image.
     */
    private static final int PRESSED_ALPHA = 160;

    private GraphicsUtils() {
    }

    /**
     * The drawable resource as it is, and dimmed while pressed.
     */
    public static StateListDrawable createStateListDrawableForButtonUsingResource(Context context, Integer resourceId) {
        // mutate() gives this copy its own state, so the alpha does not dim other drawables loaded
        // from the same resource.
        Drawable pressed = context.getResources().getDrawable(resourceId).mutate();
        pressed.setAlpha(PRESSED_ALPHA);
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable picks the first matching state, so the wild card must be added last
        // or it would also take the pressed state.
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        drawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(resourceId));
        return drawable;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
