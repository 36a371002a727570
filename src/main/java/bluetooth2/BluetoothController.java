/*
 * Keeps a process-wide singleton that owns the Bluetooth adapter thread and broadcasts Bluetooth
 * events. setup must run before getInstance, logError or logErrorMessage, which otherwise throw.
 * startEnableThread then creates the adapter thread, starts its setup and spins until its state
 * leaves OK_OFFLINE; isPaused and broadcastScanEvent rely on that thread having been created.
 * Errors and state changes go out as local broadcasts on INTENT_BLUETOOTH_EVENT with a "type"
 * extra, while scan events go through the context's global sendBroadcast.
 */
package bluetooth2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BluetoothController {
    public static final String INTENT_BLUETOOTH_EVENT = "necs.ewm.intent.bluetooth.BLUETOOTH_EVENT";

    /**
     * Set only by setup; getInstance throws while it is null.
     */
    public static BluetoothController instance;

    private Context context;
    private BluetoothAdapterThread adapterThread;


    /**
     * Read by device instances to decide whether to schedule a reconnect after a disconnect or
     * failure.
     */
    private boolean reconnectEnabled = false;

    public static void setup(Context context) {
        Log.d("APP-BT", "[BluetoothController] setup");
        BluetoothController.instance = new BluetoothController(context);
    }


    protected BluetoothController(Context context) {
        this.context = context;
        adapterThread = null;
    }
    
    
    public static void logError(BluetoothError errorid) {
        logErrorMessage(errorid, "");
    }


    public static void logErrorMessage(BluetoothError errorid, String message) {
        Intent intent = new Intent(INTENT_BLUETOOTH_EVENT);
        intent.putExtra("type", "bt_error");
        // The enum is added as a Serializable extra.
        intent.putExtra("errorid", errorid);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(BluetoothController.getInstance().getContext()).sendBroadcast(intent);

        Log.e("APP-BT", "[BluetoothController] BLUETOOTH ERROR: " + errorid + " " + message);
    }

    public static BluetoothController getInstance() {
        BluetoothController result;
        if (instance != null) {
            result = instance;
        } else {
            throw new RuntimeException("[BluetoothController] BluetoothController has not been setup()");
        }
        return result;
    }


    public void broadcastScanEvent(Bundle extras) {
        // While paused, scan events are dropped rather than queued.
        if (isPaused()) {
            Log.w("APP-BT","[BluetoothController] broadcast event ignored; bluetooth is paused");
            return;
        }
        Log.v("APP-BT", "[BluetoothController] Broadcasting Bluetooth event:" + extras.toString());
        Intent intent = new Intent(INTENT_BLUETOOTH_EVENT);
        intent.putExtra("type", "bt_scan_event");
        intent.putExtra("data", extras);
        // context.sendBroadcast reaches receivers registered with the system, unlike the local
        // broadcasts sent elsewhere here.
        context.sendBroadcast(intent);
    }


    public void startEnableThread() {
        new Thread( new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                adapterThread = new BluetoothAdapterThread(context);
                // OK_OFFLINE gives the loop below a value to wait on until initAdapter replaces
                // it.
                adapterThread.setState(BluetoothState.OK_OFFLINE);
                adapterThread.initialize();

                Log.d("APP-BT", "[BluetoothController] Waiting for BT state != OK_OFFLINE ");
                // Spins on the volatile state until initAdapter stores OK_NOT_EXIST or
                // RADIO_OK_NEED_DEVICE_ENUMERATION.
                while (adapterThread.getBluetoothState() == BluetoothState.OK_OFFLINE) {}

                // Without an adapter the thread quits its looper and returns early.
                if (adapterThread.getBluetoothState() == BluetoothState.OK_NOT_EXIST) {
                    Log.w("APP-BT", "[BluetoothController] Bluetooth device does not exist.  BLUETOOTH IS NOT AVAILABLE..");
                    if (Looper.myLooper() != null) Looper.myLooper().quit();
                    return;
                }
                Log.d("APP-BT", "[BluetoothController] Got " + adapterThread.getBluetoothState().toString() + "; calling finished_callback");

                Log.d("APP-BT", "[BluetoothController] Connecting available Koamtac scanners ...");

                if (Looper.myLooper() != null) Looper.myLooper().quit();
            }
        }, "BluetoothController Enable").start();
    }

    public boolean isReconnectEnabled() {
        return reconnectEnabled;
    }



    public Context getContext() {
        if (context == null) {
            // Fails here rather than letting a null context reach LocalBroadcastManager.
            throw new RuntimeException("SAFETY CHECK fail; caller requested activity, but it was null!");
        }
        return context;
    }

    public BluetoothAdapterThread getAdapterThread() {
        return adapterThread;  
    }

    public boolean isPaused() {
        return adapterThread.isPaused();
    }
}
