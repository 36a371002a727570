package app.scanner.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bluetooth.BluetoothPlugin;
import bluetooth2.BluetoothDeviceInstance;
import bluetooth2.ConnectCallback;
import bluetooth2.DeviceConfig;
import scanner.ScannerPlugin;
import testing.FakeKdcReader;
import testing.Host;

/**
 * Each driver connects over Robolectric's RFCOMM socket; the test writes what the device sends
 * and reads the scan stream.
 */
@RunWith(RobolectricTestRunner.class)
public class DriversTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Host host = new Host();
    private final List<ScannerDriver> drivers = new ArrayList<>();
    private Host.Events scans;

    @Before
    public void attach() throws InterruptedException {
        new ScannerPlugin().onAttachedToEngine(host.binding);
        scans = host.listen("com.necs.wms/scan");
        host.startBluetooth();
    }

    @After
    public void disconnect() {
        drivers.forEach(ScannerDriver::disconnect);
    }

    @Test
    public void genericAimScanGoesFromConnectToTheScanStream() throws Exception {
        shadowOf(host.app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothPlugin plugin = new BluetoothPlugin();
        plugin.onAttachedToEngine(host.binding);
        Host.awaitBluetoothReady();
        host.call("com.necs.wms/bluetooth/methods", "connect",
                List.of(Map.of("name", "Ring", "address", ADDRESS, "driverID", "generic_aim", "enabled", true)));
        List<BluetoothDeviceInstance> sessions = ReflectionHelpers.getField(plugin, "pairingSessions");
        ScannerDriver driver = connected(sessions.get(0));

        send(driver, "]E0012345678905\r\n", 1);
        send(driver, "0012345678905\r\n", 0);

        assertEquals(List.of("{\"data\":\"012345678905\",\"symbology\":\"upc\"}"), scans.all());
    }

    @Test
    public void genericHoneywellReadsTheSymbolCode() throws Exception {
        send(start("generic_honeywell"), "jABC123\r\n", 1);

        assertEquals(List.of("{\"data\":\"ABC123\",\"symbology\":\"128\"}"), scans.all());
    }

    @Test
    public void motorolaDecodesTheSymbologyIdAndNormalizesCode39() throws Exception {
        ScannerDriver driver = start("motorola_se95x");
        send(driver, "XB*ABC-123*\r", 1);
        send(driver, "XA012345678905\r", 1);

        assertEquals(List.of("{\"data\":\"ABC-123\",\"symbology\":\"39\"}",
                "{\"data\":\"012345678905\",\"symbology\":\"upc\"}"), scans.all());
    }

    @Test
    public void socketChs7XiReadsTheAimIdAfterTheData() throws Exception {
        send(start("socketchs7Xi"), "S\u00060012345678905\r]E0", 1);

        assertEquals(List.of("{\"data\":\"0012345678905\",\"symbology\":\"upc\"}"), scans.all());
    }

    @Test
    public void doranWeightsReachTheStream() throws Exception {
        ScannerDriver driver = start("doran7000xl");
        for (String reading : new String[] {"12.5 lb", "- 2 kg", "3 lb 4 oz", "scale busy"}) {
            send(driver, reading + "\r\n", 1);
        }

        assertEquals(List.of("12.5", "-2", "3.25", "ERR"), data(scans));
    }

    @Test
    public void riceLakeStreamSendsEachNewReadingInPounds() throws Exception {
        ScannerDriver driver = start("ricelakecw90stream");
        send(driver, "\u0002 0012.5 L  \u0002 0012.5 L  \u0002 0002.0 K  \u0002 0001.0 X  \u0002-0016.0 O  \u0002", 3);

        assertEquals(List.of("12.500000", "4.409240", "-1.000000"), data(scans));
    }

    @Test
    public void aDroppedLinkIsReportedAndReconnectingKeepsOneReceiver() throws Exception {
        ScannerDriver driver = start("generic_aim");
        // the device end goes away, so every further read fails
        Thread device = new Thread(() -> {
            try {
                shadowOf(driver.getConnection().socket).getInputStreamFeeder().write('x');
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        device.start();
        device.join();
        awaitStatus(driver, ScannerDriver.ConnectionStatus.DISCONNECTED);

        Intent dropped = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        host.app.sendBroadcast(dropped);
        ShadowLooper.idleMainLooper();
        driver.connect(new ConnectCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess() {
            }
        });

        assertEquals(ScannerDriver.ConnectionStatus.CONNECTED, driver.getStatus());
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(dropped).size());
    }

    @Test
    public void koamtacReaderScanGoesThroughTheKdcProtocolToTheStream() throws Exception {
        String address = "00:11:22:33:44:66";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                java.util.Set.of(bluetooth.BluetoothPluginTest.device(address, "KDC200[123]", 0x1F00)));
        // an address that is not bonded fails to connect
        ScannerDriver stranger = new BluetoothDeviceInstance(new DeviceConfig("Koamtac", "00:11:22:33:44:67", "null", true)).getDriver();
        awaitStatus(stranger, ScannerDriver.ConnectionStatus.CONNECTION_FAILURE);
        BluetoothDeviceInstance session = new BluetoothDeviceInstance(new DeviceConfig("Koamtac", address, "null", true));
        BluetoothSocket socket = FakeKdcReader.awaitSocket(address);
        FakeKdcReader reader = new FakeKdcReader(socket, "KD3A123456");
        reader.start();
        try {
            connected(session);
            assertEquals(List.of("W", "M", "W", "V", "W", "w1#", "W", "GnF", "W", "GnMDS1#"), reader.commands);

            reader.send(FakeKdcReader.wedgeFrame(0, "4006381333931", new byte[] {99, 33, 55, (byte) 173}));
            Host.await(scans, 1, 5000);
            // disconnecting closes the reader's link
            session.getDriver().disconnect();
            assertFalse(socket.isConnected());
        } finally {
            reader.finish();
        }

        assertEquals(List.of("{\"data\":\"4006381333931\",\"symbology\":\"ean\"}"), scans.all());
    }

    private ScannerDriver start(String driverId) throws InterruptedException {
        return connected(new BluetoothDeviceInstance(new DeviceConfig("Device", ADDRESS, driverId, true)));
    }

    private ScannerDriver connected(BluetoothDeviceInstance session) throws InterruptedException {
        ScannerDriver driver = session.getDriver();
        drivers.add(driver);
        awaitStatus(driver, ScannerDriver.ConnectionStatus.CONNECTED);
        return driver;
    }

    private static void awaitStatus(ScannerDriver driver, ScannerDriver.ConnectionStatus status) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (driver.getStatus() != status && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(status, driver.getStatus());
    }

    /** Writes what the device sends, then waits for the scans it gives (after the reader's 250 ms gap). */
    private void send(ScannerDriver driver, String bytes, int scanCount) throws Exception {
        int before = scans.size();
        BluetoothSocket socket = driver.getConnection().socket;
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(bytes.getBytes(StandardCharsets.ISO_8859_1));
        feeder.flush();
        Host.await(scans, before + Math.max(scanCount, 1), scanCount == 0 ? 1000 : 5000);
    }

    private static List<String> data(Host.Events events) throws Exception {
        List<String> values = new ArrayList<>();
        for (Object event : events.all()) {
            values.add(new org.json.JSONObject((String) event).getString("data"));
        }
        return values;
    }
}
