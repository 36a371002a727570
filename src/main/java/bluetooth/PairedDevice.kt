/*
 * Carries a device's name, address, category and type to the Flutter screens as JSON, as one
 * object per device or as an array for a list, and fromMap rebuilds a device from a channel map.
 */
package bluetooth

import org.json.JSONArray
import org.json.JSONObject

/**
 * A discovered or bonded device as the Flutter screens see it; the JSON keys are the field names.
 */
class PairedDevice(val name: String?, val address: String?, val category: DeviceCategory, val type: DeviceType) {

    fun toJson(): String = toJsonObject().toString()

    private fun toJsonObject(): JSONObject = JSONObject()
        .put("name", name)
        .put("address", address)
        .put("category", category.label)
        .put("type", type.label)

    companion object {
        // A category or type string that is missing or matches no label falls back to
        // UNCATEGORIZED, while name and address stay null when absent.
        fun fromMap(map: HashMap<String, Any>): PairedDevice = PairedDevice(
            map["name"] as String?,
            map["address"] as String?,
            DeviceCategory.fromString(map["category"] as String?) ?: DeviceCategory.UNCATEGORIZED,
            DeviceType.fromString(map["type"] as String?) ?: DeviceType.UNCATEGORIZED
        )

        fun listToJson(devices: List<PairedDevice>): String = JSONArray(devices.map { it.toJsonObject() }).toString()
    }
}
