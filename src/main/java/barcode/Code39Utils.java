package barcode;

/**
 * Helpers for Code 39 text.
 */
public final class Code39Utils {
    private Code39Utils() {
    }

    /**
     * Drops the '*' start/stop characters a scanner may pass through: "*ABC-123*" gives "ABC-123".
     * Other text comes back unchanged.
     */
    public static String normalize(String text) {
        if (text != null && text.length() >= 2 && text.startsWith("*") && text.endsWith("*")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
