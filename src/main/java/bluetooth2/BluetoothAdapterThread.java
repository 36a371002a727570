/*
 * Runs one-time Bluetooth radio setup. initialize starts a new thread with this object as the
 * Runnable, and run fetches the default adapter, enables it and records the outcome. Each state
 * change goes through setState, which stores it in a volatile field and sends a local broadcast,
 * so receivers can follow progress and other threads can poll getBluetoothState to learn when
 * setup has finished.
 */
package bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class BluetoothAdapterThread extends Thread {
    /**
     * volatile so a thread spinning on getBluetoothState sees each update made by the init thread.
     */
    private volatile BluetoothState state = BluetoothState.UNINITIALIZED;
    private boolean paused = false;

    private Context context;
    private BluetoothAdapter adapter = null;

    ArrayList<DeviceConfig> devices = null;
    private List<BluetoothDeviceInstance> deviceInstances = null;

    public BluetoothAdapterThread(Context context) {
        this.context = context;
        setState(BluetoothState.RADIO_NOT_ENABLED);
        deviceInstances = new ArrayList<>(0);
    }

    private void initAdapter() {
        BluetoothState newState;
        try {
            if (adapter == null)
                adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception ignored) {  }

        // A missing adapter, or an exception while fetching it, ends in OK_NOT_EXIST and the radio
        // is not enabled.
        if (adapter == null) {
            newState = BluetoothState.OK_NOT_EXIST;
        } else {
            adapter.enable();
            newState = BluetoothState.RADIO_OK_NEED_DEVICE_ENUMERATION;
        }
        setState(newState);
    }



    public BluetoothAdapter getAdapter() { return adapter;  }
    public BluetoothState getBluetoothState()     { return state;   }

    public synchronized void initialize() {
        Log.v("APP-BT", "[Bluetooth] Initializing...");
        // Runs run on a new named thread with this object as its Runnable.
        new Thread(this, "EWM Bluetooth init").start();
    }

    public boolean isPaused() {
        return paused;
    }


    public void setState(BluetoothState state) {
        this.state = state;
        Intent intent = new Intent(BluetoothController.INTENT_BLUETOOTH_EVENT);
        intent.putExtra("type", "bt_state_change");
        // Receivers get the state as its ordinal, so reordering BluetoothState changes what they
        // decode.
        intent.putExtra("state", state.ordinal());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public void run() {
        if (Looper.myLooper() == null) Looper.prepare();
        initAdapter();
        if (Looper.myLooper() != null) Looper.myLooper().quit();
    }
}
