package bluetooth

import org.json.JSONObject

/**
 * An ACL connect or disconnect of a bonded device; the JSON keys are the field names.
 */
class ConnectionEvent(
    val name: String?,
    val address: String?,
    val model: String,
    val manufacturer: String,
    val connected: Boolean,
    val category: DeviceCategory,
    val type: DeviceType
) {
    fun toJson(): String = JSONObject()
        .put("name", name)
        .put("address", address)
        .put("model", model)
        .put("manufacturer", manufacturer)
        .put("connected", connected)
        .put("category", category.label)
        .put("type", type.label)
        .toString()
}
