package app.scanner.driver;

import bluetooth2.BarcodeType;
import bluetooth2.BluetoothDeviceInstance;
import barcode2.SymbologyIdDecoder;

/**
 * The only difference between the 7Xi and 7X series scanners is the MFG name (SOCKET vs Motorola),
 * and product names (products don't end in Xi, but otherwise, same model numbers).  As a result
 * we extend from the MotorolaSe95xDriver and override its configuration.
 */
public class SocketChs7xDriver extends MotorolaSe95xDriver
{
    public SocketChs7xDriver()
    {
        this(null, null);
    }

    public SocketChs7xDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }

    /**
     * Does not call super.configure(), so the code type stays at the base default UNDEFINED
     * instead of SE955 and the parser is set here directly.
     */
    @Override
    public void configure(){
        super.setManufacturer("SOCKET");
        super.setModel("CHS 7C/7P/7Pi/D730");
        super.setId("socketchs7x");
        super.setDeviceType(BarcodeType.UPC);
        super.setParser(new SymbologyIdDecoder());
    }
}
