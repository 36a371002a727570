package barcode2;

import barcode.DecodeResult;
import barcode.SymbologyMapper;
import barcode.SymbologyMapper.Symbology;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decoder for barcode data that ends with an AIM ID.
 * 
 * The AIM ID follows the data as three characters:<br>
 * ]XY<br>
 * <br>
 * 
 * These 3 characters are:<br>
 * 
 * ] = flag character<br>
 * X = modifier, selects the symbology<br>
 * Y = replacement, refines the symbology for some modifiers<br>
 */
public class AimIdDecoder extends Decoder
{
    
    /**
     * Resolves an EAN/UPC code of 13 characters.
     * 
     * If the first character is 0 the code is UPC-A, else it is EAN-13.
     * 
     * @param result the result holding the decoded text
     * @return the resolved symbology
     * @throws Exception if the decoded text is not 13 characters long
     */
    private SymbologyMapper.Symbology decodeEanUpc(DecodeResult result) throws Exception
    {
        String data = result.getDecodedText();
        Symbology symbology = Symbology.EAN_13;
        
        if (data.length() != 13)
        {
            throw new Exception("EAN/UPC data <> 13 chars");
        }
        
        // number system, manufacturer, product and check digit
        String ns = data.substring(0, 2);
        if (ns.charAt(0) == '0')
        {
            symbology = Symbology.UPC_A;
        
            String manf = data.substring(2, 7);
            String prod = data.substring(7, 12);
            String check = data.substring(12);
        
            System.out.println("\t\t\tNS:'" + ns + "' MANF:'" + manf + "' PROD:'" + prod + "'CHECK: '" + check + "'");
        }
        
        return symbology;
    }

    
    /**
     * Look through all symbologies, based on the modifier char.<br>
     * 
     * @param result the result to set the symbology on
     * @throws Exception if an EAN/UPC code has the wrong length
     */
    private void resolveSymbology(DecodeResult result) throws Exception
    {
        Symbology symbology = Symbology.UNKNOWN;
        
        Character modifier = result.getModifier();
        Character replacement = result.getReplacement();
        
        switch (modifier)
        {
            case 'A':
                symbology = Symbology.CODE39;
                break;
            case 'C':
                if (replacement == '1')
                {
                    symbology = Symbology.UCC128;
                }
                else
                {
                    symbology = Symbology.CODE128;
                }
                break;
            case 'E':
                if (replacement == '4')
                {
                    symbology = Symbology.EAN_8;
                }
                else
                {
                    symbology = decodeEanUpc(result);
                    
                }
                break;
            case 'F':
                symbology = Symbology.CODABAR;
                break;
            case 'G':
                symbology = Symbology.CODE93;
                break;
            case 'H':
                symbology = Symbology.CODE11;
                break;
            case 'I':
                symbology = Symbology.I2O5;
                break;
            case 'M':
                symbology = Symbology.MSI_PLESSEY;
                break;
            case 'S':
                symbology = Symbology.D2O5;
                break;
            case 'X':
                if (result.getDecodedText().charAt(0) == 'a')
                {
                    symbology = Symbology.CODABAR;
                }
                else
                {
                    symbology = Symbology.EAN_13;
                }
                
                break;
            case 'e': // GS1
                symbology = Symbology.GS1;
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
        DecodeResult result = new DecodeResult();
        result.setRawData(rawData);
        
        Pattern aimIdPattern = Pattern.compile("(.*)\\](\\w)(\\w)"); // data followed by the AIM ID
        Matcher m = aimIdPattern.matcher(rawData.trim());
        
        if (m.matches())
        {
            result.setDecodedText(m.group(1));
            result.setModifier(m.group(2).charAt(0));
            result.setReplacement(m.group(3).charAt(0));
            
            try
            {
                resolveSymbology(result);
            }
            catch (Exception e)
            {
                result.setSymbology(Symbology.INVALID);
                System.out.println(e.getMessage());
            }
        }
        else
        {
            result.setSymbology(Symbology.UNKNOWN);
        }
        
        return result;
    }
}
