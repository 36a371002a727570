/*
 * Holds one device's settings and converts lists of them to and from a JSON array of objects keyed
 * name, address, driverID and enabled. Parsing stops at the first malformed element, prints the
 * stack trace and returns the configs read before it. Serializing rethrows JSON errors unchecked.
 */
package bluetooth2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfig {
    public String name;
    public String address;
    public String driverId;
    public Boolean enabled;

    public DeviceConfig(String name, String address, String driverId, Boolean enabled) {
        this.name = name;
        this.address = address;
        this.driverId = driverId;
        this.enabled = enabled;
    }

    public static List<DeviceConfig> fromJsonArray(String data) {
        int i;
        List<DeviceConfig> result;
        JSONArray array;
        // Created before parsing, so bad input still yields a list, possibly empty.
        result = new ArrayList<DeviceConfig>();
        try {
            array = new JSONArray(data);
            for (i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String name = obj.getString("name");
                String address = obj.getString("address");
                // The key is driverID with a capital ID, unlike the field; toJson writes the same
                // key.
                String driverId = obj.getString("driverID");
                // A missing or non-boolean value throws JSONException, which ends the loop.
                boolean enabled = obj.getBoolean("enabled");
                DeviceConfig config = new DeviceConfig(name, address, driverId, enabled);
                result.add(config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toJsonArray(List<DeviceConfig> configs) {
        JSONArray array;
        array = new JSONArray();
        for (DeviceConfig config : configs) {
            array.put(config.toJson());
        }
        return array.toString();
    }

    public JSONObject toJson()  {
        JSONObject result;
        result = new JSONObject();
        try {
            result.put("name", name);
            result.put("address", address);
            result.put("driverID", driverId);
            result.put("enabled", enabled);
        } catch (JSONException e) {
            // sneakyThrow never returns normally; the throw keyword lets the method end here
            // without a return value.
            throw sneakyThrow(e);
        }
        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
