/*
 * Immutable pair of scanned text and its symbology name, which toJson turns into a JSON object
 * string.
 */
package scanner;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ScanResult {
    private final String data;
    private final String symbology;

    public ScanResult(final String data, final String symbology) {
        this.data = data;
        this.symbology = symbology;
    }

    public final String toJson() {
        // insertion order keeps "data" before "symbology" in the output
        final Map<String, String> values = new LinkedHashMap<>();
        values.put("data", data);
        values.put("symbology", symbology);
        // Android's JSONObject drops a key whose value is null, so a null symbology gives an
        // object with only "data".
        return new JSONObject(values).toString();
    }

}
