package bluetooth3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import bluetooth.BluetoothPluginTest;
import testing.FakeKdcReader;

@RunWith(RobolectricTestRunner.class)
public class KdcReaderTest {
    private static final byte[] TIME = {99, 33, 55, (byte) 173};

    @Test
    public void wedgeFramesAreParsedAndHandedToTheirListener() throws Exception {
        BlockingQueue<ScanResult> barcodes = new LinkedBlockingQueue<>();
        BlockingQueue<ScanResult> others = new LinkedBlockingQueue<>();
        KdcReader reader = new KdcReader(null, others::add, barcodes::add, null, null, null, null, false);
        ReflectionHelpers.setField(reader, "deviceInfo", new DeviceInfo("KD3A123456"));

        byte[] frame = FakeKdcReader.wedgeFrame(6, "ABC-123", TIME);
        reader.onData(frame, frame.length);
        ScanResult barcode = barcodes.poll(5, TimeUnit.SECONDS);
        assertEquals("ABC-123", barcode.getData());
        assertEquals(7, barcode.dataLength);
        assertEquals(BarcodeSymbology.CODE128, barcode.getBarcodeSymbology());
        Calendar time = Calendar.getInstance();
        time.setTime(barcode.timestamp);
        assertEquals(List.of(2024, Calendar.DECEMBER, 16, 15, 30, 45), List.of(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE), time.get(Calendar.SECOND)));

        // a magnetic stripe frame (type byte 0x7E) with no stripe listener goes to the default one
        frame = FakeKdcReader.wedgeFrame(0x7E, "%B4111^DOE/J^25", TIME);
        reader.onData(frame, frame.length);
        ScanResult stripe = others.poll(5, TimeUnit.SECONDS);
        assertEquals(InputSource.MSR, stripe.dataType);
        assertEquals("%B4111^DOE/J^25", stripe.getMsrData());
        assertTrue(barcodes.isEmpty());
    }

    @Test
    public void commandsSucceedOnAtSignAndFailOnExclamationMark() throws Exception {
        String address = "00:11:22:33:44:77";
        CompletableFuture<KdcReader> opening = open(address);
        FakeKdcReader device = new FakeKdcReader(FakeKdcReader.awaitSocket(address), "KD3A123456");
        device.start();
        try {
            KdcReader reader = opening.get(20, TimeUnit.SECONDS);
            assertTrue(reader.isConnected());
            assertEquals(OutputMode.PACKET_DATA, reader.getDataFormat());

            assertTrue(reader.setDataMode(FrameType.PACKET));
            device.reply("GnMDS1#", "!");
            assertFalse(reader.setDataMode(FrameType.PACKET));
        } finally {
            device.finish();
        }
    }

    @Test
    public void modelComesFromTheSerialAndAnUnknownOneIsRefused() throws Exception {
        assertEquals(KdcModel.KDC200, new DeviceInfo("KD3A123456").getDeviceModel());
        assertTrue(new DeviceInfo("KDaA123456").supportsBattery());
        assertEquals(KdcModel.UNKNOWN, new DeviceInfo("KD#A123456").getDeviceModel());
        assertEquals(KdcModel.UNKNOWN, new DeviceInfo("KD3A").getDeviceModel());

        String address = "00:11:22:33:44:88";
        CompletableFuture<KdcReader> opening = open(address);
        FakeKdcReader device = new FakeKdcReader(FakeKdcReader.awaitSocket(address), "KD#A123456");
        device.start();
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!device.commands.contains("M") && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            // the reader drops the link to try again: let that attempt fail
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            KdcReader reader = opening.get(20, TimeUnit.SECONDS);
            assertNull(ReflectionHelpers.getField(reader, "deviceInfo"));
            assertEquals(List.of("W", "M"), device.commands);
        } finally {
            device.finish();
        }
    }

    private static CompletableFuture<KdcReader> open(String address) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(BluetoothPluginTest.device(address, "KDC200", 0x1F00)));
        return CompletableFuture.supplyAsync(() -> new KdcReader(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                null, result -> { }, null, null, null, null, false));
    }
}
