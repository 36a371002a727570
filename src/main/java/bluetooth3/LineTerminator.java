package bluetooth3;

/*
 * This enum defines the character (if any) used to mark the end of the data
 */
public enum LineTerminator {
	NONE,	// No end character
	LF,		// Line feed character
	CR,		// Carriage return character
	TAB,	// Tab character
	CRnLF	// Carriage return and line feed characters
}
