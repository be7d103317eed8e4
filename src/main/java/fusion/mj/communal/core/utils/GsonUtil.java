package fusion.mj.communal.core.utils;

import com.google.gson.Gson;

import java.util.Map;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * The map as a JSON object.
     */
    public static String toJson(Map<String, String> params) {
        return GSON.toJson(params);
    }
}
