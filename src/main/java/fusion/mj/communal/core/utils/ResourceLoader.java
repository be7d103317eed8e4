package fusion.mj.communal.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up resources by name in the app package.
 */
public class ResourceLoader {

    private static ResourceLoader instance;

    private final Context context;

    private ResourceLoader(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        instance = new ResourceLoader(app != null ? app : context);
    }

    /**
     * Returns the loader made by init, or null before init.
     */
    public static synchronized ResourceLoader getInstance() {
        return instance;
    }

    private int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns the drawable, or null when there is none of that name.
     */
    public Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        if (id == 0) {
            return null;
        }
        try {
            return context.getResources().getDrawable(id, null);
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
            return null;
        }
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getStyleId(String name) {
        return getIdentifier(name, "style");
    }
}
