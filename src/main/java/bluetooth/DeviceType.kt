package bluetooth

enum class DeviceType(val label: String) {
    UNCATEGORIZED("uncategorized");

    companion object {
        /**
         * The type with that name, ignoring case, or null.
         */
        fun fromString(name: String?): DeviceType? = values().find { it.label.equals(name, ignoreCase = true) }
    }
}
