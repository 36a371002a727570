/*
 * Turns three kinds of scanner symbology identifier into one Symbology enum: a code letter plus a
 * modifier, a single symbol character, and a library BarcodeSymbology constant. Each mapper is a
 * stateless static switch and needs no setup or call order. Each one returns UNKNOWN when it finds
 * no match. The Symbology constants carry an id, a short code and a readable description, which
 * DecodeResult prints. ScannerKind lists kinds of scanner input, each with a label.
 */
package barcode;

import bluetooth3.BarcodeSymbology;

public class SymbologyMapper {

    /**
     * Switches on the case-sensitive code letter. The modifier changes the result only for 'E',
     * 'Z' and 'C'; for every other letter it is ignored. Letters not listed fall through to
     * UNKNOWN.
     */
    public static Symbology fromAimCode( char code, char mod, String fullAim) {
        switch(code) {
            // A modifier of '4' gives EAN_8, and any other modifier, such as '0', gives UPC_A.
            // This mapper never returns EAN_13.
            case 'E':
                if (mod == '4')
                    return Symbology.EAN_8;

                return Symbology.UPC_A;

            // The lowercase 'd' here means DATAMATRIX, but fromSymbolChar maps 'd' to EAN_13. The
            // two tables are not interchangeable, so callers must use the mapper that matches
            // their identifier scheme.
            case 'd':
                return Symbology.DATAMATRIX;

            case 'Q':
                return Symbology.QRCODE;

            case 'S':
                return Symbology.D2O5;

            case 'Z':
                if ( mod == '0' )
                    return Symbology.AZTEC;
                else if ( mod == '1' )
                    return Symbology.AZTEC_MESA;
                // A 'Z' with any modifier other than '0' or '1', such as '2', leaves the switch
                // here and ends up as UNKNOWN.
                break;

            // Only modifier '1' selects UCC128. Both '0' and any other modifier give CODE128.
            case 'C':
                if (mod == '0')
                    return Symbology.CODE128;
                else if (mod == '1')
                    return Symbology.UCC128;
                else
                    return Symbology.CODE128;

            case 'L':
                return Symbology.PDF417;

            case 'U':
                return Symbology.MAXICODE;

            case 'M':
                return Symbology.MSI_PLESSEY;

            case 'A':
                return Symbology.CODE39;

            case 'H':
                return Symbology.CODE11;

            case 'I':
                return Symbology.I2O5;

            case 'F':
                return Symbology.CODABAR;

            case 'G':
                return Symbology.CODE93;

            case 'B':
                return Symbology.TELEPEN;

        }

        // Reached for letters with no case and for a 'Z' whose modifier did not match.
        return Symbology.UNKNOWN;
    }

    /**
     * Looks up one case-sensitive character with no modifier. Upper and lower case map to
     * different symbologies, for example 'd' gives EAN_13 and 'D' gives EAN_8, and 'e' gives I2O5
     * while 'E' gives UPC_E0.
     */
    public static Symbology fromSymbolChar(char symChar) {
        switch (symChar) {
            case '{':  return Symbology.GS1LIMITED;
            case 'x':  return Symbology.MAXICODE;
            case 'z':  return Symbology.AZTEC;
            case 'j':  return Symbology.CODE128;


            case 'e':  return Symbology.I2O5;
            case 'D':  return Symbology.EAN_8;
            case 'i':  return Symbology.CODE93;
            case 's':  return Symbology.QRCODE;
            case 'm':  return Symbology.MATRIX2O5;
            case 'c':  return Symbology.UPC_A;
            case 'b':  return Symbology.CODE39;
            case 'h':  return Symbology.CODE11;
            case 'd':  return Symbology.EAN_13;
            case 'R':  return Symbology.PDF417;
            case 'g':  return Symbology.MSI_PLESSEY;
            case 'y':  return Symbology.GS1;
            case 'w':  return Symbology.DATAMATRIX;
            case 'a':  return Symbology.CODABAR;
            // Both 'V' and 'q' give CODABLOCK, so this table cannot be turned back into one
            // character per symbology.
            case 'V':
            case 'q':  return Symbology.CODABLOCK;
            case 'l':  return Symbology.CODE49;
            case 't':  return Symbology.TELEPEN;
            case 'T':  return Symbology.TCIF_CODE39;
            case '}':  return Symbology.GS1EXPAND;
            case 'Q':  return Symbology.POSTAL_CH;
            case 'E':  return Symbology.UPC_E0;
            case 'f':  return Symbology.IATA2O5;
            case 'I':  return Symbology.UCC128;
            case '<':  return Symbology.CODE32;
            default:   return Symbology.UNKNOWN;
        }
    }

    /**
     * Maps each library constant to a Symbology. Several constants collapse to one result: UPCE
     * and UPCE0 both give UPC_E0, and GS1_DATABAR and GS1_OMNI both give GS1. Constants with no
     * counterpart give UNKNOWN. Because this is a switch on an enum, a null argument throws
     * NullPointerException.
     */
    public static Symbology fromLibraryFormat(BarcodeSymbology barcodeSymbology) {
        switch (barcodeSymbology) {
            case UPCE:
                return Symbology.UPC_E0;
            // Add-on variants give UNKNOWN, not their base symbology or UPCEAN_SUPP, so a scan
            // with an add-on loses its symbology here.
            case EAN13WADDON:
            case EAN8WADDON:
            case UPCAWADDON:
            case UPCEWADDON:
                return Symbology.UNKNOWN;
            case BOOKLANDEAN:
                return Symbology.BOOKLAND;
            case GS1128:
                return Symbology.UCC128;
            case CODABAR:
                return Symbology.CODABAR;
            case CODE11:
                return Symbology.CODE11;
            case CODE128:
                return Symbology.CODE128;
            case CODE16K:
                return Symbology.CODE16K;
            case CODE32:
                return Symbology.CODE32;
            case CODE35:
                return Symbology.UNKNOWN;
            case CODE39:
                return Symbology.CODE39;
            case CODE49:
                return Symbology.CODE49;
            case CODE93:
                return Symbology.CODE93;
            case CODABLOCK_F:
                return Symbology.CODABLOCK;
            case EAN8:
                return Symbology.EAN_8;
            case EAN13:
                return Symbology.EAN_13;
            case I2OF5:
                return Symbology.I2O5;
            case ITF14:
                return Symbology.UNKNOWN;
            case MATRIX2OF5:
                return Symbology.MATRIX2O5;
            case MSI:
                return Symbology.MSI_PLESSEY;
            case PLESSEY_CODE:
                return Symbology.PLESSEY;
            case POSICODE:
                return Symbology.POSICODE;
            case DATA_MATRIX:
                return Symbology.DATAMATRIX;
            case AZTEC_CODE:
                return Symbology.AZTEC;
            case AZTEC_RUNES:
                return Symbology.AZTEC_MESA;
            case MAXICODE:
                return Symbology.MAXICODE;
            case QR_CODE:
                return Symbology.QRCODE;
            case HANXIN:
                return Symbology.UNKNOWN;
            case MICROPDF417:
                return Symbology.MICROP417;
            case PDF417:
                return Symbology.PDF417;
            // NO_READ and UNDEFINED give UNKNOWN just like an unsupported symbology does, so
            // callers cannot tell a failed read from an unmapped one by the result alone.
            case NO_READ:
                return Symbology.UNKNOWN;
            case UNDEFINED:
                return Symbology.UNKNOWN;
            case VERICODE:
                return Symbology.UNKNOWN;
            case CHINA_POST:
                return Symbology.POSTAL_CH;
            case JAPANESE_POST:
                return Symbology.POSTAL_JP;
            case AUSTRALIAN_POST:
                return Symbology.POSTAL_AU;
            case CANADIAN_POST:
                return Symbology.POSTAL_CA;
            case KIX_POST:
                return Symbology.UNKNOWN;
            case KOREA_POST:
                return Symbology.POSTAL_KR;
            case BRITISH_POST:
                return Symbology.POSTAL_UK;
            case PLANET_CODE:
                return Symbology.USPS_PLANET;
            case POSTNET:
                return Symbology.USPS_POSTNET;
            case S2OF5IND:
                return Symbology.UNKNOWN;
            case S2OF5IATA:
                return Symbology.UNKNOWN;
            case TCL39:
                return Symbology.UNKNOWN;
            case TRIOPTIC:
                return Symbology.UNKNOWN;
            case GS1_DATABAR:
                return Symbology.GS1;
            case GS1_COMPOSIT:
                return Symbology.UNKNOWN;
            case GS1_EXPANDED:
                return Symbology.GS1EXPAND;
            case GS1_LIMITED:
                return Symbology.GS1LIMITED;
            case GS1_OMNI:
                return Symbology.GS1;
            case TELEPEN:
                return Symbology.TELEPEN;
            case UPCA:
                return Symbology.UPC_A;
            case UPCE0:
                return Symbology.UPC_E0;
            case UPCE1:
                return Symbology.UPC_E1;
            case OCR_MICR_E13B:
                return Symbology.UNKNOWN;
            case OCR_OFF:
                return Symbology.UNKNOWN;
            case OCR_SEMI_FONT:
                return Symbology.UNKNOWN;
            case OCR_US_CURRENCY:
                return Symbology.UNKNOWN;
            case OCR_A:
                return Symbology.UNKNOWN;
            case OCR_B:
                return Symbology.UNKNOWN;
            // Catches any library constant not named above, so the method always returns a value
            // for a non-null argument.
            default:
                return Symbology.UNKNOWN;
        }
    }

    /**
     * Each constant carries an explicit id that is separate from ordinal(). Ids 16 and 55 are
     * skipped, so from BOOKLAND onward the ordinal is one below the id up to TELEPEN, for example
     * BOOKLAND has ordinal 16 and id 17. Code that stores or compares symbologies by number must
     * use getId(), not ordinal().
     */
    public enum Symbology {
        UPC_E0(0, "up0", "UPC-E0"),
        UPC_E1(1, "up1", "UPC-E1"),
        UPC_A(2, "upc", "UPC-A"),
        MSI_PLESSEY( 3, "msi", "MSI/Plessey"),
        EAN_8(4, "ea8", "EAN-8"),
        EAN_13(5, "ean", "EAN-13"),
        CODABAR(6, "cb ", "CodaBar"),
        CODE39(7, "39 ", "Code 3 of 9 (Code 39)"),
        D2O5(8, "d25", "Discrete 2 of 5"),
        I2O5(9, "i25", "Interleaved 2 of 5"),
        CODE11(10, "11", "Code 11"),
        CODE93(11, "93", "Code 93"),
        CODE128(12, "128", "Code 128"),
        PDF417(13, "417", "PDF-417"),
        IATA2O5(14, "25I","Interleaved 2 of 5, IATA specification"),
        UCC128(15, "u28", "UCC 128"),

        BOOKLAND(17, "bup", "\"BookLand\" UPC (EAN-8 variant)"),
        TRIOPTIC(18, "t39", "Tri-Optic Code 39"),
        RFID(19, "rfi", "RFID"),
        MAGSTRIPE(20, "msr", "Magnetic Stripe Reader"),
        UPCEAN_SUPP(21, "sup", "UPC/EAN Supplements"),
        CODE32(22, "32 ", "Code 32"),
        ISBT128( 23, "isb", "ISBT 128"),
        COUPON( 24, "cpn", "Coupon Code"),
        MICROP417(25, "mip", "Micro PDF-417"),
        MACROP417(26, "map", "Macro PDF-417"),
        MAXICODE(27, "mxc", "MaxiCode"),
        DATAMATRIX(28, "dmx", "Data Matrix"),
        QRCODE(29, "qrc", "QR-Code"),
        MACROMICROP417( 30, "aip", "Macro Micro PDF-417"),
        GS1(31, "r14", "GS1 DataBar (formerly RSS-14)"),
        GS1LIMITED(32, "rli", "GS1 DataBar Limited (formerly RSS-14 Limited)"),
        GS1EXPAND(33, "rex", "GS1 DataBar Expanded (formerly RSS-14 Expanded)"),
        WEBCODE(34, "wc ",  "WebCode"),
        CUECAT(35, "cc ", "Cue Cat"),
        COMP_ABC(36, "cmp", "Composite AB/C"),
        TCIF_CODE39(37, "tlc", "TCIF Linked Code 39"),
        USPS_POSTNET(38, "pn ", "USPS POSTNET"),
        USPS_PLANET(39, "plt", "USPS Planet"),
        POSTAL_UK( 40, "ukp", "UK Postal"),
        POSTAL_JP(41, "jpp", "Japan Postal"),
        POSTAL_AU(42, "aup", "Australia Postal"),
        POSTAL_NL( 43, "dup", "Dutch Postal"),
        POSTAL_CA(44, "cap", "Canada Postal"),
        AZTEC(45, "az ", "Aztec"),
        AZTEC_MESA(46, "azm", "Aztec Mesa"),
        CODE49(47, "49 ", "Code 49"),
        OPT_CHAR_RECOG(48, "ocr", "Optical Character Recognition"),
        CODABLOCK(49, "cbk", "Codablock"),
        MATRIX2O5(50, "m25", "Matrix 2 of 5"),
        PLESSEY(51, "ply", "Plessey"),
        POSTAL_CH( 52, "chp", "China Postal"),
        POSTAL_KR(53, "krp", "Korea Postal"),

        TELEPEN(54, "tpn", "Telepen"),

        CODE16K( 56, "16k", "Code 16K"),
        POSICODE( 57, "psi", "PosiCode"),
        USPS_INTMAIL( 58, "us4", "USPS Intelligent Mail (aka OneCode)"),


        /**
         * The mappers above return UNKNOWN when they find no match. NULL is the symbology
         * DecodeResult holds before setSymbology is called. These sentinel ids start at 100_000,
         * well above the real ids.
         */
        UNKNOWN(100_000, "unk", "Unsupported Symbology"),

        NULL(100_001, "nul", "NULL SYMBOLOGY"),
        INVALID(100_002, "???", "INVALID SYMBOLOGY");


        private final int id;
        /**
         * Some short codes are padded with a trailing space to three characters, such as "cb " and
         * "39 ", while others such as "11" are not.
         */
        private final String shortCode;
        private final String description;

        Symbology(int id, String shortCode, String description) {
            this.id = id;
            this.description = description;
            this.shortCode = shortCode;
        }

        public int getId() {
            return id;
        }

        /**
         * This description is what DecodeResult.toString prints as the symbology name.
         */
        public String getDescription() {
            return description;
        }

        /**
         * Trims the padding, so CODABAR returns "cb" and CODE39 returns "39". Callers get two or
         * three characters and never a trailing space.
         */
        public String getShortCode() {
            return shortCode.trim();
        }

    }

    /**
     * Each kind of scanner input is paired with a readable label that is set once in the
     * constructor.
     */
    public enum ScannerKind {
        UNDEFINED("undefined"),
        SE955("Motorola SE-955"),
        GenericAIM("Text with AIM Code"),
        GenericHonywell("Text with Honeywell Symbol Code");

        private final String label;

        ScannerKind(String label) {
            this.label = label;
        }
    }


}
