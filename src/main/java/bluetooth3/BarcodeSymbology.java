/*
 * Enumerates barcode symbologies, each with a primary code, a secondary code, a display label and
 * a group number. The first nine entries have no primary code, the entries after them are listed
 * in ascending primary-code order, and six entries with no code in either column close the list.
 * Values are fixed at construction and kept in private fields that no method of the enum reads.
 */
package bluetooth3;

public enum BarcodeSymbology {
    /**
     * These first nine entries have -1 as primary code; UPCE, CODE35, BOOKLANDEAN, GS1128 and
     * ITF14 still carry a secondary code, while the four add-on forms have -1 in both columns.
     */
    UPCE (-1,3, "UPCE", 1),
    CODE35 (-1, 11, "Code 35", 1),
    BOOKLANDEAN(-1, 14, "BooklandEAN", 1),
    EAN13WADDON(-1, -1, "EAN13wAddon", 1),
    EAN8WADDON(-1, -1, "EAN8wAddon", 1),
    UPCAWADDON(-1, -1, "UPCAwAddon", 1),
    UPCEWADDON(-1, -1, "UPCEwAddon", 1),
    GS1128(-1, 9, "GS1-128", 1),
    ITF14(-1, 5, "ITF 14", 1),
    CODABAR (0, 8, "Codabar", 1),
    CODE11(1, -1, "Code 11", 1),
    CODE32(2, -1, "Code 32", 1),
    CODE39 (3, 4, "Code 39", 1),
    CODE93 (4, 10, "Code 93", 1),
    CODE128(5, 6, "Code 128", 1),
    EAN8(6, 1, "EAN-8", 1),
    EAN13(7, 0, "EAN-13", 1),
    GS1_COMPOSIT(8, -1, "GS1 Composit", 1),
    I2OF5(9, 7, "I2of5", 1),
    MATRIX2OF5(10, -1, "Matrix 2of5", 1),
    MSI(11, -1, "MSI", 1),
    PLESSEY_CODE(12, -1, "Plessey", 1),
    POSICODE(13, -1, "PosiCode", 1),
    GS1_OMNI(14, 15, "GS1 Omni", 1),
    GS1_LIMITED(15, 16, "GS1 Limited", 1),
    GS1_EXPANDED(16, 17, "GS1 Expanded", 1),
    S2OF5IND(17, -1, "S2of5 Ind", 1),
    S2OF5IATA(18, -1, "S20f5 IATA", 1),
    TCL39(19, -1, "TCL39", 1),
    TELEPEN(20, -1, "Telepen", 1),
    TRIOPTIC(21, -1, "Trioptic", 1),
    UPCA(22, 2, "UPCA", 1),
    UPCE0(23, -1, "UPCE0", 1),
    UPCE1(24, -1, "UPCE1", 1),
    AZTEC_CODE(32, -1, "Aztec Code", 2),
    AZTEC_RUNES(33, -1, "Aztec Runes", 2),
    CODABLOCK_F(34, -1, "Codablock F", 2),
    CODE16K(35, -1, "Code 16K", 2),
    CODE49(36, -1, "Code 49", 2),
    DATA_MATRIX(37, -1, "Data Matrix", 2),
    MAXICODE(38, -1, "Maxi Code", 2),
    MICROPDF417(39, -1, "MicroPDF417", 2),
    PDF417(40, -1, "PDF417", 2),
    QR_CODE(41, -1, "QR Code", 2),
    HANXIN(42, -1, "HanXin Code", 2),
    POSTNET(44, -1, "Postnet", 3),
    PLANET_CODE(45, -1, "Planet Code", 3),
    BRITISH_POST(46, -1, "UK Post", 3),
    CANADIAN_POST(47, -1, "Canada Post", 3),
    KIX_POST(48, -1, "KIX Post", 3),
    AUSTRALIAN_POST(49, -1, "Aus Post", 3),
    JAPANESE_POST(50, -1, "Japan Post", 3),
    CHINA_POST(51, -1, "China Post", 3),
    KOREA_POST(52, -1, "Korea Post", 3),
    OCR_OFF(56, -1, "OCR Off", 4),
    OCR_A(57, -1, "OCR A", 4),
    OCR_B(58, -1, "OCR B", 4),
    OCR_US_CURRENCY(59, -1, "OCR USC", 4),
    OCR_MICR_E13B(60, -1, "OCR MICR", 4),
    OCR_SEMI_FONT(61, -1, "OCR SEMI", 4),

    /**
     * These six entries have -1 in both code columns and group 1, including OCR, although the OCR_
     * entries above are group 4.
     */
    UNDEFINED(-1, -1, "UNDEFINED", 1),
    OCR (-1, -1, "OCR", 1),
    VERICODE (-1, -1, "VeriCode", 1),
    GS1_DATABAR (-1, -1, "GS1 Databar", 1),
    NO_READ (-1, -1, "No Read", 1),
    DRIVER_LICENSE (-1, -1, "Driver License", 1);


    /**
     * Non-negative primary codes are distinct and run 0-24, 32-42, 44-52 and 56-61; -1 is shared
     * by many entries, so it does not single one out.
     */
    private int primaryCode;
    /**
     * Non-negative secondary codes are also distinct, covering 0-11 and 14-17; most entries use -1
     * here.
     */
    private int secondaryCode;
    private String label;
    private int group;  // 1 = 1D barcodes, 2 = 2D barcodes, 3 = postal codes, 4 = OCR

    /**
     * Stores the arguments as given, with no range check on the codes or the group.
     */
    BarcodeSymbology(int primaryCode, int secondaryCode, String label, int group) {
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
        this.label = label;
        this.group = group;
    }


}
