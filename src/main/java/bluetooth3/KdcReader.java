package bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class KdcReader implements StateCallback, DataCallback {
    private static final byte[] rxBuffer;
    private static final Vector pendingStates;
    private static final Vector pendingDevices;
    private final byte successByte;
    private final byte failByte;
    private final byte wedgeModeByte;
    private final byte syncByte;
    private final byte disconnectByte;
    private final byte idleByte;
    private final byte wedgeStartByte;
    private final int wedgeLengthOne;
    private final int wedgeLengthThree;
    private final int wedgeLengthOne2;
    private final int wedgeLengthFour;
    private boolean disconnecting;
    private boolean scanning;
    private boolean awaitingConnection;
    private boolean searching;
    private boolean disconnectPending;
    private int rxLength;
    private int rxIndex;
    private boolean waitingForResponse;
    private KdcState state;
    private KdcState commandResult;
    private WedgeStatus wedgeStatus;
    private ScanResult wedgeData;
    private float gpsLatitude;
    private float gpsLongitude;
    private boolean barcodeInProgress;
    private BluetoothDevice device;
    private Connection connection;
    private boolean secureMode;
    private DeviceInfo deviceInfo;
    private ReaderSettings wedgeFormat;
    private boolean initializing;
    private BarcodeWedgeThread barcodeThread;
    private NfcWedgeThread nfcThread;
    private MsrWedgeThread msrThread;
    private GpsWedgeThread gpsThread;
    private DefaultWedgeThread defaultThread;
    private byte[] rxMessage;
    private int messageLength;
    private ResponseThread responseThread;
    private boolean connectionConfirmed;
    private Lock rxLock;
    Condition responseCondition;
    private boolean reconnecting;
    private boolean autoReconnect;
    private boolean active;
    private Thread connectThread;
    private boolean reconnectAllowed;
    private Handler handler;
    private int retryCount;
    private OnDecodeListener wedgeListener;
    private OnScanListener gpsListener;
    private ReplyListener barcodeListener;
    private OnResultListener msrListener;
    private OnBarcodeListener nfcListener;
    private EventListener responseListener;
    private StateListener connectionListener;
    private byte[] responseBytes;
    private byte[] aesKey;
    private boolean decryptEnabled;

    private void reconnectDevice(BluetoothDevice device, boolean force) {
        this.beginDisconnect(force);

        synchronized (this) {
            this.disconnecting = false;
        }

        this.device = device;
        this.connection.connect(device);
    }

    private boolean connectDevice() {
        this.scanning = false;

        Connection currentConnection = this.connection;
        if (currentConnection != null) {
            currentConnection.disconnect();
            this.connection.setDeviceInfo(null);
            this.awaitingConnection = true;

            synchronized (this) {
                this.disconnecting = false;
            }

            this.connection.connect(this.device);

            // cleared from the connection callback once the connection attempt has finished
            while (this.awaitingConnection) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return this.connection.isConnected();
        }

        return false;
    }

    private void finishDisconnect() {
        this.scanning = false;
        if (!this.disconnectPending) {
            this.disconnectPending = true;
            this.awaitingConnection = false;
            synchronized (this) {
                this.disconnecting = false;
            }

            this.disconnectPending = false;
        }

    }

    private static String toHexString(byte[] data) {
        StringBuilder buffer = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; ++i) {
            byte b = data[i];
            buffer.append(String.format("%02X", b & 255));
        }

        return buffer.toString();
    }

    private float parseCoordinate(String coord) {
        float coordinate = 0.0F;
        if (coord != null) {
            coordinate = Float.valueOf(coord.trim()).floatValue();
        }

        // NMEA style ddmm.mmmm to decimal degrees
        int degrees = (int) coordinate / 100;
        float minutes = coordinate - 100 * degrees;
        return degrees + minutes / 60.0F;
    }

    private ScanResult readWedgeData() {
        ScanResult result = this.parseWedgeType();

        try {
            byte[] lengthBytes;
            if (this.deviceInfo.supportsWifi() || this.wedgeStatus.wedgeSent) {
                lengthBytes = new byte[]{rxBuffer[4], rxBuffer[5]};
                result.dataAndHeaderLength = ByteUtils.bytesToInt(lengthBytes);
            } else {
                lengthBytes = new byte[]{rxBuffer[4]};
                result.dataAndHeaderLength = ByteUtils.bytesToInt(lengthBytes) + 1;
            }

            result.dataLength = result.dataAndHeaderLength - lengthBytes.length - 1 - 4;
            byte[] tempData = new byte[result.dataLength];
            System.arraycopy(rxBuffer, 4 + lengthBytes.length + 1, tempData, 0, result.dataLength);
            result.rawData = tempData;
            result.data = new String(tempData);
            byte[] timeData = new byte[4];
            System.arraycopy(rxBuffer, 4 + lengthBytes.length + 1 + result.dataLength, timeData, 0, timeData.length);
            result.timestamp = ByteUtils.decodeDate(timeData);
            this.decodeMsrData(result);
            this.decodeKeyData(result);

            this.parseGpsData(result);
            this.formatWedgeOutput(result);
        } catch (Exception e) {
            e.printStackTrace();
            result.dataType = InputSource.UNKNOWN;
        }
        return result;
    }

    private byte[] decryptMsrData(ScanResult scanResult) {
        SecretKeySpec secretKey = new SecretKeySpec(this.aesKey, "AES");
        byte[] result = null;
        Cipher cipher;

        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cipher = null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            cipher = null;
        }

        if (cipher != null) {
            try {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }

            try {
                result = cipher.doFinal(scanResult.rawData);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void stopConnection(boolean force) {
        if (this.connection != null && (force || this.connection.isConnected())) {
            this.scanning = true;
            this.connection.disconnect();
            this.connection.setDeviceInfo(null);
        }

        this.deviceInfo = null;
        this.sleepMillis(1000);
    }

    private void resetAfterCallback() {
        this.waitingForResponse = true;
        this.rxLength = 0;
    }

    private Response sendCommand(Command command) {
        long byteDelay = (this.isPosDevice() ? 1000L : 300L) * 10L;
        if (command.getPosition() != -1) {
            byteDelay = command.getPosition() * 10;
        }

        if (this.wakeupKdc()) {
            this.rxMessage = null;
            this.writeCommand(command.toBytes(), byteDelay, false);

            int messageLength;
            if (this.rxLength > 0) {
                messageLength = this.rxLength - 1;
            } else {
                messageLength = 0;
            }

            this.responseBytes = null;
            if (messageLength > 0) {
                this.responseBytes = new byte[messageLength];
                System.arraycopy(rxBuffer, 0, this.responseBytes, 0, messageLength);
            } else if (this.rxMessage != null) {
                // A POS device's framed reply: its payload lies between the 4 header and 2 CRC bytes.
                this.responseBytes = Arrays.copyOfRange(this.rxMessage, 4, this.rxMessage.length - 2);
            }
        } else {
            Log.d("KDCReader", "========== Wakeup kdc failed ============");
            this.responseBytes = null;
            this.commandResult = KdcState.COMMAND_FAILED;
        }

        this.waitingForResponse = false;

        Response response = new Response(command);
        response.setData(this.responseBytes);
        response.setSuccess(this.commandResult == KdcState.COMMAND_SUCCESSFUL);
        this.rxLength = 0;
        this.setState(KdcState.IDLE_STATE);
        return response;
    }

    private void processStateByte(byte[] data, int numByte) {
        this.rxIndex = 0;
        rxLock.lock();
        try {
            for (int i = 0; numByte > i; i++) {
                byte byteAtIdx = data[i];
                if (this.rxLength >= rxBuffer.length) {
                    Log.e("KDCReader", "Received data exceeds the receive buffer. reset.");
                    setState(KdcState.IDLE_STATE);
                    this.rxLength = 0;
                }
                rxBuffer[this.rxLength++] = byteAtIdx;

                if (DebugLog.enabled && Log.isLoggable("KDCReaderR", Log.DEBUG)) {
                    Log.d("KDCReader", "Received: " + String.format("[" + state + "][%d][%d:0x%x]", rxLength, byteAtIdx, byteAtIdx));
                }
                switch (state) {
                    case IDLE_STATE -> {
                        switch (byteAtIdx) {
                            case 3 -> {
                                setState(KdcState.WEDGE_STATE);
                                responseCondition.signal();
                                wedgeStatus.wedgeReady = true;
                                wedgeStatus.wedgeSent = false;
                                wedgeStatus.wedgeLength = 0;
                                continue;
                            }
                            case -86 -> {
                                setState(KdcState.WEDGE_STATE);
                                responseCondition.signal();
                                wedgeStatus.wedgeReady = true;
                                wedgeStatus.wedgeSent = true;
                                wedgeStatus.wedgeLength = 0;
                                continue;
                            }
                            default -> {
                                rxLength = 0;
                                if (barcodeInProgress & byteAtIdx == failByte) {
                                    sendInvalidBarcode();
                                    Log.d("KDCReader", "===== Invalid input ========");
                                }
                                continue;
                            }
                        }
                    }
                    case NOTIFY_STATE -> {
                        setState(KdcState.IDLE_STATE);
                        responseCondition.signal();
                        rxLength = 0;
                    }
                    case WEDGE_STATE -> {
                        if (wedgeStatus.wedgeReady) {
                            if (this.rxLength == 4) {
                                wedgeStatus.wedgeLength = (rxBuffer[1] & 0xFF) << 16 |
                                        (rxBuffer[2] & 0xFF) << 8 |
                                        (rxBuffer[3] & 0xFF);
                            }
                            if ((wedgeStatus.wedgeLength > 0) && (rxLength == (wedgeStatus.wedgeLength + 1))) {
                                wedgeData = readWedgeData();
                            }
                            if ((wedgeStatus.wedgeLength > 0) && (rxLength == (wedgeStatus.wedgeLength + 2))) {
                                dispatchWedgeData(wedgeData);
                                setState(KdcState.IDLE_STATE);
                                responseCondition.signal();
                                rxLength = 0;
                            } else if ((wedgeStatus.wedgeLength > 0) && (rxLength > (wedgeStatus.wedgeLength + 2))) {
                                dispatchWedgeData(wedgeData);
                                setState(KdcState.IDLE_STATE);
                                responseCondition.signal();
                                rxLength = 0;
                            }
                        }
                        continue;
                    }
                    case SYNC_STATE -> {
                        if (byteAtIdx == 10) {
                            setState(KdcState.IDLE_STATE);
                            responseCondition.signal();
                            rxLength = 0;
                        }
                    }
                    case DISCONNECT_STATE -> {
                        if (byteAtIdx == disconnectByte) {
                            setState(KdcState.IDLE_STATE);
                            responseCondition.signal();
                            rxLength = 0;
                        }
                    }
                    case COMMAND_STATE -> {
                        // the received bytes stay in the buffer as the command response
                        if (byteAtIdx == successByte) {
                            setState(KdcState.COMMAND_SUCCESSFUL);
                            responseCondition.signal();
                            commandResult = KdcState.COMMAND_SUCCESSFUL;
                        } else if (byteAtIdx == failByte) {
                            setState(KdcState.COMMAND_FAILED);
                            responseCondition.signal();
                            commandResult = KdcState.COMMAND_FAILED;
                        }
                    }
                    case COMMAND_SUCCESSFUL -> {
                        if (byteAtIdx == successByte) {
                            rxLength = 0;
                        }
                    }
                    default -> {
                        setState(KdcState.IDLE_STATE);
                        responseCondition.signal();
                    }
                }
            }
        } finally {
            rxLock.unlock();
        }
    }

    private void processFrameBytes(byte[] data, int numByte) {
        int remaining;

        int longestMessage;

        if (DebugLog.enabled && Log.isLoggable("KDCReaderR", Log.DEBUG)) {
            for (int i = 0; i < numByte; i++) {
                Log.d("KDCReaderR", "Received: " + String.format("[%d][%d:%x]", i, data[i], data[i]));
            }
            Log.d("KDCReaderR", String.format("[State: " + state + "][Length: %d]", numByte));
        }
        rxIndex = 0;

        rxLock.lock();
        int index = 0;
        // frame: STX, type ('S' response or 'E' event), 2 length bytes, payload, 2 CRC bytes
        while (numByte > index) {
            byte byteAtIdx = data[index];
            switch (rxLength) {
                case 0 -> {
                    if (connectionConfirmed && (byteAtIdx == successByte)) {
                        Log.d("KDCReader", "Connection confirmed");
                        connectionConfirmed = false;
                        rxLength = 0;
                        index += 1;
                        continue;
                    }
                    if (byteAtIdx == '\u0002') {
                        rxBuffer[rxLength++] = byteAtIdx;
                    } else {
                        Log.d("KDCReader", String.format(Locale.US, "Invalid Data Received [%d:0x%x]", byteAtIdx, byteAtIdx));
                        rxLength = 0;
                    }
                }
                case 1 -> {
                    if ((byteAtIdx == 83) || (byteAtIdx == 69)) {
                        rxBuffer[rxLength++] = byteAtIdx;
                    } else {
                        Log.d("KDCReader", "Invalid Data Received");
                        rxLength = 0;
                    }
                }
                case 2 -> rxBuffer[rxLength++] = byteAtIdx;
                case 3 -> {
                    byte[] lengthBytes = new byte[2];
                    rxBuffer[rxLength++] = byteAtIdx;
                    index++;
                    lengthBytes[0] = rxBuffer[2];
                    lengthBytes[1] = rxBuffer[3];
                    messageLength = ByteUtils.bytesToInt(lengthBytes);
                    continue;
                }
                default -> {
                    remaining = numByte - index;
                    longestMessage = messageLength - rxLength;
                    int numBytesRequested = Math.min(remaining, longestMessage);
                    DebugLog.debug("KDCReader", ("Index: " + index + " lenOfMessage: " + messageLength + " _rxBufferPtr: " + rxLength + " num: " + numBytesRequested));
                    if (numBytesRequested > 0) {
                        System.arraycopy(data, index, rxBuffer, rxLength, numBytesRequested);
                        index += numBytesRequested;
                        rxLength += numBytesRequested;
                    } else {
                        index++;
                    }
                    if (rxLength == messageLength) {
                        byte[] crcData = ByteUtils.shortToBytes(Crc16.compute(rxBuffer, rxLength - 2));
                        if ((crcData[0] == rxBuffer[rxLength - 2]) && (crcData[1] == rxBuffer[rxLength - 1])) {
                            if (state == KdcState.COMMAND_STATE) {
                                if (rxBuffer[1] == 83) {
                                    setState(KdcState.COMMAND_SUCCESSFUL);
                                    rxMessage = new byte[messageLength];
                                    System.arraycopy(rxBuffer, 0, rxMessage, 0, messageLength);
                                    responseCondition.signal();
                                    commandResult = KdcState.COMMAND_SUCCESSFUL;
                                } else {
                                    byte[] temp = new byte[rxLength];
                                    System.arraycopy(rxBuffer, 0, temp, 0, rxLength);
                                    CardDataResponse cardData = new CardDataResponse(temp, rxLength);
                                    dispatchResponse(cardData);
                                }
                            } else if (state == KdcState.IDLE_STATE) {
                                if (rxBuffer[1] == 83) {
                                    Log.d("KDCReader", "Response message is not acceptable in the idle state.");
                                } else {
                                    byte[] temp = new byte[rxLength];
                                    System.arraycopy(rxBuffer, 0, temp, 0, rxLength);
                                    CardDataResponse cardData = new CardDataResponse(temp, rxLength);
                                    dispatchResponse(cardData);
                                }
                            } else {
                                rxLength = 0;
                                messageLength = 0;
                                Log.d("KDCReader", ("This received data cannot be processed in [" + state + "]."));
                                continue;
                            }
                        } else {
                            Log.e("KDCReader", "CRC Error: " + String.format("%x %x", crcData[0], crcData[1]));
                        }
                    } else if (rxLength > messageLength) {
                        Log.e("KDCReader", "_rxBufferPtr can't be larger than lengthOfMessage. reset.");
                    } else {
                        continue;
                    }
                    rxLength = 0;
                    messageLength = 0;
                    continue;
                }
            }
            index++;
        }
        rxLock.unlock();
    }

    private ScanResult parseWedgeType() {
        int barcodeLength;
        ScanResult result = new ScanResult();
        if (!this.isSpecialModel() && !this.wedgeStatus.wedgeSent) {
            barcodeLength = rxBuffer[5];

        } else {
            barcodeLength = rxBuffer[6];

        }

        if (result.isValidLength(this.isSpecialModel(), barcodeLength)) {
            result.dataType = InputSource.BARCODE;
            result.barcodeSymbology = this.isSpecialModel() ? ScanResult.SYMBOLOGY_ALL[barcodeLength] : ScanResult.SYMBOLOGY_DEFAULTS[barcodeLength];
        } else if (result.isControlRange(barcodeLength)) {

            result.dataType = InputSource.NFC;
            result.nfcTag = ScanResult.NFC_TAG_TYPES[barcodeLength - 112];
        } else if (result.isTildeByte(barcodeLength)) {
            result.dataType = InputSource.MSR;
        } else if (result.isEscapeByte(barcodeLength)) {
            result.dataType = InputSource.MSR;
            result.encrypted = true;
        } else if (result.isTerminator(this.isSpecialModel(), barcodeLength)) {
            result.dataType = InputSource.GPS;
        } else {
            result.dataType = InputSource.UNKNOWN;
        }
        return result;
    }

    private void initialize(BluetoothDevice device, boolean reconnect, OnDecodeListener wedgeListener, ReplyListener barcodeListener, OnScanListener gpsListener, OnResultListener msrListener, OnBarcodeListener nfcListener, EventListener responseListener, StateListener connectionListener, boolean secureMode) {
        this.initializing = true;
        this.connection = new BluetoothConnection(this, this, secureMode);
        this.autoReconnect = reconnect;
        this.reconnecting = false;
        this.active = true;
        this.secureMode = secureMode;
        this.device = device;
        this.wedgeListener = wedgeListener;
        this.gpsListener = gpsListener;
        this.barcodeListener = barcodeListener;
        this.msrListener = msrListener;
        this.nfcListener = nfcListener;
        this.responseListener = responseListener;
        this.connectionListener = connectionListener;
        if (device == null) {
            if (reconnect) {
                this.connection.startAccepting();
            } else {
                this.searchBondedDevices();
            }
        } else {
            this.connectDevice();
        }

        this.initializing = false;
        this.wedgeFormat = new ReaderSettings();
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void searchBondedDevices() {
        boolean wasSearching = this.searching;
        this.searching = false;

        try {
            Iterator<BluetoothDevice> iterator = getBondedKdcDevices().iterator();

            while (iterator.hasNext()) {
                this.device = iterator.next();
                if (this.connectDevice()) {
                    this.searching = wasSearching;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.connection.startAccepting();
        this.searching = wasSearching;
    }

    private void formatWedgeOutput(ScanResult scanResult) {
        StringBuilder builder = new StringBuilder();
        String delimiter = getDelimiter(this.wedgeFormat.delimiter);
        if (this.wedgeFormat.prefixEnabled) {
            builder.append(this.deviceInfo.getSerialNumber());
            builder.append(delimiter);
        }
        if (this.wedgeFormat.suffixEnabled) {
            builder.append(scanResult.dataType == InputSource.BARCODE ? scanResult.barcodeSymbology : scanResult.nfcTag);
            builder.append(delimiter);
        }
        if (this.wedgeStatus.wedgeSent) {
            builder.append(scanResult.nfcUid);
            if (scanResult.nfcRawData != null) {
                builder.append(delimiter);
                builder.append(scanResult.nfcData);
            }
        } else {
            builder.append(scanResult.dataType == InputSource.MSR ? scanResult.getMsrData() : scanResult.getData());
        }
        if (this.wedgeFormat.echoEnabled && scanResult.gpsData != null) {
            builder.append(delimiter);
            builder.append(scanResult.gpsData);
        }
        if (this.wedgeFormat.sendEnabled) {
            builder.append(delimiter);
            builder.append(scanResult.timestamp);
        }
        scanResult.record = builder.append(getTerminator(this.wedgeFormat.lineEnding)).toString();
    }

    private void dispatchWedgeData(ScanResult scanResult) {
        this.waitingForResponse = false;
        if (scanResult == null) {
            Log.e("KDCReader", "wedgeData is null.");
            return;
        }
        switch (scanResult.dataType) {
            case BARCODE:
                if (this.barcodeListener == null) {
                    break;
                }
                if (this.barcodeThread != null) {
                    this.barcodeThread.interrupt();
                    this.barcodeThread = null;
                }
                this.barcodeThread = new BarcodeWedgeThread(scanResult);
                this.barcodeThread.start();
                return;
            case NFC:
                if (this.nfcListener == null) {
                    break;
                }
                if (this.nfcThread != null) {
                    this.nfcThread.interrupt();
                    this.nfcThread = null;
                }
                this.nfcThread = new NfcWedgeThread(scanResult);
                this.nfcThread.start();
                return;
            case MSR:
                if (this.msrListener == null) {
                    break;
                }
                if (this.msrThread != null) {
                    this.msrThread.interrupt();
                    this.msrThread = null;
                }
                this.msrThread = new MsrWedgeThread(scanResult);
                this.msrThread.start();
                return;
            case GPS:
                if (this.gpsListener == null) {
                    break;
                }
                if (this.gpsThread != null) {
                    this.gpsThread.interrupt();
                    this.gpsThread = null;
                }
                this.gpsThread = new GpsWedgeThread(scanResult);
                this.gpsThread.start();
                return;
            default:
                break;
        }
        if (this.wedgeListener != null) {
            if (this.defaultThread != null) {
                this.defaultThread.interrupt();
                this.defaultThread = null;
            }
            this.defaultThread = new DefaultWedgeThread(scanResult);
            this.defaultThread.start();
        }
    }

    private void dispatchResponse(CardDataResponse response) {
        if (response.parseResponse()) {
            if (this.responseListener == null) {
                return;
            }
            if (this.responseThread != null) {
                this.responseThread.interrupt();
                this.responseThread = null;
            }
            this.responseThread = new ResponseThread(response);
            this.responseThread.start();
        }
    }

    private void parseGpsData(ScanResult scanResult) {
        int gpsStart = scanResult.data.indexOf("<G|P/S]");
        if (gpsStart > -1) {
            String gpsPart = scanResult.data.substring(gpsStart);
            scanResult.data = scanResult.data.substring(0, gpsStart);
            String fields = gpsPart.substring(gpsPart.indexOf("]") + 1);
            int latitudeEnd = fields.indexOf(",");
            String latitude = fields.substring(0, latitudeEnd);
            String afterLatitude = fields.substring(latitudeEnd + 1);
            int northSouthEnd = afterLatitude.indexOf(";");
            boolean south = !"N".equalsIgnoreCase(afterLatitude.substring(0, northSouthEnd));
            String longitudePart = afterLatitude.substring(northSouthEnd + 1);
            int longitudeEnd = longitudePart.indexOf(",");
            String longitude = longitudePart.substring(0, longitudeEnd);
            String eastWestPart = longitudePart.substring(longitudeEnd + 1);
            this.setGpsLocation(south, "W".equalsIgnoreCase(eastWestPart.substring(0, eastWestPart.indexOf(";"))), latitude, longitude);
            scanResult.gpsData = String.format(Locale.US, "%f,%f", this.gpsLatitude, this.gpsLongitude);
        }

    }

    private void decodeMsrData(ScanResult scanResult) {
        if (scanResult.dataType == InputSource.MSR) {
            boolean decrypted = false;
            if (scanResult.encrypted && this.decryptEnabled) {
                byte[] decryptedData = this.decryptMsrData(scanResult);
                if (decryptedData != null) {
                    scanResult.msrRawData = decryptedData;
                    scanResult.msrData = new String(decryptedData);
                    int end = scanResult.msrData.indexOf("<M/S|R]");
                    if (end > 0) {
                        scanResult.msrData = scanResult.msrData.substring(0, end);
                    }
                    decrypted = true;
                }
            }
            if (!decrypted) {
                scanResult.msrRawData = scanResult.rawData;
                scanResult.msrData = scanResult.data;
            }
        }

    }

    private void decodeKeyData(ScanResult scanResult) {
        if (!this.wedgeStatus.wedgeSent) {
            return;
        }
        byte[] rawData = scanResult.rawData;
        // first byte holds the length of the identifier that follows
        byte[] identifier = new byte[rawData[0]];
        System.arraycopy(rawData, 1, identifier, 0, rawData[0]);
        scanResult.nfcUid = toHexString(identifier);
        reverseBytes(identifier);
        scanResult.nfcUidReversed = toHexString(identifier);
        byte[] fullData = scanResult.rawData;
        if (fullData.length == 16) {
            return;
        }
        scanResult.nfcRawData = new byte[fullData.length - 16];
        System.arraycopy(fullData, 16, scanResult.nfcRawData, 0, fullData.length - 16);
        scanResult.nfcData = toHexString(scanResult.nfcRawData);
    }

    private static void reverseBytes(byte[] data) {
        int end = data.length - 1;
        for (int start = 0; start < end; start++, end--) {
            byte temp = data[start];
            data[start] = data[end];
            data[end] = temp;
        }
    }

    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean wakeupKdc() {
        if (!this.active) {
            return false;
        }
        setState(KdcState.COMMAND_STATE);
        rxLock.lock();
        int attemptsLeft = 6;
        int pendingWakeups = 0;
        boolean awake = false;
        try {
            while (true) {
                if (this.connection != null) {
                    this.rxLength = 0;
                    Log.d("KDCReader", "WakeupKDC");
                    if (this.connection.write("W".getBytes())) {
                        pendingWakeups++;
                        responseCondition.await(500L, TimeUnit.MILLISECONDS);
                    }
                }
                if (this.state == KdcState.COMMAND_SUCCESSFUL) {
                    // consume the acknowledgements of the earlier wakeup attempts
                    while (pendingWakeups > 1) {
                        pendingWakeups--;
                        awake = true;
                        try {
                            setState(KdcState.COMMAND_STATE);
                            this.commandResult = KdcState.COMMAND_STATE;
                            responseCondition.await(500L, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return awake;
                        }
                    }
                    awake = true;
                } else if (this.state == KdcState.COMMAND_FAILED) {
                    setState(KdcState.COMMAND_STATE);
                    this.commandResult = KdcState.COMMAND_STATE;
                }
                attemptsLeft--;
                if (this.connection == null) {
                    return awake;
                }
                if (this.state == KdcState.COMMAND_SUCCESSFUL || attemptsLeft <= 0 || awake) {
                    return awake;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return awake;
        } finally {
            rxLock.unlock();
        }
    }

    private void writeCommand(byte[] command, long timeoutMillis, boolean directWrite) {
        if (this.connection == null || command == null) {
            return;
        }
        if (!this.isPosDevice()) {
            this.rxLength = 0;
        }
        if (DebugLog.enabled && Log.isLoggable("KDCReaderW", Log.DEBUG)) {
            for (int i = 0; i < command.length; i++) {
                Log.d("KDCReaderW", String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, command[i], command[i]));
            }
        }
        if (!this.active) {
            setState(KdcState.COMMAND_FAILED);
            this.commandResult = KdcState.COMMAND_FAILED;
            return;
        }
        rxLock.lock();
        boolean signalled = false;
        try {
            setState(KdcState.COMMAND_STATE);
            this.commandResult = KdcState.COMMAND_STATE;
            this.messageLength = 0;
            this.rxIndex = 0;
            boolean written = directWrite ? this.connection.writeRaw(command, false) : this.connection.write(command);
            signalled = written && responseCondition.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (!signalled) {
                setState(KdcState.COMMAND_FAILED);
                this.commandResult = KdcState.COMMAND_FAILED;
            }
            rxLock.unlock();
        }
        if (this.commandResult == KdcState.COMMAND_FAILED) {
            Log.d("KDCReader", "========== Command failed ============");
        }
    }

    private void beginDisconnect(boolean force) {
        synchronized (this) {
            this.disconnecting = true;
        }
        this.stopConnection(force);
    }

    private void sendInvalidBarcode() {
        ScanResult result = new ScanResult();
        result.dataType = InputSource.BARCODE;
        this.dispatchWedgeData(result);
    }

    public static ArrayList<BluetoothDevice> getBondedKdcDevices() {
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice bondedDevice : adapter.getBondedDevices()) {
                if (bondedDevice != null && bondedDevice.getName() != null && bondedDevice.getName().startsWith("KDC")) {
                    devices.add(bondedDevice);
                }
            }
        }
        return devices;
    }

    public static String getDelimiter(Delimiter delimiter) {
        if (delimiter != null) {
            switch (delimiter) {
                case TAB:
                    return "\t";
                case SPACE:
                    return " ";
                case COMMA:
                    return ",";
                case SEMICOLON:
                    return ";";
                default:
                    break;
            }
        }
        return "";
    }

    public static String getTerminator(LineTerminator terminator) {
        if (terminator != null) {
            switch (terminator) {
                case LF:
                    return "\n";
                case CR:
                    return "\r";
                case CRnLF:
                    return "\r\n";
                case TAB:
                    return "\t";
                default:
                    break;
            }
        }
        return "";
    }

    private void setGpsLocation(boolean south, boolean west, String latitude, String longitude) {
        this.gpsLatitude = this.parseCoordinate(latitude);
        this.gpsLongitude = this.parseCoordinate(longitude);
        if (south) {
            this.gpsLatitude = -this.gpsLatitude;
        }
        if (west) {
            this.gpsLongitude = -this.gpsLongitude;
        }
    }

    private void setState(KdcState newState) {
        if (newState != this.state) {
            this.state = newState;
        }
    }

    private boolean configureReader() {
        DebugLog.debug("KDCReader", "ConfigureKDCReader");
        Connection currentConnection = this.connection;
        if (currentConnection != null) {
            DeviceInfo cachedInfo = currentConnection.getDeviceInfo();
            this.deviceInfo = cachedInfo;
            if (cachedInfo != null) {
                if (cachedInfo.getDeviceModel() != KdcModel.UNKNOWN) {
                    DebugLog.debug("KDCReader", "get Cached KDCDeviceInfo ");
                    return true;
                }
                DebugLog.debug("KDCReader", "get Cached KDCDeviceInfo but invalid.");
                this.connection.setDeviceInfo(null);
            }
        }
        String modelName = null;
        for (int attempt = 0; attempt < 4; attempt++) {
            synchronized (this) {
                if (this.disconnecting || !this.active) {
                    DebugLog.debug("KDCReader", "configuring KDCReader has failed disconnect: " + this.disconnecting + " activate: " + this.active);
                    return true;
                }
            }
            modelName = this.getModelName();
            if (modelName != null) {
                break;
            }
        }
        if (modelName == null) {
            return false;
        }
        this.deviceInfo = new DeviceInfo(modelName);
        if (this.deviceInfo.getDeviceModel() == KdcModel.UNKNOWN) {
            Log.e("KDCReader", "Detected as unknown device");
            this.deviceInfo = null;
            return false;
        }
        if (!this.isPosDevice()) {
            Log.d("KDCReader", "Non POS device");
            String version = this.getVersion();
            if (this.deviceInfo != null) {
                this.deviceInfo.setFirmwareVersion(version);
            }
            OutputMode format = OutputMode.PACKET_DATA;
            this.setDataFormat(format);
            if (this.deviceInfo != null && this.deviceInfo.isStandardModel()) {
                this.setDataMode(FrameType.PACKET);
            }
            if (this.deviceInfo != null) {
                this.deviceInfo.setPacketType(format);
            }
            if (this.deviceInfo != null && this.deviceInfo.supportsUsb()) {
                this.enableGrfs(true);
            }
        } else {
            Log.d("KDCReader", "POS device");
        }
        if (this.deviceInfo != null && this.deviceInfo.supportsBluetooth()) {
            try {
                this.deviceInfo.setName(this.device.getName());
                this.deviceInfo.setAddress(this.device.getAddress());
                if (!this.isPosDevice()) {
                    this.deviceInfo.setBluetoothVersion(this.getBluetoothVersion());
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.deviceInfo.setName("");
                this.deviceInfo.setAddress("");
            }
        }
        if (this.connection != null) {
            this.connection.setDeviceInfo(this.deviceInfo);
        }
        return true;
    }

    void clearAwaitingConnection() {
        this.awaitingConnection = false;
    }

    String getVersion() {
        return this.sendCommand(new Command("V")).getDataString();
    }

    String getModelName() {
        return this.sendCommand(new Command("M")).getDataString();
    }

    boolean setDataFormat(OutputMode format) {
        Response response = this.sendCommand(new Command("w", format.ordinal()));
        if (this.deviceInfo != null) {
            this.deviceInfo.setPacketType(this.getDataFormat());
        }
        return response.isSuccess();
    }

    @Override
    public void onConnectionChanged(BluetoothDevice device, int newState) {
        Log.i("KDCReader", "ConnectionChanged(" + newState + ")");
        pendingDevices.add(device);
        pendingStates.add(newState);
        while (!pendingStates.isEmpty()) {
            BluetoothDevice queuedDevice = (BluetoothDevice) pendingDevices.remove(0);
            int queuedState = (Integer) pendingStates.remove(0);
            switch (queuedState) {
                case 0:
                    if (this.connection != null) {
                        this.connection.setDeviceInfo(null);
                    }
                    break;
                case 3:
                    this.device = this.connection.getConnectedDevice();
                    this.reconnectAllowed = true;
                    if (!this.configureReader()) {
                        Log.d("KDCReader", "ConfigureKDCReader failed...");
                        if (this.isConnected()) {
                            if (this.retryCount < 3) {
                                this.retryCount++;
                                this.reconnectAllowed = false;
                                Log.d("KDCReader", "It will be reconnected.");
                                this.reconnectDevice(queuedDevice, true);
                            } else {
                                Log.d("KDCReader", "Max retry... It will be disconnected.");
                                this.disconnect();
                            }
                        } else {
                            Log.d("KDCReader", "Do not reconnect because connection is already closed.");
                        }
                    } else {
                        this.awaitingConnection = false;
                    }
                    break;
                case 4:
                    if (!this.initializing) {
                        this.finishDisconnect();
                        if (this.connection != null) {
                            this.connection.setDeviceInfo(null);
                        }
                    }
                    this.reconnectAllowed = true;
                    break;
                case 5:
                    this.clearAwaitingConnection();
                    if (this.connection != null) {
                        this.connection.setDeviceInfo(null);
                    }
                    this.reconnectAllowed = true;
                    break;
                case 6:
                    this.configureReader();
                    this.awaitingConnection = false;
                    break;
                default:
                    break;
            }
            if (this.connectionListener != null && this.reconnectAllowed) {
                this.retryCount = 0;
                this.connectionListener.onStateChanged(queuedDevice, queuedState);
            }
        }
    }

    @Override
    public void onData(byte[] data, int length) {
        if (this.isPosDevice()) {
            this.processFrameBytes(data, length);
        } else {
            this.processStateByte(data, length);
        }
    }

    public void disconnect() {
        this.beginDisconnect(false);
    }

    public boolean enableGrfs(boolean enable) {
        return this.sendCommand(new Command("GRFS", enable)).isSuccess();
    }

    public String getBluetoothVersion() {
        return this.sendCommand(new Command("bTV")).getDataString();
    }

    public OutputMode getDataFormat() {
        return OutputMode.fromOrdinal(ByteUtils.bytesToInt(this.sendCommand(new Command("GnF")).getData()));
    }

    public boolean isConnected() {
        return this.connection != null && this.connection.isConnected();
    }

    public boolean isSpecialModel() {
        if (this.deviceInfo == null) {
            return false;
        }
        return this.deviceInfo.supportsWifi();
    }

    public boolean isPosDevice() {
        return this.deviceInfo != null && this.deviceInfo.supportsBattery();
    }

    public boolean setDataMode(FrameType mode) {
        return this.sendCommand(new Command("GnMDS", mode.ordinal())).isSuccess();
    }

    static {
        rxBuffer = new byte[4194304];
        pendingStates = new Vector();
        pendingDevices = new Vector();
    }

    public KdcReader(BluetoothDevice device, OnDecodeListener wedgeListener, ReplyListener barcodeListener, OnScanListener gpsListener, OnResultListener msrListener, OnBarcodeListener nfcListener, StateListener connectionListener, boolean secureMode) {
        this.successByte = 64;
        this.failByte = 33;
        this.wedgeModeByte = 3;
        this.syncByte = -2;
        this.disconnectByte = 10;
        this.idleByte = -86;
        this.wedgeStartByte = 3;
        this.wedgeLengthOne = 1;
        this.wedgeLengthThree = 3;
        this.wedgeLengthOne2 = 1;
        this.wedgeLengthFour = 4;
        this.disconnecting = false;
        this.scanning = false;
        this.awaitingConnection = false;
        this.searching = false;
        this.disconnectPending = false;
        this.rxLength = 0;
        this.waitingForResponse = false;
        this.state = KdcState.IDLE_STATE;
        this.commandResult = KdcState.COMMAND_STATE;
        this.wedgeStatus = new WedgeStatus();
        this.gpsLongitude = -1.0F;
        this.gpsLatitude = -1.0F;
        this.barcodeInProgress = false;
        this.device = null;
        this.connection = null;
        this.secureMode = false;
        this.deviceInfo = null;
        this.wedgeFormat = null;
        this.initializing = true;
        this.barcodeThread = null;
        this.nfcThread = null;
        this.msrThread = null;
        this.gpsThread = null;
        this.defaultThread = null;
        this.messageLength = 0;
        this.responseThread = null;
        this.connectionConfirmed = false;
        this.rxLock = new ReentrantLock();
        this.responseCondition = this.rxLock.newCondition();
        this.reconnecting = false;
        this.autoReconnect = false;
        this.active = false;
        this.connectThread = null;
        this.reconnectAllowed = true;
        this.retryCount = 0;
        this.decryptEnabled = false;
        this.initialize(device, false, wedgeListener, barcodeListener, gpsListener, msrListener, nfcListener, null, connectionListener, secureMode);
    }

    class ResponseThread extends Thread {
        private CardDataResponse response;

        ResponseThread(CardDataResponse response) {
            this.response = response;
        }

        @Override
        public void run() {
            if (KdcReader.this.responseListener != null) {
                KdcReader.this.responseListener.onEvent(response);
            }
            KdcReader.this.resetAfterCallback();
        }
    }

    class DefaultWedgeThread extends Thread {
        private ScanResult scanResult;

        DefaultWedgeThread(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        @Override
        public void run() {
            if (KdcReader.this.wedgeListener != null) {
                KdcReader.this.wedgeListener.onDecode(scanResult);
            }
            KdcReader.this.resetAfterCallback();
        }
    }

    class GpsWedgeThread extends Thread {
        private ScanResult scanResult;

        GpsWedgeThread(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        @Override
        public void run() {
            if (KdcReader.this.gpsListener != null) {
                KdcReader.this.gpsListener.onScan(scanResult);
            }
            KdcReader.this.resetAfterCallback();
        }
    }

    class MsrWedgeThread extends Thread {
        private ScanResult scanResult;

        MsrWedgeThread(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        @Override
        public void run() {
            if (KdcReader.this.msrListener != null) {
                KdcReader.this.msrListener.onResult(scanResult);
            }
            KdcReader.this.resetAfterCallback();
        }
    }

    class NfcWedgeThread extends Thread {
        private ScanResult scanResult;

        NfcWedgeThread(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        @Override
        public void run() {
            if (KdcReader.this.nfcListener != null) {
                KdcReader.this.nfcListener.onBarcode(scanResult);
            }
            KdcReader.this.resetAfterCallback();
        }
    }

    class BarcodeWedgeThread extends Thread {
        private ScanResult scanResult;

        BarcodeWedgeThread(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        @Override
        public void run() {
            KdcReader.this.barcodeInProgress = false;
            if (KdcReader.this.barcodeListener != null) {
                KdcReader.this.barcodeListener.onMessage(scanResult);
            }
            if (scanResult.gpsData != null && KdcReader.this.gpsListener != null) {
                KdcReader.this.gpsListener.onScan(scanResult);
            }
            KdcReader.this.resetAfterCallback();
        }
    }

    private static class WedgeStatus {
        boolean wedgeReady = false;
        boolean wedgeSent = false;
        int wedgeLength = 0;
    }

    private enum KdcState {
        IDLE_STATE,
        NOTIFY_STATE,
        WEDGE_STATE,
        SYNC_STATE,
        DISCONNECT_STATE,
        COMMAND_STATE,
        COMMAND_SUCCESSFUL,
        COMMAND_FAILED
    }
}
