/*
 * Checks the KDC reader driver against a scripted device. Frames are either fed straight into
 * onData, or a FakeKdcReader thread plays the device end of the simulated RFCOMM socket that the
 * reader opens. The open helper bonds a simulated device and builds the reader on a pool thread.
 * Meanwhile the test finds the socket with awaitSocket and starts the fake, whose replies it can
 * change mid-test. DeviceInfo is checked for what it derives from a serial, and the card data
 * types for surviving a Parcel round trip.
 */
package bluetooth3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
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
    /**
     * Four time bytes placed at the end of each wedge frame; the first test expects the reader to
     * turn them into the calendar fields it asserts.
     */
    private static final byte[] TIME = {99, 33, 55, (byte) 173};

    @Test
    public void wedgeFramesAreParsedAndHandedToTheirListener() throws Exception {
        BlockingQueue<ScanResult> barcodes = new LinkedBlockingQueue<>();
        BlockingQueue<ScanResult> others = new LinkedBlockingQueue<>();
        // No Bluetooth device is given, so nothing connects. As the assertions below show, the
        // second listener gets non-barcode input and the third gets barcodes.
        KdcReader reader = new KdcReader(null, others::add, barcodes::add, null, null, null, null, false);
        // No connection takes place here, so the serial-derived device info is set directly to let
        // onData parse frames as a KDC200.
        ReflectionHelpers.setField(reader, "deviceInfo", new DeviceInfo("KD3A123456"));

        // Symbology index 6 with a 7-character payload gives an 18-byte frame whose length field
        // holds 16, and the reader must report CODE128 with dataLength 7.
        byte[] frame = FakeKdcReader.wedgeFrame(6, "ABC-123", TIME);
        reader.onData(frame, frame.length);
        // Polling with a timeout means a result that never arrives fails the test instead of
        // hanging it.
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
        // The stripe frame must not also reach the barcode listener.
        assertTrue(barcodes.isEmpty());
    }

    @Test
    public void commandsSucceedOnAtSignAndFailOnExclamationMark() throws Exception {
        String address = "00:11:22:33:44:77";
        CompletableFuture<KdcReader> opening = open(address);
        // awaitSocket blocks until the reader's connected thread has a socket for this address, so
        // the fake is attached only after the link exists.
        FakeKdcReader device = new FakeKdcReader(FakeKdcReader.awaitSocket(address), "KD3A123456");
        device.start();
        try {
            KdcReader reader = opening.get(20, TimeUnit.SECONDS);
            assertTrue(reader.isConnected());
            assertEquals(OutputMode.PACKET_DATA, reader.getDataFormat());

            // The fake answers GnMDS1# with @ by default, so this change succeeds; replacing that
            // reply with ! makes the next one fail.
            assertTrue(reader.setDataMode(FrameType.PACKET));
            device.reply("GnMDS1#", "!");
            assertFalse(reader.setDataMode(FrameType.PACKET));

            // after a success, a command whose wakeup gets no answer fails too
            device.reply("GnMDS1#", "@");
            assertTrue(reader.setDataMode(FrameType.PACKET));
            // replies.get now returns null for W, so the fake reads the wakeup without writing
            // anything back.
            device.reply("W", null);
            assertFalse(reader.setDataMode(FrameType.PACKET));
        } finally {
            device.finish();
        }
    }

    @Test
    public void modelComesFromTheSerialAndAnUnknownOneIsRefused() throws Exception {
        // These ten-character serials differ only in their third character, which selects the
        // model: 3 gives KDC200, and # gives UNKNOWN.
        assertEquals(KdcModel.KDC200, new DeviceInfo("KD3A123456").getDeviceModel());
        assertTrue(new DeviceInfo("KDaA123456").supportsBattery());
        // KDC415 has a keypad and KDC350L a printer, neither Bluetooth nor USB
        assertFalse(new DeviceInfo("KDAA123456").supportsBluetooth());
        assertFalse(new DeviceInfo("KDEA123456").supportsUsb());
        assertEquals(KdcModel.UNKNOWN, new DeviceInfo("KD#A123456").getDeviceModel());
        // A serial with nothing after the model characters is refused too, so the length matters
        // and not only the model character.
        assertEquals(KdcModel.UNKNOWN, new DeviceInfo("KD3A").getDeviceModel());

        String address = "00:11:22:33:44:88";
        CompletableFuture<KdcReader> opening = open(address);
        FakeKdcReader device = new FakeKdcReader(FakeKdcReader.awaitSocket(address), "KD#A123456");
        device.start();
        try {
            // Wait at most ten seconds for the fake to receive the serial query M; disabling the
            // adapter before that could break the first connection instead of the retry.
            long end = System.currentTimeMillis() + 10000;
            while (!device.commands.contains("M") && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            // the reader drops the link to try again: let that attempt fail
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            // The constructor returns once the retry fails, leaving no device info for the unknown
            // serial.
            KdcReader reader = opening.get(20, TimeUnit.SECONDS);
            assertNull(ReflectionHelpers.getField(reader, "deviceInfo"));
            // Only the wakeup and the serial query were sent; no other command followed the
            // unknown model.
            assertEquals(List.of("W", "M"), device.commands);
        } finally {
            device.finish();
        }
    }

    @Test
    public void posDeviceRepliesCarryTheFramePayload() throws Exception {
        String address = "00:11:22:33:44:99";
        CompletableFuture<KdcReader> opening = open(address);
        FakeKdcReader device = new FakeKdcReader(FakeKdcReader.awaitSocket(address), "KDaA123456");
        device.start();
        try {
            KdcReader reader = opening.get(20, TimeUnit.SECONDS);
            // The lowercase a in the serial marks a POS device, so the replies below are built
            // with posFrame.
            assertTrue(reader.isPosDevice());
            // Even the wakeup is answered with a frame, here one with an empty payload.
            device.reply("W", posFrame(""));
            device.reply("bTV", posFrame("4.2"));

            // The version is the payload taken out of the frame, without its header or CRC.
            assertEquals("4.2", reader.getBluetoothVersion());
        } finally {
            device.finish();
        }
    }

    @Test
    public void cardDataSurvivesParcelling() {
        // The nested arrays are set by reflection so that each has one element to count after the
        // round trip.
        CardDataResponse response = new CardDataResponse(new byte[0], 0);
        ReflectionHelpers.setField(response, "emvApps", new SlotInfo[] {new SlotInfo()});
        ReflectionHelpers.setField(response, "cardDataEncSpec2List", new CardRecord[] {new CardRecord()});
        ReflectionHelpers.setField(response, "icCashAccounts", new IndexedInfo[] {new IndexedInfo()});
        // a tag list whose second value is 200 bytes long, as its length byte 0xC8 says
        byte[] tlvs = new byte[209];
        // Tag 9F02 with its three-byte value plus the next tag's header fill nine bytes. The 200
        // bytes declared after them bring the total to 209, the whole array.
        System.arraycopy(new byte[] {(byte) 0x9F, 0x02, 3, 1, 2, 3, (byte) 0x9F, 0x03, (byte) 0xC8}, 0, tlvs, 0, 9);
        TlvCardData tags = new TlvCardData(tlvs, (short) tlvs.length);
        assertEquals(209, tags.tlvsLength);
        ReflectionHelpers.setField(response, "tagList", tags);

        Parcel parcel = Parcel.obtain();
        // Leftover data at the start of the parcel checks that writing from position 0 overwrites
        // it.
        parcel.writeString("stale bytes that are overwritten");
        parcel.setDataPosition(0);
        // Both objects go into one parcel and are read back in the same order, so each CREATOR
        // must consume exactly what its writer wrote.
        tags.writeToParcel(parcel, 0);
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TlvCardData tagsBack = TlvCardData.CREATOR.createFromParcel(parcel);
        CardDataResponse back = CardDataResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1, ((SlotInfo[]) ReflectionHelpers.getField(back, "emvApps")).length);
        assertEquals(1, ((CardRecord[]) ReflectionHelpers.getField(back, "cardDataEncSpec2List")).length);
        assertEquals(1, ((IndexedInfo[]) ReflectionHelpers.getField(back, "icCashAccounts")).length);
        assertEquals(209, ((TlvCardData) ReflectionHelpers.getField(back, "tagList")).tlvsLength);
        // The tag bytes come back at full length.
        assertEquals(209, tagsBack.tlvs.length);
    }

    /** A POS reply frame: STX, 'S', two length bytes, the payload, then its CRC. */
    private static String posFrame(String payload) {
        // The frame is the payload plus six bytes. For "4.2" that is 9 bytes: byte 3 holds 9, the
        // payload sits at 4 to 6, and the CRC of bytes 0 to 6 sits at 7 and 8.
        byte[] frame = new byte[payload.length() + 6];
        frame[0] = 2;
        frame[1] = 'S';
        // Only the low length byte is set and byte 2 stays zero, which covers the short payloads
        // used here.
        frame[3] = (byte) frame.length;
        System.arraycopy(payload.getBytes(StandardCharsets.ISO_8859_1), 0, frame, 4, payload.length());
        System.arraycopy(ByteUtils.shortToBytes(Crc16.compute(frame, frame.length - 2)), 0, frame, frame.length - 2, 2);
        // ISO-8859-1 maps each byte to one char, so the fake's getBytes with the same charset
        // restores these bytes exactly.
        return new String(frame, StandardCharsets.ISO_8859_1);
    }

    private static CompletableFuture<KdcReader> open(String address) {
        // The adapter must be on and the device bonded before the reader looks it up. A test may
        // have turned the adapter off, so it is re-enabled each time.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(BluetoothPluginTest.device(address, "KDC200", 0x1F00)));
        // Construction runs on a pool thread so the test thread stays free to find the socket and
        // start the fake while the reader is still connecting.
        return CompletableFuture.supplyAsync(() -> new KdcReader(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                null, result -> { }, null, null, null, null, false));
    }
}
