/*
 * Three scan button modes, from the scan button alone to all buttons.
 */
package bluetooth3;

public enum ScanButtonMode {
	SCAN_BUTTON_ONLY,
	UP_DOWN_SCAN,
	ALL_BUTTONS
}
