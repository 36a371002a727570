package bluetooth3;

/*
 * This enum defines the character (if any) used to isolate fields.
 */
public enum Delimiter {
	NONE,		// No delimiter
	TAB,		// Tab character
	SPACE,		// Space character
	COMMA,		// Comma character
	SEMICOLON	// Semicolon character
}
