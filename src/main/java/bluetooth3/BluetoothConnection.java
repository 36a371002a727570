/*
 * Runs one RFCOMM link to a Bluetooth reader, either by listening for an incoming connection or by
 * dialing a chosen device, and then moves bytes over it. Three worker threads take turns.
 * AcceptThread or ConnectThread obtains a socket and hands it to onSocketConnected, which cancels
 * every other worker and starts ConnectedThread. ConnectedThread reads in a loop and passes each
 * chunk to the DataCallback. Each change of the state field is reported to the StateCallback on a
 * fresh thread. connectedDevice and stopRequested are static, so every instance shares them.
 */
package bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

class BluetoothConnection implements Connection {

    /**
     * The standard Serial Port Profile UUID, used both to advertise the listening service and to
     * open the socket to the remote one.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 0 none, 1 listening, 2 connecting, 3 connected, 4 dropped, 5 error
    private int state;

    private BluetoothAdapter adapter;

    /**
     * May be null, in which case state changes are stored but not reported.
     */
    private StateCallback listener = null;
    /**
     * Receives every chunk the read loop gets; when null, incoming bytes are read and dropped.
     */
    private DataCallback handler = null;

    /**
     * Filled by the ConnectedThread constructor; before a connection exists outputStream is null,
     * so writeRaw throws inside its try and returns false.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Each replacement of a worker calls cancel first, which closes that worker's socket so its
     * blocked accept, connect or read throws and the thread ends.
     */
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    private boolean stopped = false;
    /**
     * Set when the read loop starts and cleared when it exits, so isConnected follows the read
     * thread rather than the state code.
     */
    private boolean connected = false;
    /**
     * Serializes writeRaw so the bytes of two concurrent writes never interleave on the stream.
     */
    private ReentrantLock writeLock = new ReentrantLock();

    private static BluetoothDevice connectedDevice = null;
    private static boolean stopRequested = false;

    private boolean notifyEnabled = true;
    /**
     * Chooses between the service-record socket calls and their insecure variants when listening
     * or dialing.
     */
    private boolean secure;

    private synchronized int getState() {
        return state;
    }

    /**
     * Stores the code under the object lock, then reports it from a new thread so the callback
     * never runs while the lock is held or on a socket thread. Each report has its own thread, so
     * listeners must not rely on reports arriving in the order the codes were set. The device
     * passed is whatever connectedDevice holds when that thread runs.
     */
    private synchronized void setState(final int state) {
        this.state = state;
        new Thread("StateThread") {
            @Override
            public void run() {
                if (listener != null && notifyEnabled) {
                    listener.onConnectionChanged(connectedDevice, state);
                }
            }
        }.start();
    }

    private void connectionFailed() {
        setState(5);
    }

    /**
     * Reports 0 when disconnect requested the stop and 4 for an unexpected drop, then clears the
     * request so the next loss is judged afresh.
     */
    private void connectionLost() {
        if (stopRequested) {
            setState(0);
        } else {
            setState(4);
        }
        stopRequested = false;
    }

    private class AcceptThread extends Thread { // Listener Thread
        private final BluetoothServerSocket serverSocket;

        /**
         * Opens the server socket up front; if that throws (including with a null adapter),
         * serverSocket stays null and run reports 5 at once.
         */
        public AcceptThread() {
            BluetoothServerSocket server = null;
            setName("AcceptThread");

            try {
                if(secure){
                    server = adapter.
                            listenUsingRfcommWithServiceRecord("BluetoothKDC", SPP_UUID);
                }else{
                    server = adapter
                            .listenUsingInsecureRfcommWithServiceRecord("BluetoothKDC", SPP_UUID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            serverSocket = server;
        }

        public void cancel() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            // Without a server socket there is nothing to listen on.
            if (serverSocket == null) {
                connectionFailed();
                return;
            }
            setState(1);
            BluetoothSocket socket;

            // Ends once state is 3, on interrupt, or when accept throws; cancel closes the server
            // socket, which makes a blocked accept throw IOException and return quietly.
            while ((state != 3) && !Thread.currentThread().isInterrupted()) {

                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (socket != null) {
                    // The state is checked under the connection lock so a socket is not handed
                    // over while another method swaps threads. In 1 or 2 the socket becomes the
                    // connection; in 0 or 3 it is closed.
                    synchronized (BluetoothConnection.this) {
                        switch (state) {
                            case 1:
                            case 2:
                                // onSocketConnected cancels this AcceptThread and closes its
                                // server socket, so the next accept throws and the loop returns.
                                onSocketConnected(socket, socket.getRemoteDevice());
                                break;
                            case 0:
                            case 3:

                                try {
                                    socket.close();
                                } catch (IOException ignored) {
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    private class ConnectThread extends Thread { //  Initiator Thread
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        /**
         * Records the target as connectedDevice before dialing so reports during state 2 name it.
         * With secure false, createInsecureRfcommSocket is called by reflection on channel 1; if
         * creation fails, socket stays null and run ends in state 5.
         */
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket socket = null;
            setName("ConnectThread");
            connectedDevice = device;
            this.device = device;

            try {
                if(secure){
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }else{
                    Method method = device.getClass().getMethod("createInsecureRfcommSocket",int.class);
                    socket = (BluetoothSocket) method.invoke(device,1);
                }
            } catch (IOException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.socket = socket;
        }

        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            setState(2);

            try {
                if (adapter != null) {
                    // Discovery is cancelled first because a running discovery slows or breaks an
                    // RFCOMM connect on Android.
                    adapter.cancelDiscovery();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                socket.connect();
            } catch (IOException ioException) {
                connectionFailed();

                try {
                    socket.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                return;
            } catch (NullPointerException ex) {
                connectionFailed();

            } catch (Exception e) {
                e.printStackTrace();
                connectionFailed();
            }

            // Cleared before the hand-over so onSocketConnected does not cancel this thread and
            // close the socket it is about to use.
            synchronized (BluetoothConnection.this) {
                connectThread = null;
            }

            // connectionFailed sets the state synchronously, so each failure path that falls
            // through to here sees 5 and stops.
            if (BluetoothConnection.this.getState() != 5) {
                onSocketConnected(socket, device);
            }
        }
    }

    private class ConnectedThread extends Thread { // Communication Thread   Duplex Txn
        private final BluetoothSocket socket;

        /**
         * If getting the streams throws they stay null; the first read then throws and the loop
         * reports the link lost.
         */
        public ConnectedThread(BluetoothSocket socket) {
            InputStream tempIn = null;
            OutputStream tempOut = null;
            setName("ConnectedThread");
            this.socket = socket;

            try {
                tempIn = socket.getInputStream();
                tempOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            inputStream = tempIn;
            outputStream = tempOut;
        }

        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            connected = true;
            // Cleared before reporting 3 so a stop requested for an earlier link does not turn
            // this link's later drop into state 0.
            stopRequested = false;
            setState(3);

            // One buffer is reused for every read, and handler gets that same array with the count
            // read, so it must copy whatever it keeps beyond the call.
            byte[] buffer = new byte[2048];
            int length;

            while(!stopped) {
                try {

                    length = inputStream.read(buffer);
                    if (DebugLog.enabled && Log.isLoggable("KDCBTConnR", Log.DEBUG)){
                        for(int i=0; i < length;i++){
                            Log.d("KDCBTConn", String.format(Locale.US, "read: [%d][%d:0x%x]", i, buffer[i], buffer[i]));
                        }
                    }

                    if(handler != null){
                        handler.onData(buffer, length);
                    }

                } catch (IOException e) {
                    // Closing the socket through cancel lands here, and connectionLost picks 0 or
                    // 4 from stopRequested.
                    connectionLost();
                    break;
                } catch (Exception e) {
                    connectionLost();
                    e.printStackTrace();
                    break;
                }
            }

            connected = false;
        }
    }

    /**
     * Gap between bytes in byte-by-byte writes; write always uses that mode, so a 50-byte command
     * takes at least 500 ms to send.
     */
    private void pause() {
        sleep(10);
    }

    private void sleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BluetoothConnection(StateCallback listener, DataCallback handler, boolean secure) {
        this.secure = secure;
        adapter = BluetoothAdapter.getDefaultAdapter();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public synchronized void startAccepting() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        acceptThread = new AcceptThread();
        acceptThread.start();
        stopRequested = false;
    }

    @Override
    public synchronized void connect(BluetoothDevice device) {
        stopRequested = false;

        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (state == 2) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    @Override
    public synchronized void disconnect() {
        // Set before anything is closed so the read thread, whose read throws once its socket
        // closes, reports 0 instead of 4.
        stopRequested = true;
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    @Override
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        //DO Nothing
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return null;
    }

    @Override
    public boolean writeRaw(byte[] data, boolean byteByByte) {
        try {
            writeLock.lock();
            if (byteByByte) {
                for (byte b : data) {
                    String message = String.format(Locale.US, "write: [%d:0x%x]", b, b);
                    DebugLog.debug("KDCBTConnW", message);
                    outputStream.write(b);
                    pause();
                }
            } else {
                if (DebugLog.enabled && Log.isLoggable("KDCBTConnW", Log.DEBUG)) {
                    for (byte datum : data) {
                        String message = String.format(Locale.US, "write: [%d:0x%x]", datum, datum);
                        Log.d("KDCBTConnW", message);
                    }
                }

                outputStream.write(data);
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            writeLock.unlock();
        }
        return true;
    }

    @Override
    public boolean write(byte[] data) {
        return writeRaw(data, true);
    }

    /**
     * Called under the object lock by both AcceptThread and ConnectThread. ConnectThread has
     * already cleared its own reference, so its socket is not closed here.
     */
    public synchronized void onSocketConnected(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        connectedDevice = device;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }
}
