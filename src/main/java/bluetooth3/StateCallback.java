/*
 * Receives the connected device and the new integer state code on each connection change.
 */
package bluetooth3;

import android.bluetooth.BluetoothDevice;

public interface StateCallback {
    void onConnectionChanged(BluetoothDevice connectedDevice, int state);
}
