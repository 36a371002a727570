package app.scanner.driver;

import barcode2.AimIdDecoder;
import bluetooth2.BarcodeType;
import bluetooth2.BluetoothDeviceInstance;

/**
 * Driver for the SOCKET CHS 7Xi scanner.
 */
public class SocketChs7XiDriver extends MotorolaSe95xDriver
{
    public SocketChs7XiDriver()
    {
        this(null, null);
    }

    public SocketChs7XiDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }
    
    @Override
    public void configure()
    {
        super.setManufacturer("SOCKET");
        super.setModel("CHS 7Xi");
        super.setId("socketchs7Xi");
        super.setDeviceType(BarcodeType.UPC);
        // cleanData below appends a "]xy" identifier to the data handed to this decoder.
        super.setParser(new AimIdDecoder());
    }

    /**
     * The barcode data follows a 0x06 or 0x05 marker and ends at a carriage return; the two characters
     * after the CR and the following one are taken as the AIM identifier, which is appended as "]xy".
     * 
     * @param dirty A String coming from the scanner
     * @return The real barcode, clean and pure, or null if the data ends too early.
     */
    @Override
    protected String cleanData(String dirty)
    {
        int i = 0; // Loop variable
        String cleanCode = "";
        
        // Locate the 0x06 / 0x05 marker that precedes the barcode data.
        while ((i < dirty.length()) && (dirty.charAt(i) != 0x06) && (dirty.charAt(i) != 0x05)) {
            i++;
        }
        // Without a 0x06 or 0x05 marker the result is null, which handleData reports as a cleaning
        // failure.
        if (i >= dirty.length()) {
            return null;
        }
        
        // Step over the marker.
        i++;
        if (i >= dirty.length()) {
            return null;
        }
        
        // Collect everything up to the carriage return.
        while (dirty.charAt(i) != 0x0D) {
            cleanCode += dirty.charAt(i);
            i++;
            // Data with no carriage return after the marker gives null.
            if (i >= dirty.length()) {
                return null;
            }
        }
        
        // Now we can append the AIM identifier to it.
        i+=2;
        // Data that ends before the two AIM identifier characters gives null.
        if (i + 1 >= dirty.length()) {
            return null;
        }

        // Build this code
        String aimIdent = "]" + (""+dirty.charAt(i));
        aimIdent += (""+dirty.charAt(i+1));
        
        // Now, append the AIM identifier to the clean data.
        cleanCode += aimIdent;

        // Now return that cleaned data. 
        return cleanCode;
    }
}
