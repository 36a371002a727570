package app.scanner.driver;

import android.os.Bundle;
import android.util.Log;

import barcode.SymbologyMapper;
import barcode.SymbologyMapper.ScannerKind;
import bluetooth2.BarcodeType;
import bluetooth2.BluetoothController;
import bluetooth2.BluetoothDeviceInstance;

/**
 * This driver handles scan data carrying a Honeywell symbol code.
 * 
 * Pattern for codes/data is as follows:
 * 
 * <symbol code> <barcode data>
 * 
 * ...with barcode data $ASSUMED to be ASCII or ISO8859-1 or something, but could be binary I suppose.
 *    Essentially, this driver can't handle those.
 */
public class GenericHoneywellDriver extends ScannerDriver
{
    public GenericHoneywellDriver()
    {
        this(null, null);
    }

    public GenericHoneywellDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }

    @Override
    public void configure()
    {
        super.setManufacturer("Generic");
        super.setModel("Text with Honeywell Symbol Code");
        super.setId("generic_honeywell");
        super.setCodeType(ScannerKind.GenericHonywell);
        super.setDeviceType(BarcodeType.UPC);
    }

    @Override
    public void handleData(String data)
    {
        char   code = ' ';
        String bcData = "";
        
        // This is logged before the pause check, so paused scans still appear in the log.
        Log.d("NECS-BT", "[DriverGenericHoneywell] Received scan data: " + data);
        
        // If we are paused, we do nothing with the scan.
        if (BluetoothController.getInstance().isPaused()) {
            return;
        }
        
        // Check for validity of the scan.  Default we trim it.
        data = data.trim();
        // Input that is only whitespace is discarded.
        if (data.isEmpty()) {
            return;
        }
        
        // Now, let's parse out the code and the barcode data
        code     = data.charAt(0);
        bcData   = data.substring(1);
        Log.d("NECS-BT", "[DriverGenericHoneywell] Code="    + code);
        Log.d("NECS-BT", "[DriverGenericHoneywell] bcData="  + bcData);
        Log.d("NECS-BT", "[DriverGenericHoneywell] Symbology="        + SymbologyMapper.fromSymbolChar(code).toString());
           
       	Bundle dataBundle = new Bundle();
       	
       	dataBundle.putInt("codeId", SymbologyMapper.fromSymbolChar(code).getId());
       	dataBundle.putString("symbology", SymbologyMapper.fromSymbolChar(code).getShortCode());
       	dataBundle.putString("data", bcData);
        dataBundle.putString("deviceAddr", address);
        // This broadcasts directly rather than through sendResult.
        BluetoothController.getInstance().broadcastScanEvent(dataBundle);
        
    }
}
