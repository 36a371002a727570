/*
 * Drives the LXE 8650 ring scanner through the Motorola SE95x parsing, changing only its reported
 * identity.
 */
package app.scanner.driver;

import bluetooth2.BarcodeType;
import bluetooth2.BluetoothDeviceInstance;

public class Lxe8650Driver extends MotorolaSe95xDriver
{
    public Lxe8650Driver()
    {
        this(null, null);
    }

    public Lxe8650Driver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }
    
    @Override
    public void configure()
    {
        // Parent setup runs first so its decoder and code type stay set.
        super.configure();
        super.setModel("8650 Bluetooth Ring Scanner");
        super.setManufacturer("LXE");
        super.setId("lxe8650");
        super.setDeviceType(BarcodeType.UPC);
    }
}
