/*
 * Opens an RFCOMM link to a device address and feeds the received text to its driver. connect
 * cancels discovery, opens an insecure socket for the SPP_UUID service record, keeps its streams
 * and starts a read thread before reporting CONNECTED. Any failure closes what was opened, reports
 * CONNECTION_FAILURE and rethrows. The default read loop in run gathers bytes into a shared
 * buffer, which a timer flushes, trimmed, to the driver after 250 ms with no new byte.
 * closeStreams stops that loop and closes everything; disconnect also reports DISCONNECTED.
 */
package bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import app.scanner.driver.ScannerDriver;

public class SerialBluetoothDevice implements Runnable {

    private static final java.util.UUID SPP_UUID;

    public BluetoothSocket socket = null;
    private ScannerDriver driver = null;

    private String address = "";

    private Thread readThread = null;

    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Shared by the read loop and the flush timer, so both touch it only under this object's lock.
     */
    private String buffer = "";
    /**
     * volatile so closeStreams, called from another thread, stops the read loop.
     */
    private volatile boolean running = false;

    static {
        SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    public SerialBluetoothDevice(String address, ScannerDriver driver) {
        this.driver = driver;
        setAddress(address);
    }



    public void disconnect() {
        // Acts only while readThread is set; closeStreams clears it, so a repeat call does not
        // report DISCONNECTED twice.
        if (readThread != null) {
            this.closeStreams();
            this.driver.setStatus(ScannerDriver.ConnectionStatus.DISCONNECTED);
        }
    }

    public String getAddress() {
        return this.address;
    }

    public void connect() throws Exception {
        String address = getAddress();
        // A blank or whitespace-only address fails before the adapter is touched.
        if (address.trim().length() == 0) {
            this.driver.setStatus(ScannerDriver.ConnectionStatus.CONNECTION_FAILURE);
            throw new Exception("Bluetooth address was blank. Cannot connectInstance.");
        }
        else {
            BluetoothAdapter adapter = BluetoothController.getInstance().getAdapterThread().getAdapter();
            if (adapter.isDiscovering() == true) {
                adapter.cancelDiscovery();
            }
            BluetoothDevice device = adapter.getRemoteDevice(getAddress());
            try {
                socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or fails; failures land in the catch below.
                socket.connect();
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                // The "ricelakecw90stream" driver gets the STX-framed reader; other drivers use
                // this object's run.
                if ("ricelakecw90stream" == driver.getId()) {
                    readThread = new Thread(new RiceLakeStreamReader(driver, inputStream), "Serial thread - " + driver.getId());
                } else {
                    readThread = new Thread(this,                    "Serial thread - " + driver.getId());
                }
                readThread.start();
                driver.setStatus(ScannerDriver.ConnectionStatus.CONNECTED);
            } catch (Exception e) {
                // Closes whatever was opened; closeStreams ignores errors from streams that were
                // never opened.
                this.closeStreams();
                driver.setStatus(ScannerDriver.ConnectionStatus.CONNECTION_FAILURE);
                throw e;
            }
        }

    }

    public void setAddress(String address) {
        this.address = address;
    }


    public void closeStreams() {
        Log.v("APP-BT", "[SerialBTDevice] Shutting down thread and streams: " + driver.getId());
        this.running = false;
        // Clearing the field does not stop the thread; closing the input stream below makes its
        // blocking read fail.
        this.readThread = null;
        try {
            this.inputStream.close();
        } catch (Exception ignored) {}
        try {
            this.outputStream.close();
        } catch (Exception ignored) {}
        try {
            this.socket.close();
        } catch (Exception ignored) {}

    }

    public void run() {
        Timer driverTimeout = null;
        this.running = true;
        try {
            Log.v("APP-BT", "[SerialBTDevice] ------ Serial thread created for " + driver.getId());
            while (this.running == true) {
                if (java.lang.Thread.currentThread().isInterrupted() == true) {
                    break;
                }

                try {
                    // Each byte becomes the char with the same code. It is read before the buffer,
                    // which the driver timeout may have emptied while the read was waiting.
                    String received = String.format("%c", inputStream.read());
                    synchronized (this) {
                        this.buffer += received;
                    }
                }
                catch (IOException e) {
                    // A failed read means the link is gone: disconnect clears running and tells
                    // the driver, unless closeStreams has already done so.
                    this.disconnect();
                    continue;
                }

                // hand the buffered data to the driver once no byte arrived for 250 ms
                if (driverTimeout != null) {
                    // Each byte cancels the pending flush and schedules a new one, so bytes
                    // arriving 10 ms apart go out as one handleData call after the first 250 ms
                    // pause.
                    driverTimeout.cancel();
                }
                // A Timer thread is created for each byte; cancel ends the previous one.
                driverTimeout = new Timer("Driver timeout - " +  driver.getId());
                driverTimeout.schedule(new TimerTask() {


                    @Override
                    public void run() {
                        synchronized (SerialBluetoothDevice.this) {
                            // A whitespace-only buffer is cleared without a call to the driver.
                            if (buffer.trim().length() > 0) {
                                driver.handleData(buffer.trim());
                            }
                            buffer = "";
                        }
                    }
                }, 250);

            }

            Log.v("APP-BT", "[SerialBTDevice] ------ Serial thread terminated: " + driver.getId());

        } catch (Exception e) {
            Log.e("[SerialBTDevice] ", "Serial thread exception  " + e.getMessage());
        }
    }
}
