/*
 * Tests the scanner plugin through the testing Host, which sends method calls and collects replies
 * and stream events. Commands go to the scan/command channel. Scan results are read from the scan
 * stream, each as a JSON string with data and symbology. Vendor detection follows the brand set on
 * the Robolectric Build shadow. Zebra scans arrive as DataWedge broadcasts, and Honeywell scans as
 * broadcasts whose action the plugin names when it claims the scanner. Bluetooth scans come
 * through BluetoothController on a brand that matches neither vendor.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import bluetooth2.BluetoothController;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ScannerPluginTest {
    private static final String COMMANDS = "com.necs.wms/scan/command";
    private static final String SCANS = "com.necs.wms/scan";

    private Host host;

    @Before
    public void attach() {
        // Each test attaches a new plugin to a new host binding.
        host = new Host(Host.parcellingBroadcasts(org.robolectric.RuntimeEnvironment.getApplication()));
        new ScannerPlugin().onAttachedToEngine(host.binding);
    }

    @Test
    public void vendorIsTheExactBrand() {
        ShadowBuild.setBrand("Zebra");
        // Brand matching is case-sensitive: Zebra and Honeywell match, while lowercase zebra below
        // does not.
        assertEquals(true, host.call(COMMANDS, "isZebraDevice", null).value());
        assertEquals(false, host.call(COMMANDS, "isHonywellDevice", null).value());

        ShadowBuild.setBrand("Honeywell");
        assertEquals(false, host.call(COMMANDS, "isZebraDevice", null).value());
        assertEquals(true, host.call(COMMANDS, "isHonywellDevice", null).value());

        ShadowBuild.setBrand("zebra");
        assertEquals(false, host.call(COMMANDS, "isZebraDevice", null).value());
    }

    @Test
    public void installDataWedgeProfileCreatesThenConfiguresIt() {
        // Arguments arrive as a map, and the profile name is read from its name key.
        Host.Reply reply = host.call(COMMANDS, "installDataWedgeProfile", Collections.singletonMap("name", "NECS"));

        assertEquals(true, reply.value());
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // One create broadcast comes first, then one SET_CONFIG broadcast per plugin in the order
        // the loop checks.
        assertEquals(4, sent.size());
        Intent create = sent.get(0);
        assertEquals("com.symbol.datawedge.api.ACTION", create.getAction());
        assertEquals("NECS", create.getStringExtra("com.symbol.datawedge.api.CREATE_PROFILE"));
        // The create request asks for a result and tags it with a command identifier.
        assertEquals("true", create.getStringExtra("SEND_RESULT"));
        assertEquals("com.necs.COMMAND", create.getStringExtra("COMMAND_IDENTIFIER"));

        String[] plugins = {"BARCODE", "KEYSTROKE", "INTENT"};
        for (int i = 0; i < plugins.length; i++) {
            // Index i + 1 skips the create broadcast at position 0.
            Bundle config = sent.get(i + 1).getBundleExtra("com.symbol.datawedge.api.SET_CONFIG");
            assertEquals("NECS", config.getString("PROFILE_NAME"));
            assertEquals(plugins[i], config.getBundle("PLUGIN_CONFIG").getString("PLUGIN_NAME"));
        }
        Bundle keystroke = sent.get(2).getBundleExtra("com.symbol.datawedge.api.SET_CONFIG")
                .getBundle("PLUGIN_CONFIG").getBundle("PARAM_LIST");
        // Keystroke output is disabled, and intent output uses com.necs.wms.SCAN, the action that
        // dataWedgeScan sends.
        assertEquals("false", keystroke.getString("keystroke_output_enabled"));
        Bundle intentOutput = sent.get(3).getBundleExtra("com.symbol.datawedge.api.SET_CONFIG")
                .getBundle("PLUGIN_CONFIG").getBundle("PARAM_LIST");
        assertEquals("com.necs.wms.SCAN", intentOutput.getString("intent_action"));
    }

    @Test
    public void installDataWedgeProfileWithoutNameIsRefused() {
        Host.Reply reply = host.call(COMMANDS, "installDataWedgeProfile", Collections.emptyMap());

        // A missing name gives an INVALID_ARGUMENT error before any broadcast is sent.
        assertEquals("INVALID_ARGUMENT", reply.errorCode);
        assertTrue(shadowOf(host.app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method name with no handler is answered as not implemented, not as an error.
        assertTrue(host.call(COMMANDS, "scanNow", null).notImplemented);
    }

    @Test
    public void zebraScansReachTheStreamUntilCancel() {
        ShadowBuild.setBrand("Zebra");
        // a recent target needs receivers of other apps' broadcasts to be exported
        host.app.getApplicationInfo().targetSdkVersion = 34;
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        Host.Events events = host.listen(SCANS);

        // A DataWedge result broadcast carries no scan data and must not produce an event.
        host.app.sendBroadcast(new Intent("com.symbol.datawedge.api.RESULT_ACTION"));
        host.app.sendBroadcast(dataWedgeScan("0012345678905", "LABEL-TYPE-EAN13"));
        // An unknown label type still yields an event, with an empty symbology.
        host.app.sendBroadcast(dataWedgeScan("ABC", "LABEL-TYPE-NEW"));
        // Broadcasts are delivered on the main looper, so it is idled before cancelling.
        ShadowLooper.idleMainLooper();
        host.messenger.cancel(SCANS, null);
        // Sent after cancel, this scan must not reach the stream.
        host.app.sendBroadcast(dataWedgeScan("LATE", "LABEL-TYPE-EAN13"));
        ShadowLooper.idleMainLooper();
        // The export check is a global property, cleared so that later tests run without it.
        System.clearProperty("robolectric.validateReceiverExportFlags");

        assertEquals(List.of("{\"data\":\"0012345678905\",\"symbology\":\"ean\"}",
                "{\"data\":\"ABC\",\"symbology\":\"\"}"), events.all());
    }

    @Test
    public void honeywellScannerIsClaimedAndItsScansReachTheStream() {
        ShadowBuild.setBrand("Honeywell");
        Host.Events events = host.listen(SCANS);

        // On Honeywell, listening first sends a claim broadcast to the data collection service
        // package for the imager scanner.
        Intent claim = shadowOf(host.app).getBroadcastIntents().get(0);
        assertEquals("com.honeywell.aidc.action.ACTION_CLAIM_SCANNER", claim.getAction());
        assertEquals("com.intermec.datacollectionservice", claim.getPackage());
        assertEquals("dcs.scanner.imager", claim.getStringExtra("com.honeywell.aidc.extra.EXTRA_SCANNER"));
        Bundle properties = claim.getBundleExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES");
        // The claim asks for scans as data intents, and the action it names is the one the scans
        // below are sent with.
        assertTrue(properties.getBoolean("DPR_DATA_INTENT"));
        String action = properties.getString("DPR_DATA_INTENT_ACTION");

        // codeId j is expected to map to symbology 128.
        host.app.sendBroadcast(new Intent(action).putExtra("data", "ABC123").putExtra("codeId", "j"));
        ShadowLooper.idleMainLooper();
        host.messenger.cancel(SCANS, null);
        host.app.sendBroadcast(new Intent(action).putExtra("data", "LATE").putExtra("codeId", "j"));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("{\"data\":\"ABC123\",\"symbology\":\"128\"}"), events.all());
        // Cancelling the stream releases the scanner with a release broadcast.
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER".equals(i.getAction())));
    }

    @Test
    public void bluetoothScansReachTheStreamOnAnyBrand() throws InterruptedException {
        ShadowBuild.setBrand("Samsung");
        // Bluetooth scans need the host's Bluetooth side started; the brand here matches neither
        // vendor.
        host.startBluetooth();
        Host.Events events = host.listen(SCANS);

        Bundle scan = new Bundle();
        scan.putString("data", "4006381333931");
        scan.putString("symbology", "ean");
        // The bundle's data and symbology come out unchanged in the event JSON.
        BluetoothController.getInstance().broadcastScanEvent(scan);
        ShadowLooper.idleMainLooper();
        host.messenger.cancel(SCANS, null);
        BluetoothController.getInstance().broadcastScanEvent(scan);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("{\"data\":\"4006381333931\",\"symbology\":\"ean\"}"), events.all());
    }

    private static Intent dataWedgeScan(String data, String labelType) {
        // Uses the intent action set by installDataWedgeProfile along with the DataWedge data and
        // label type extras.
        return new Intent("com.necs.wms.SCAN")
                .putExtra("com.symbol.datawedge.data_string", data)
                .putExtra("com.symbol.datawedge.label_type", labelType);
    }
}
