package bluetooth

/**
 * The category of a Bluetooth device, by the names classifyDevice gives the major device classes.
 */
enum class DeviceCategory(val label: String) {
    AUDIO_VIDEO("audio_video"),
    COMPUTER("computer"),
    HEALTH("health"),
    IMAGING("imaging"),
    PERIPHERAL("peripheral"),
    PHONE("phone"),
    TOY("toy"),
    UNCATEGORIZED("uncategorized"),
    WEARABLE("wearable");

    companion object {
        /**
         * The category with that name, ignoring case, or null.
         */
        fun fromString(name: String?): DeviceCategory? = values().find { it.label.equals(name, ignoreCase = true) }
    }
}
