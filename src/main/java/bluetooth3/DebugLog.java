/*
 * Logs a debug message only when enabled is true and Android allows DEBUG level for the tag.
 */
package bluetooth3;

import android.util.Log;

class DebugLog {
	public static boolean enabled = true;

	public static void debug(String tag, String message) {
		if (enabled) {
			if (Log.isLoggable(tag, Log.DEBUG)) {
				Log.d(tag, message);
			}
		}
	}
}
