package app.scanner.driver;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import barcode.SymbologyMapper;
import barcode.SymbologyMapper.ScannerKind;
import bluetooth2.BarcodeType;
import bluetooth2.BluetoothController;
import bluetooth2.BluetoothDeviceInstance;
import bluetooth2.ConnectCallback;
import bluetooth3.KdcReader;
import bluetooth3.ReplyListener;
import bluetooth3.ScanResult;

/**
 * Scans arrive through the ReplyListener method onMessage rather than handleData. The base class's
 * serial connection and disconnect receiver are not used, and those hooks are emptied below.
 */
public class KoamtacDriver extends ScannerDriver implements ReplyListener
{

    protected KdcReader scanner = null;

    public KoamtacDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }

    @Override
    public void configure()
    {
        super.setManufacturer("Koamtac");
        super.setModel("Koamtac");
        // The id is the literal text "null", not a null reference.
        super.setId("null");
        super.setCodeType(ScannerKind.UNDEFINED);
        super.setDeviceType(BarcodeType.UPC);
    }

    @Override
    public void connect(ConnectCallback callback)
    {
        this.setStatus(ConnectionStatus.RECONNECTING);
        if (this.address.equals("")) {
            throw new RuntimeException("[DriverKoamtac] Blank BT address provided to driver " + this.getModel());
        }
        
        try {
            // If we have initialized a scanner already, disconnect it.
            if (this.scanner != null) {
                // The previous reader is closed, then the calling thread blocks for 3000 ms before
                // the new one is created.
                this.scanner.disconnect();
                SystemClock.sleep(3000);
            }
          
            Log.d("NECS-BT", "[DriverKoamtac] Initializing Koamtac scanner for address " + this.address);

            // Pull the device by address
            for (BluetoothDevice bd : KdcReader.getBondedKdcDevices()) {
                if (bd.getAddress().equals(this.address)) {
                    Log.d("NECS-BT", "[DriverKoamtac] Found: " + bd.getName());

                    // Initialize it!
                    this.scanner = new KdcReader(bd, null, this, null, null, null, null, false);
                }
            }
            if (this.scanner == null) {
                throw new RuntimeException("[DriverKoamtac] No bonded Koamtac scanner has address " + this.address);
            }
            
        } catch (Exception e) {
            this.setStatus(ConnectionStatus.CONNECTION_FAILURE);
            callback.onError(e);
            return;
        }
     
        callback.onSuccess();
        // Status comes from the reader's own connection state, set after onSuccess has run.
        this.setStatus(this.scanner.isConnected() ? ConnectionStatus.CONNECTED
                                                          : ConnectionStatus.DISCONNECTED);
    }

    /**
     * This is the method that fires when there is scan data from the Koamtac reader. More
     * kinds of information are contained in the scanResult, but for our purposes we consider it no
     * more helpful than the other String versions.
     */
    @Override
    public void onMessage(ScanResult data)
    {
        // If we are paused, we do nothing with the scan.
        if (BluetoothController.getInstance().isPaused()) {
            return;
        }
        
        Log.e("[NECS]", SymbologyMapper.fromLibraryFormat(data.getBarcodeSymbology()).toString());
        Log.e("[NECS]", data.getData());
        
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("codeId", SymbologyMapper.fromLibraryFormat(data.getBarcodeSymbology()).getId());
       	dataBundle.putString("symbology", SymbologyMapper.fromLibraryFormat(data.getBarcodeSymbology()).getShortCode());
       	dataBundle.putString("data", data.getData());
        dataBundle.putString("deviceAddr", address);
        BluetoothController.getInstance().broadcastScanEvent(dataBundle);

    }

    /**
     * Empty: raw string input is ignored and all data comes through onMessage.
     */
    @Override
    public void handleData(String str)
    {
    }
    
    /**
     * Empty: onMessage broadcasts directly.
     */
    @Override
    public void sendResult(String data, Bundle dataBundle)
    {
    }
    
    @Override
    public void registerDisconnectReceiver()
    {
    }
    
    @Override
    public void unregisterDisconnectReceiver()
    {
    }
    
    @Override
    public void disconnect()
    {
        Log.d("[EWM]", "[DriverKoamtac] Shutting down " + this.toString());
        // The reader's link is closed; the reader itself is replaced at the next connect.
        if (this.scanner != null) {
            this.scanner.disconnect();
        }
        this.setStatus(ConnectionStatus.DISCONNECTED);
    }
}
