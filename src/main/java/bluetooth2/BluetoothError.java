/*
 * Names the error kinds reported in bt_error broadcasts and the error log.
 */
package bluetooth2;

public enum BluetoothError {
    NO_SOCKET,
    BAD_DRIVER,
    SERIAL_ERROR,
    NO_SERIALCOMMTHREAD;


}
