/*
 * Reads barcode data whose first word character names its symbology, after one leading digit is
 * dropped, and fills a DecodeResult with it. decode splits the trimmed input into a modifier and
 * the decoded text, then resolveSymbology maps the modifier to a symbology and hands modifier 'A'
 * to symbologyFromLength, where the length of the data chooses among the EAN/UPC kinds. Empty
 * input gives INVALID, and input the pattern cannot match gives UNKNOWN. Any runtime exception
 * while resolving is logged and also gives INVALID.
 */
package barcode2;

import android.util.Log;

import barcode.DecodeResult;
import barcode.SymbologyMapper.Symbology;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decoder for barcode data that starts with a one-character symbology
 * identifier, which is read as the modifier.
 */
public final class SymbologyIdDecoder extends Decoder
{
    /**
     * Gets the barcode's symbology type, based on length of decoded data:
     * 
     * @param result the result holding the decoded text
     * @return The resolved Symbology from the decoded data value.
     */
    private Symbology symbologyFromLength(DecodeResult result)
    {
        String data = result.getDecodedText();
        // Any length other than 12, 13, 9 or 8 falls through and keeps INVALID.
        Symbology symbology = Symbology.INVALID;
        
        if (data.length() == 12)
        {
            symbology = Symbology.UPC_A;
        }
        else if (data.length() == 13)
        {
            symbology = Symbology.EAN_13;
        }
        else if (data.length() == 9)
        {
            // For 9 characters the second character chooses the UPC-E kind; e.g. data "012345678"
            // has '1' at index 1, so it gives UPC_E1, and any second character other than '0' or
            // '1' leaves INVALID.
            if (data.charAt(1) == '0')
            {
                symbology = Symbology.UPC_E0;
            }
            
            if (data.charAt(1) == '1')
            {
                symbology = Symbology.UPC_E1;
            }
        }
        else if (data.length() == 8)
        {
            symbology = Symbology.EAN_8;
        }
        
        return symbology;
    }

    /**
     * Look through all symbologies, based on the modifier char.
     * 
     * @param result the result to set the symbology on
     */
    private void resolveSymbology(DecodeResult result)
    {
        Symbology symbology = Symbology.UNKNOWN;

        Character modifier = result.getModifier();

        switch (modifier)
        {
            case 'A':
                // Modifier 'A' covers several EAN/UPC forms that only the data length tells apart;
                // e.g. 13 characters give EAN_13.
                symbology = symbologyFromLength(result);
                break;
            case 'B':
                symbology = Symbology.CODE39;
                break;
            case 'C':
                symbology = Symbology.CODABAR;
                break;
            case 'D':
                symbology = Symbology.CODE128;
                break;
            case 'E':
                symbology = Symbology.CODE93;
                break;
            case 'F':
                symbology = Symbology.I2O5;
                break;
            case 'G':
                symbology = Symbology.D2O5;
                break;
            case 'H':
                symbology = Symbology.CODE11;
                break;
            case 'J':
                symbology = Symbology.MSI_PLESSEY;
                break;
            case 'K':
                symbology = Symbology.UCC128;
                break;
            case 'L':
                symbology = Symbology.BOOKLAND;
                break;
            case 'M':
                symbology = Symbology.TRIOPTIC;
                break;
            case 'N':
                symbology = Symbology.COUPON;
                break;
            case 'R':
                symbology = Symbology.GS1;
                break;
            // Any other modifier keeps UNKNOWN, including a second digit left in front after the
            // first one was dropped.
            default:
                break;
        }

        result.setSymbology(symbology);
    } // end of resolveSymbology()


    /**
     * {@inheritDoc}
     */
    @Override
    public DecodeResult decode(String rawData)
    {
        // Empty input returns early, with the raw and decoded text both set to that same empty
        // input.
        if (rawData.length() <= 0)
        {
            Log.w("ACME-BT", "String to decode was length 0. Unusual.");
            DecodeResult result = new DecodeResult();
            result.setSymbology(Symbology.INVALID);
            result.setDecodedText(rawData);
            result.setRawData(rawData);
            return result;
        }

        // Drop a leading digit.
        if (Character.isDigit(rawData.charAt(0)))
        {
            // Only one digit is removed, and the check runs before trimming, so leading whitespace
            // keeps a following digit in place; the raw data stored below is the shortened string.
            rawData = rawData.substring(1);
        }

        DecodeResult result = new DecodeResult();
        result.setRawData(rawData);
        // \w takes the first letter, digit or underscore as the modifier, and '.' does not cross
        // line terminators; e.g. "5D12345" loses the '5', then gives modifier 'D', data "12345"
        // and CODE128.
        Pattern symbologyIdPattern = Pattern.compile("(\\w)(.*)"); // identifier followed by the data
        Matcher m = symbologyIdPattern.matcher(rawData.trim());

        if (m.matches())
        {
            result.setModifier(m.group(1).charAt(0));
            result.setDecodedText(m.group(2));
            try
            {
                resolveSymbology(result);
            }
            catch (Exception e)
            {
                // resolveSymbology declares no checked exception, so only runtime failures land
                // here, and they mark the result INVALID.
                result.setSymbology(Symbology.INVALID);
                Log.e("ACME-BT", "Error decoding symbology: " + e.toString());
            }
        }
        else
        {
            // Reached when nothing but whitespace remains after the digit is dropped, when the
            // trimmed text starts with a non-word character, or when it contains an inner line
            // break.
            result.setSymbology(Symbology.UNKNOWN);
        }
        return result;
    }
}
