/*
 * Receives the connected device and an integer state whenever a state change is reported.
 */
package bluetooth3;

import android.bluetooth.BluetoothDevice;

public interface StateListener {
    void onStateChanged(BluetoothDevice connectedDevice, int state);
}
