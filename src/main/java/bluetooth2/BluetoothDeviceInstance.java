/*
 * Ties one configured device to a scanner driver and tries to keep it connected. The constructor
 * picks a driver class from the config's driverId and immediately calls connect. connect spawns a
 * thread that sets the adapter state to DEVICE_ENUMERATING, drops any existing connection and asks
 * the driver to connect, and the callback restores OK_READY. While the connecting flag is set,
 * connect returns false without starting a thread. onStateChanged broadcasts each status change
 * and, when the controller allows reconnects, schedules another connect one second after a
 * disconnect or failure.
 */
package bluetooth2;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

import app.scanner.driver.ScannerDriver;
import app.scanner.driver.DoranScaleDriver;
import app.scanner.driver.GenericAimDriver;
import app.scanner.driver.GenericHoneywellDriver;
import app.scanner.driver.KoamtacDriver;
import app.scanner.driver.Lxe8650Driver;
import app.scanner.driver.MotorolaSe95xDriver;
import app.scanner.driver.RiceLakeScaleDriver;
import app.scanner.driver.SocketChs7XiDriver;
import app.scanner.driver.SocketChs7xDriver;

public class BluetoothDeviceInstance {
    private DeviceConfig config;
    private ScannerDriver driver = null;
    /**
     * Set by connect and cleared by either connect callback or by a CONNECTED status change.
     */
    private boolean connecting = false;
    /**
     * Holds the pending reconnect thread so a CONNECTED change can interrupt its wait.
     */
    private Thread reconnectThread = null;

    public BluetoothDeviceInstance(DeviceConfig config) {
        this.config = config;
        // createDriver throws for an unknown driverId, so construction fails before any connect.
        driver = createDriver(config.address, config.driverId, this);
        this.connect();
    }



    protected ScannerDriver createDriver(String address, String driverId, BluetoothDeviceInstance listener) {
        ScannerDriver result;
        // getConfig works here because the constructor assigns config before calling createDriver.
        Log.v("APP-BT", "[BluetoothDeviceInstance] ***** Attempting to allocate " + address + " [" + getConfig().driverId + "] *****");
        if (driverId.equals("ricelakecw90stream") == true) {
            result = new RiceLakeScaleDriver(address, listener);
        } else if (driverId.equals("doran7000xl") == true) {
            result = new DoranScaleDriver(address, listener);
        } else if (driverId.equals("lxe8650") == true) {
            result = new Lxe8650Driver(address, listener);
        } else if (driverId.equals("socketchs7x") == true) {
            result = new SocketChs7xDriver(address, listener);
        } else if (driverId.equals("socketchs7Xi") == true) {
            result = new SocketChs7XiDriver(address, listener);
        } else if (driverId.equals("motorola_se95x") == true) {
            result = new MotorolaSe95xDriver(address, listener);
        } else if (driverId.equals("null") == true) {
            result = new KoamtacDriver(address, listener);
        } else if (driverId.equals("generic_aim") == true) {
            result = new GenericAimDriver(address, listener);
        } else if (driverId.equals("generic_honeywell") == true) {
            result = new GenericHoneywellDriver(address, listener);
        } else {
            // An unknown id, e.g. "foo", is broadcast as BAD_DRIVER and then thrown as a
            // RuntimeException.
            BluetoothController.logError(BluetoothError.BAD_DRIVER);
            throw new RuntimeException("[BluetoothDeviceInstance] Unknown driver type: " + driverId);
        }
        return result;
    }



    /**
     * Returns true only when a connection thread was started; false when the first check finds the
     * driver connected or an attempt is still running.
     */
    public boolean connect() {
        if (driver != null && driver.getId() != "null" && driver.getStatus() == ScannerDriver.ConnectionStatus.CONNECTED) {
            Log.v("APP-BT", "Not reconnecting; already connected");
            return false;
        }
        if (connecting == true) {
            return false;
        }
        // Set before the thread starts, so a second call made meanwhile returns false.
        connecting = true;
        new Thread(new Runnable() {
                @Override
                public void run() {
                    final BluetoothAdapterThread adapterThread = BluetoothController.getInstance().getAdapterThread();
                    ConnectCallback callback;
                    if (Looper.myLooper() == null) Looper.prepare();
                    adapterThread.setState(BluetoothState.DEVICE_ENUMERATING);

                    // An existing connection is dropped so driver.connect starts from a fresh
                    // link.
                    if (driver.getStatus().equals(ScannerDriver.ConnectionStatus.CONNECTED)) {
                        driver.disconnect();
                    }

                    Log.v("APP-BT", "[BluetoothDeviceInstance] --------- Attempting connection:" + driver.getId());

                    // Both callbacks clear connecting and return the adapter state to OK_READY, so
                    // an error does not leave it at DEVICE_ENUMERATING.
                    callback = new ConnectCallback() {
                        @Override
                        public void onError(Exception e) {
                            connecting = false;
                            BluetoothController.logErrorMessage(BluetoothError.SERIAL_ERROR, e.getMessage());
                            adapterThread.setState(BluetoothState.OK_READY);
                        }

                        @Override
                        public void onSuccess() {
                            connecting = false;
                            adapterThread.setState(BluetoothState.OK_READY);
                        }
                    };

                    driver.connect(callback);
                }
            }, "Device connectInstance thread: " + driver.getId()).start();
        return true;
    }

    public DeviceConfig getConfig() {
        return config;
    }

    public ScannerDriver getDriver() {
        return driver;
    }



    public void onStateChanged(ScannerDriver.ConnectionStatus newState) {
        Intent intent = new Intent(BluetoothController.INTENT_BLUETOOTH_EVENT);
        intent.putExtra("type", "bt_device_status_change");
        // Receivers get the ConnectionStatus ordinal, not its name.
        intent.putExtra("newstate", newState.ordinal());
        LocalBroadcastManager.getInstance(BluetoothController.getInstance().getContext()).sendBroadcast(intent);
        if (newState.equals(ScannerDriver.ConnectionStatus.CONNECTED)) {
            // Interrupting stops a reconnect thread that is still waiting on connecting, before it
            // schedules its timer.
            if (reconnectThread != null) {
                reconnectThread.interrupt();
            }
            connecting = false;
        }
        // Reconnects are tried only while the controller allows them and only after DISCONNECTED
        // or CONNECTION_FAILURE.
        if (BluetoothController.getInstance().isReconnectEnabled() && (newState.equals(ScannerDriver.ConnectionStatus.DISCONNECTED) || newState.equals(ScannerDriver.ConnectionStatus.CONNECTION_FAILURE))) {
            Log.v("APP-BT", "[BluetoothDeviceInstance] Entering reconnect loop.  Waiting 1000ms");
            reconnectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait for a running connection attempt to finish before scheduling a new one
                    if (connecting) {
                        while (connecting) {
                            // Gives up without scheduling if interrupted during the wait.
                            if (Thread.currentThread().isInterrupted()) return;
                        }
                    }

                    // A new Timer runs connect once after 1000 ms; connect returns false if the
                    // link came up or another attempt started meanwhile.
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            connect();
                            reconnectThread = null;
                        }
                    }, 1000);
                }
            });
            reconnectThread.start();
        }
    }




}
