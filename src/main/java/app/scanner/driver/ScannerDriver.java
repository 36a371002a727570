package app.scanner.driver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import barcode.SymbologyMapper.ScannerKind;
import barcode2.Decoder;
import bluetooth2.BarcodeType;
import bluetooth2.BluetoothController;
import bluetooth2.BluetoothDeviceInstance;
import bluetooth2.ConnectCallback;
import bluetooth2.SerialBluetoothDevice;

/**
 * Base class for all Scanner Drivers.
 */
public abstract class ScannerDriver
{
    /**
     * Only setStatus changes this value. connect goes through RECONNECTING to CONNECTED or
     * CONNECTION_FAILURE, and disconnect or an ACL disconnect ends in DISCONNECTED.
     */
    public static enum ConnectionStatus
    {
        UNKNOWN, CONNECTED, DISCONNECTED, CONNECTION_FAILURE, LIMBO, RECONNECTING
    };

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ==== Member Variables
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    private String model        = null; // Scanner model info
    private String manufacturer = null; // Who made the scanner by default
    private ScannerKind codeType = ScannerKind.UNDEFINED; // For mapping the scan char
    private BroadcastReceiver statusReceiver = null;

    /**
     * The no-arg constructor leaves these null. connect and any status change dereference them, so
     * such an instance can only describe itself (model, id, JSON).
     */
    protected String               address  = null;
    protected BluetoothDeviceInstance listener = null;

    private String                   id         = null;      // Serial Number
    private SerialBluetoothDevice    connection = null;
    private BarcodeType              deviceType = BarcodeType.NONE; //Barcodescan etc
    private ConnectionStatus         status     = ConnectionStatus.DISCONNECTED;
    /**
     * Stays null unless configure() calls setParser; only drivers that do so may use getParser().
     */
    private Decoder            parser     = null;

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ==== Constructor Methods
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    public ScannerDriver() {
        this(null, null);
    }

    public ScannerDriver(String address, BluetoothDeviceInstance listener)
    {
        this.address  = address;
        this.listener = listener;

        this.setModel("undefined");
        this.setManufacturer("undefined");
        this.setId("undefined");
        // These pass the field defaults through the setters, so every property has a value before
        // configure() overrides it.
        this.setDeviceType(this.deviceType);
        this.setCodeType(this.codeType);

        // Runs from the base constructor, before any subclass constructor body or subclass field
        // initializer. Overrides must rely only on the setters here, not on their own fields.
        this.configure();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ==== Abstract Methods
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Hook method for configuring the driver.  Place to put all of the set*() methods for the driver.
     */
    public abstract void configure();
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ==== General Methods
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     *  Gets a JSON representation of a list of drivers
     * @param drivers Array of scanner drivers to consider
     * @return A JSON representation of those scanner drivers
     */
    public static String toJson(List<ScannerDriver> drivers) {
        // Each driver contributes its toJsonObject(); an empty list gives "[]".
        JSONArray ja = new JSONArray();

        for (ScannerDriver d : drivers) {
            ja.put(d.toJsonObject());
        }

        return(ja.toString());
    }

    
    /**
     * @return the scanner ID
     */
    public String getId()
    {
        return this.id;
    }
    
    /**
     * @return the Status of the scanner
     */
    public ConnectionStatus getStatus()
    {
        return this.status;
    }
    
    /**
     * @return the manufacturer of the scanner
     */
    public String getManufacturer()
    {
        return this.manufacturer;
    }
    
    /**
     * @return the scanner model
     */
    public String getModel()
    {
        return this.model;
    }

    
    
    /**
     * @return the parser the driver is using
     */
    protected Decoder getParser()
    {
        return this.parser;
    }
    
    /**
     * @return the underlying connection this driver uses
     */
    public SerialBluetoothDevice getConnection()
    {
        return this.connection;
    }
    
    /**
     * This connects to the scanner, now that we are finished "registering" itself.
     */
    public void connect(ConnectCallback callback)
    {
        // First make sure that the address we were provided is, in fact, not blank.
        this.setStatus(ConnectionStatus.RECONNECTING);
        // A blank address is thrown to the caller rather than passed to callback.onError, with
        // status already RECONNECTING.
        if (this.address.equals("")) {
            throw new RuntimeException("[Driver] Blank BT address provided to driver " + this.getModel());
        }
        
        // Now, attempt to connect to the device.
        try {
            this.connection = new SerialBluetoothDevice(this.address, this);
            this.connection.connect();
           
            // Now, let's register it with the disconnect receiver
            this.registerDisconnectReceiver();
            
        } catch (Exception e) {
            // Covers failures in creating, connecting or registering the receiver. The listener
            // hears CONNECTION_FAILURE before the callback's onError runs.
            this.setStatus(ConnectionStatus.CONNECTION_FAILURE);
            callback.onError(e);
            return;
        }
        
        // onSuccess fires before the status becomes CONNECTED, so getStatus() inside it still
        // reads RECONNECTING.
        callback.onSuccess();
        this.setStatus(ConnectionStatus.CONNECTED);
    }

    /**
     * This is how a driver sends a result; the bundle is broadcast as a scan event.
     * 
     * @param data The data from the scanner, cleaned, but unparsed
     * @param dataBundle The data from the scanner, cleaned via the parser
     */
    public void sendResult(String data, Bundle dataBundle)
    {
    	// The raw data is not used; only the bundle is broadcast.
    	BluetoothController.getInstance().broadcastScanEvent(dataBundle);
    }
    
    /**
     * Wrapper that takes the raw data from the scanner and makes it available to the driver.
     * By default it sends the result without a bundle.
     * 
     * @param data
     */
    public void handleData(String data)
    {
        // The default passes a null bundle; subclasses override this to build their own.
        this.sendResult(data, null);
    }
    
    /**
     * Registers a disconnect handler for this scanner, for the default scanner for this driver.
     */
    public void registerDisconnectReceiver() {
        // Not initialized until called.
    	statusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // ACL disconnects arrive for every device, so only the one matching this
                // connection's address is handled.
                if (null != device) {
                    // Is this the device in question?
                    if (device.getAddress().equals(getConnection().getAddress())) {
                        // Errors while closing a link that has already dropped are swallowed so
                        // the status still changes.
                        try {
                            // Kill the reference.
                            connection.disconnect();
                        } catch (Exception e) {
                            // Do nothing
                        }

                        setStatus(ConnectionStatus.DISCONNECTED);
                        // The dropped link's receiver goes with it; the next connect registers a new one.
                        context.unregisterReceiver(this);
                    }
                }
            }
        };
    	
        // Each call creates a new receiver and overwrites the field, so
        // unregisterDisconnectReceiver can only remove the most recent one.
        BluetoothController.getInstance().getContext().registerReceiver(statusReceiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }
    
    /**
     * Sets the scanner ID.
     * 
     * @param id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @param status
     */
    public void setStatus(ConnectionStatus status)
    {
        // If we're setting the status to the value it already is, don't invoke this, no biggie.
        if (this.status == status) {
            // Repeated values are dropped, so the listener sees only real transitions.
            return;
        }
        
        // Update the status, then notify the listener.
        Log.v("NECS-BT", "[Driver] Status change: " + this.status + " -> " + status);
        this.status = status;
        // listener must be non-null whenever the status actually changes.
        this.listener.onStateChanged(status);
    }
    
    /**
     * Sets the default scanner type Bar code Scanner, Ring or Weight Scale etc supported by this driver.
     * @param dt the scannerType
     */
    public void setDeviceType(BarcodeType dt)
    {
        this.deviceType = dt;
    }
    
    /**
     * Sets the manufacturer of the scanner driven by this driver.
     * 
     * @param manufacturer
     */
    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }
    
    /**
     * Sets the model of the scanner driven by this driver.
     * 
     * @param model
     */
    public ScannerDriver setModel(String model)
    {
        this.model = model;
        // Returns this for chaining, unlike the other setters.
        return(this);
    }
    
    /**
     * Sets the barcode symbol code type this driver will use.
     * 
     * @param codeType
     */
    public void setCodeType(ScannerKind codeType)
    {
        this.codeType = codeType;
    }
    
    @Override
    public String toString()
    {
        return "[" + this.getManufacturer() + "] " + this.getModel();
    }

    /**
     * Sets the parser to be used by this driver.
     * 
     * @param parser
     */
    protected void setParser(Decoder parser)
    {
        this.parser = parser;
    }

    public void disconnect()
    {
        // Remove the "disconnect receiver" and drop the connection.
        Log.d("NECS-BT", "[Driver] Shutting down " + this.toString());

        try {
            // Kill the reference.
            this.unregisterDisconnectReceiver();
            // Both steps share one try, so if unregistering throws, the connection is not closed.
            // The status ends DISCONNECTED either way.
            this.connection.disconnect();
        } catch (Exception e) {
            // Do nothing
        }

        this.setStatus(ConnectionStatus.DISCONNECTED);
    }
    
    /**
     * Provides a JSONObject representation of this scanner.
     */
    public JSONObject toJsonObject()
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("model", this.model);
            jo.put("manufacturer", this.manufacturer);
            jo.put("id", this.id);
            // The type is the constant "barcodescanner" regardless of deviceType.
            jo.put("type", "barcodescanner");
            
            return (jo);
        } catch (Throwable t) {
            // JSONException is checked; rethrow passes it on unchanged without declaring it.
            throw rethrow(t);
        }
    }
    
    /**
     * Called when we are clean to unregister the disconnect receiver.
     */
    public void unregisterDisconnectReceiver()
    {
    	// The platform throws IllegalArgumentException for a receiver that is not registered;
    	// disconnect() catches it.
    	BluetoothController.getInstance().getContext().unregisterReceiver(this.statusReceiver);
    }

    // Rethrows any throwable without having to declare it.
    static private <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T) e; }
}
