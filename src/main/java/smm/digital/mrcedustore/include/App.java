package smm.digital.mrcedustore.include;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings and helpers that every screen shares.
 */
public class App {
    public static int APP_STATUS = 0;
    public static String devicePlatform = "";
    public static String token = "";
    /**
     * Base URL of the server; callers append the API name, e.g. apiPath + "login".
     */
    public static String apiPath = "https://shop.example/api/";

    public enum DataType {
        String, Integer
    }

    /**
     * A new object with the fields every request sends: the saved token and the device platform.
     */
    public static JSONObject generateDefaultAPIParam() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", token);
            obj.put("device_platform", devicePlatform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * True when the response's "status" is true. strings and tag name the request, as API passes
     * them on.
     */
    public static boolean isAPIObjectSuccess(JSONObject obj, String[] strings, String tag) {
        return obj != null && obj.optBoolean("status", false);
    }

    /**
     * Reads one field of obj as the given type; a missing field reads as "" or 0.
     */
    public static Field ValidationField(JSONObject obj, String name, DataType type) {
        if (type == DataType.Integer) {
            return new Field(obj.optInt(name, 0));
        }
        return new Field(obj.optString(name, ""));
    }

    public static class Field {
        private final Object value;

        Field(Object value) {
            this.value = value;
        }

        public String getString() {
            return String.valueOf(value);
        }

        public int getInt() {
            return value instanceof Integer ? (Integer) value : 0;
        }
    }
}
