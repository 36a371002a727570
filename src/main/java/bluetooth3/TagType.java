/*
 * Pairs each tag type with a code and a name string; defined types use 0x70 through 0x7D in
 * declaration order and UNDEFINED uses 0.
 */
package bluetooth3;

public enum TagType {

	NDEF_TYPE1(0x70,"NDEF_TYPE1"),
	NDEF_TYPE2(0x71,"NDEF_TYPE2"),
	RFID(0x72,"RFID"),
	CALYPSO(0x73,"CALYPSO"),
	MIFARE_4K(0x74,"MIFARE_4K"),
	TYPE_A(0X75,"TYPE_A"),
	TYPE_B(0X76,"TYPE_B"),
	FELICA(0x77,"FELICA"),
	JEWEL(0x78,"JEWEL"),
	MIFARE_1K(0x79,"MIFARE_1K"),
	MIFARE_UL_C(0x7A,"MIFARE_UL_C"),
	MIFARE_UL(0x7B,"MIFARE_UL"),
	MIFARE_DESFIRE(0x7C,"MIFARE_DESFIRE"),
	ISO15693(0x7D,"ISO15693"),
	UNDEFINED(0x00,"UNDEFINED")
	;

	int code;
	/**
	 * Holds the same text as name() for every constant.
	 */
	String name;

	private TagType(int code, String name){
		this.code = code;
		this.name = name;
	}

}
