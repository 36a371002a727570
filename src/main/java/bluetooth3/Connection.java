/*
 * Contract for a reader link: open it by listening or dialing, send bytes, query its state and
 * peer, and close it.
 */
package bluetooth3;

import android.bluetooth.BluetoothDevice;

interface Connection {

    boolean writeRaw(byte[] data, boolean byteByByte);
    boolean isConnected();
    BluetoothDevice getConnectedDevice();
    DeviceInfo getDeviceInfo();
    void setDeviceInfo(DeviceInfo deviceInfo);
    void startAccepting();
    boolean write(byte[] data);
    void connect(BluetoothDevice device);
    void disconnect();
}
