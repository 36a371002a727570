/*
 * Enumerates input sources, from barcode, MSR and NFC to GPS and three POS kinds.
 */
package bluetooth3;

public enum InputSource {
	UNKNOWN,
	BARCODE,
	MSR,
	NFC,
	GPS,
	POS_MSR,
	POS_PINBLOCK,
	POS_EMV
}
