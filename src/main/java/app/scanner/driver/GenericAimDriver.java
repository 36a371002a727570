package app.scanner.driver;

import android.os.Bundle;
import android.util.Log;

import barcode.SymbologyMapper;
import barcode.SymbologyMapper.ScannerKind;
import bluetooth2.BarcodeType;
import bluetooth2.BluetoothController;
import bluetooth2.BluetoothDeviceInstance;

/**
 * This driver was developed to handle SPP readers with no native "scan trigger" by which to obtain data.
 * 
 * Pattern for codes/data is as follows:
 * 
 * <esc> <AIM ident> <AIM modifier> <barcode data>
 * 
 * ...with barcode data $ASSUMED to be ASCII or ISO8859-1 or something, but could be binary I suppose.
 *    Essentially, this driver can't handle those.
 */
public class GenericAimDriver extends ScannerDriver
{
    public GenericAimDriver()
    {
        this(null, null);
    }

    public GenericAimDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }

    @Override
    public void configure()
    {
        super.setManufacturer("Generic");
        super.setModel("Text with AIM Code");
        super.setId("generic_aim");
        super.setCodeType(ScannerKind.GenericAIM);
        super.setDeviceType(BarcodeType.UPC);
    }

    @Override
    public void handleData(String data)
    {
        String aimCode = "";
        String aimModifier = "";
        String bcData = "";
        
        // If we are paused, we do nothing with the scan.
        if (BluetoothController.getInstance().isPaused()) {
            // Scans that arrive while paused are dropped without notice.
            return;
        }
        
        // Check for validity of the scan.  Default we trim it.
        data = data.trim();
        // Input that is only whitespace is discarded.
        if (data.isEmpty()) {
            return;
        }
        
        // Begin with ]?  No?  Not a valid encoding.
        if (']' != data.charAt(0)) {
            Log.d("NECS-BT", "[DriverGenericAIM] Scan data does not being with AIM escape code.");
            return;
        }
        
        // Now, let's parse out the data according to the rules set up way up there ^
        aimCode     = ""+data.charAt(1);
        aimModifier = ""+data.charAt(2);
        bcData      = data.substring(3);
        Log.d("NECS-BT", "[DriverGenericAIM] AIM Code="     + aimCode);
        Log.d("NECS-BT", "[DriverGenericAIM] AIM Modifier=" + aimModifier);
        Log.d("NECS-BT", "[DriverGenericAIM] bcData="       + bcData);
        Log.d("NECS-BT", "[DriverGenericAIM] Symbology="    + SymbologyMapper.fromAimCode(
                aimCode.charAt(0),
                aimModifier.charAt(0),
                bcData).toString());
        
        // now let's pull that into the scan bundle we return
        Bundle dataBundle = new Bundle();
        // codeId and symbology come from the same lookup on code, modifier and data.
        dataBundle.putInt("codeId", SymbologyMapper.fromAimCode(aimCode.charAt(0), aimModifier.charAt(0), bcData).getId());
       	dataBundle.putString("symbology", SymbologyMapper.fromAimCode(aimCode.charAt(0), aimModifier.charAt(0), bcData).getShortCode());
       	dataBundle.putString("data", bcData);
        dataBundle.putString("deviceAddr", address);
        // This broadcasts directly rather than through sendResult, with the same bundle keys as
        // the other drivers.
        BluetoothController.getInstance().broadcastScanEvent(dataBundle);
        
    }
}
