/*
 * Checks SymbologyMapper's two lookup tables and the two decoders built on them. One table is
 * keyed by AIM identifier letter plus modifier, the other by a single symbol character.
 * AimIdDecoder reads an identifier such as ]E0 at the end of the input, and SymbologyIdDecoder
 * reads one at the start. assertDecoded compares both the symbology and the remaining text, and
 * labels each failure with the raw input.
 */
package barcode2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import barcode.DecodeResult;
import barcode.SymbologyMapper;
import barcode.SymbologyMapper.Symbology;

@RunWith(RobolectricTestRunner.class)
public class DecodersTest {

    @Test
    public void aimCodesMapByLetterAndModifier() {
        assertEquals(Symbology.EAN_8, SymbologyMapper.fromAimCode('E', '4', ""));
        // The modifier picks the variant within a letter: E with 0 is UPC-A and E with 4 is EAN-8.
        // An unlisted modifier or letter gives UNKNOWN.
        assertEquals(Symbology.UPC_A, SymbologyMapper.fromAimCode('E', '0', ""));
        assertEquals(Symbology.AZTEC, SymbologyMapper.fromAimCode('Z', '0', ""));
        assertEquals(Symbology.AZTEC_MESA, SymbologyMapper.fromAimCode('Z', '1', ""));
        assertEquals(Symbology.UNKNOWN, SymbologyMapper.fromAimCode('Z', '7', ""));
        assertEquals(Symbology.UCC128, SymbologyMapper.fromAimCode('C', '1', ""));
        assertEquals(Symbology.CODE128, SymbologyMapper.fromAimCode('C', '5', ""));
        assertEquals(Symbology.UNKNOWN, SymbologyMapper.fromAimCode('x', '0', ""));
    }

    @Test
    public void symbolCharactersHaveTheirOwnTable() {
        assertEquals(Symbology.EAN_13, SymbologyMapper.fromSymbolChar('d'));
        assertEquals(Symbology.POSTAL_CH, SymbologyMapper.fromSymbolChar('Q'));
        assertEquals(Symbology.CODABLOCK, SymbologyMapper.fromSymbolChar('V'));
        assertEquals(Symbology.CODABLOCK, SymbologyMapper.fromSymbolChar('q'));
        assertEquals(Symbology.UNKNOWN, SymbologyMapper.fromSymbolChar(']'));
        assertEquals("39", Symbology.CODE39.getShortCode());
    }

    @Test
    public void aimIdDecoderReadsTheTrailingIdentifier() {
        // ]E0 alone does not settle the symbology. A 13-digit body with a leading 0 comes out as
        // UPC-A, 4006381333931 as EAN-13, and a 5-digit body as INVALID.
        assertDecoded(new AimIdDecoder(), "0012345678905]E0", Symbology.UPC_A, "0012345678905");
        assertDecoded(new AimIdDecoder(), "4006381333931]E0", Symbology.EAN_13, "4006381333931");
        assertDecoded(new AimIdDecoder(), "12345]E0", Symbology.INVALID, "12345");
        assertDecoded(new AimIdDecoder(), "96385074]E4", Symbology.EAN_8, "96385074");
        assertDecoded(new AimIdDecoder(), "ABC]C1", Symbology.UCC128, "ABC");
        assertDecoded(new AimIdDecoder(), "a1234a]X0", Symbology.CODABAR, "a1234a");
        // Input without an identifier yields UNKNOWN and empty text, not the input itself.
        assertDecoded(new AimIdDecoder(), "ABC", Symbology.UNKNOWN, "");
    }

    @Test
    public void symbologyIdDecoderReadsTheLeadingIdentifierAndUpcEanLengths() {
        // The leading A covers the UPC/EAN family, and the body picks the member: 12 digits give
        // UPC-A and 13 give EAN-13. Nine-digit bodies split into UPC-E0 and UPC-E1 by their
        // digits, 8 digits give EAN-8, and 10 give INVALID.
        assertDecoded(new SymbologyIdDecoder(), "A012345678905", Symbology.UPC_A, "012345678905");
        assertDecoded(new SymbologyIdDecoder(), "A4006381333931", Symbology.EAN_13, "4006381333931");
        assertDecoded(new SymbologyIdDecoder(), "A001234567", Symbology.UPC_E0, "001234567");
        assertDecoded(new SymbologyIdDecoder(), "A012345678", Symbology.UPC_E1, "012345678");
        assertDecoded(new SymbologyIdDecoder(), "A96385074", Symbology.EAN_8, "96385074");
        assertDecoded(new SymbologyIdDecoder(), "A1234567890", Symbology.INVALID, "1234567890");
        // Identifiers may be longer than one character: 3D takes two and leaves ABC. An unmatched
        // Z still strips one character, and empty input is INVALID.
        assertDecoded(new SymbologyIdDecoder(), "3DABC", Symbology.CODE128, "ABC");
        assertDecoded(new SymbologyIdDecoder(), "ZABC", Symbology.UNKNOWN, "ABC");
        assertDecoded(new SymbologyIdDecoder(), "", Symbology.INVALID, "");
    }

    private static void assertDecoded(Decoder decoder, String raw, Symbology symbology, String text) {
        DecodeResult result = decoder.decode(raw);
        assertEquals(raw, symbology, result.getSymbology());
        assertEquals(raw, text, result.getDecodedText());
    }
}
