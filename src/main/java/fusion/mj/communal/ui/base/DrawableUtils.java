package fusion.mj.communal.ui.base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawables made in code.
 */
public class DrawableUtils {

    private static final int BUTTON_COLOR = 0xFF2D7FE0;
    private static final float BUTTON_CORNER_RADIUS = 12f;

    /**
     * A rounded blue rectangle, meant for buttons with white text.
     */
    public static Drawable createButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(BUTTON_CORNER_RADIUS);
        drawable.setColor(BUTTON_COLOR);
        return drawable;
    }
}
