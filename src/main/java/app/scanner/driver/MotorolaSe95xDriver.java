package app.scanner.driver;

import android.os.Bundle;
import android.util.Log;

import barcode.Code39Utils;
import barcode.DecodeResult;
import barcode.SymbologyMapper.ScannerKind;
import barcode.SymbologyMapper.Symbology;
import barcode2.SymbologyIdDecoder;
import bluetooth2.BarcodeType;
import bluetooth2.BluetoothDeviceInstance;

/**
 * Does work for any Motorola SE95x scanners.  Other scanners it works for include:
 * 
 *  * Socket Mobile CHS7X scanners (nee Motorola scanners)
 */
public class MotorolaSe95xDriver extends ScannerDriver
{
    public MotorolaSe95xDriver()
    {
        this(null, null);
    }

    public MotorolaSe95xDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }
    
    @Override
    public void configure()
    {
        super.setManufacturer("Motorola");
        super.setModel("Generic SE95x");
        super.setId("motorola_se95x");          // No ID for SE955s.
        super.setCodeType(ScannerKind.SE955);
        super.setDeviceType(BarcodeType.UPC);
        // handleData needs a parser. Subclasses that override configure without calling super must
        // set their own.
        super.setParser(new SymbologyIdDecoder());
    }

    /**
     * Cleans and parses the data so that it can be passed over to the parent as a result.
     * 
     * @param incomingData
     */
    @Override
    public void handleData(String incomingData)
    {
        DecodeResult decodingResult;
        Bundle dataBundle = new Bundle();
        // cleanData returns null only for empty input; text with no letter gives "" and is still
        // decoded.
        String cleanCode = this.cleanData(incomingData);
        if (null == cleanCode) {
            Log.e("NECS-BT", "[DriverMotorolaSE95X] Incoming data from scanner could not be cleaned properly.");
            return;
        }

        // Send the scan result over to the parser; it's going to look the result up in a table somewhere.
        decodingResult = this.getParser().decode(cleanCode);

       	// Code 39 text is normalized after decoding and before it goes into the bundle.
       	if (Symbology.CODE39 == decodingResult.getSymbology()) {
       		decodingResult.setDecodedText(Code39Utils.normalize(decodingResult.getDecodedText()));
       	}
       	
       	dataBundle.putInt("codeId", decodingResult.getSymbology().getId());
       	dataBundle.putString("symbology", decodingResult.getSymbology().getShortCode());
       	dataBundle.putString("data", decodingResult.getDecodedText());
        dataBundle.putString("deviceAddr", address);
        
        // Send that sucker up the pipeline!
        this.sendResult(cleanCode, dataBundle);
    }

    /**
     * The cleaner; returns the barcode, undoctored, from the jumbled mess sent from the scanner.
     * 
     * Everything up to and including the first character in the range A-Z is skipped; after that,
     * printable characters (and the group separator) are collected until other garbage shows up.
     * 
     * @param dirty A String coming from the scanner
     * 
     * @return The real barcode, clean and pure.
     */
    protected String cleanData(String dirty)
    {
        int startChar  = 0;
        int i          = 0;                 // Loop variable
        byte[] raw;
        String cleanCode = "";
        
        // Empty input gives null, which handleData reports as a cleaning failure.
        if (dirty.length() <= 0) {
            Log.w("NECS-BT", "String to clean was of 0 length; unusual");
            return null;
        }
        
        // Find the first character in the A-Z range:
        while (((Character.toUpperCase(dirty.charAt(i))) < 'A') || ((Character.toUpperCase(dirty.charAt(i))) > 'Z')) {
            i++;
            // Figure out if we've hit the end.
            if (i >= dirty.length()) {
                break;
            }
        }
        // The first letter, matched case-insensitively, is a header that is skipped; data starts
        // after it.
        startChar = i;
        
        // A string with no letter returns "" rather than null.
        if (startChar >= dirty.length()) {
            Log.w("NECS-BT", "Entire string was garbage? Unusual.");
            return cleanCode;
        }
        
        // We want the data after that character, so bump it.
        startChar++;
        
        // Take the rest of the string as raw bytes, and keep collecting until we find garbage.
        raw = dirty.substring(startChar).getBytes();
        // Collection stops at the first byte outside 0x20-0x7E other than 29 (group separator);
        // bytes above 0x7F are negative in Java and stop it too. "XAB12\r" yields "AB12".
        for (i = 0 ; (i < raw.length) && (((raw[i] >= 0x20) && (raw[i] < 0x7F)) || (raw[i] == 29)) ; i++) {
            cleanCode += (char) raw[i];
            
        }
        
        // Now return that cleaned data.
        return cleanCode;
    }
}
