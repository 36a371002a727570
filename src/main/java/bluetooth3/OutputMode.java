/*
 * Two output modes; fromOrdinal returns null for any index but 0 or 1.
 */
package bluetooth3;

public enum OutputMode {
	BARCODE_ONLY,
	PACKET_DATA ;

	static OutputMode fromOrdinal(int ordinal) {
		for (OutputMode mode: OutputMode.values()) {
			if (mode.ordinal() == ordinal) {
				return mode;
			}
		}
		return null;
	}
}
