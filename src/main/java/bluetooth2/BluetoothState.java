/*
 * States of adapter setup and device connection, broadcast by their ordinal.
 */
package bluetooth2;

public enum BluetoothState {
    UNINITIALIZED,
    OK_READY,
    OK_OFFLINE,
    OK_NOT_EXIST,
    DEVICE_ENUMERATING,
    RADIO_NOT_ENABLED,
    RADIO_OK_NEED_DEVICE_ENUMERATION
}
