package utils.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON text from key-value data.
 */
public class ParseJsonData {

    private ParseJsonData() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @return one JSON object holding the entries in the map's order (null values are left out)
     */
    public static String makeJsonString(LinkedHashMap<String, Object> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }
}
