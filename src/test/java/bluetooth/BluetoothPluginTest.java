/*
 * Exercises BluetoothPlugin through its method channel and its event streams under Robolectric.
 * The test sets permissions, bonded devices and device classes on shadows, fires system Bluetooth
 * broadcasts at the application, and idles the main looper so queued receivers run. Connection
 * status and error events that the plugin sends over LocalBroadcastManager are captured by
 * recordLocal and awaited by polling. DriversTest reuses device, and config builds the maps the
 * connect call expects.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bluetooth2.BluetoothController;
import bluetooth2.BluetoothError;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPluginTest {
    private static final String METHODS = "com.necs.wms/bluetooth/methods";
    /**
     * Tests grant these two runtime permissions on the application shadow, except the one that
     * follows the request flow.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    private final Host host = new Host();
    private final BluetoothPlugin plugin = new BluetoothPlugin();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void attach() {
        plugin.onAttachedToEngine(host.binding);
    }

    @Test
    public void missingPermissionsParkTheCallUntilGranted() throws Exception {
        // With an activity attached, the plugin can request the missing permissions instead of
        // failing at once; without one the call fails, as the end of this test shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(activityBinding);

        Host.Reply parked = host.call(METHODS, "getScannerDrivers", null);
        // A null value means the reply has not come yet, because the call is waiting for the
        // permission result.
        assertNull(parked.value());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
        activityBinding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting both permissions replays the parked call, which then answers with the eight
        // driver entries.
        assertEquals(8, new JSONArray((String) parked.value()).length());

        // A later call parks again and is settled by the next result; denials fail it with
        // Bluetooth Request Failed.
        Host.Reply denied = host.call(METHODS, "getPairedDevices", null);
        activityBinding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Bluetooth Request Failed", denied.errorCode);

        Host.Reply empty = host.call(METHODS, "getPairedDevices", null);
        // An empty result, with no permissions and no grants, is treated as a refusal too.
        activityBinding.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("Bluetooth Request Failed", empty.errorCode);

        // After detaching there is no activity to ask, so a call without permissions fails at
        // once. Once the permissions are granted, the same call answers with an empty list,
        // because no devices are bonded.
        plugin.onDetachedFromActivity();
        assertEquals("Bluetooth Request Failed", host.call(METHODS, "getPairedDevices", null).errorCode);

        shadowOf(host.app).grantPermissions(PERMISSIONS);
        assertEquals("[]", host.call(METHODS, "getPairedDevices", null).value());
    }

    @Test
    public void discoveryReportsNamedDevices() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        Host.Events found = host.listen("com.necs.wms/bluetooth/new");

        assertEquals(true, host.call(METHODS, "startDiscovery", null).value());
        // Broadcasts are queued and delivered only when the main looper is idled. A found device
        // with a null name is not reported.
        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:01", "Ring", BluetoothClass.Device.Major.PERIPHERAL)));
        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:02", null, BluetoothClass.Device.Major.PHONE)));
        ShadowLooper.idleMainLooper();
        // Stopping twice still answers true, and a device found after stopping is not reported,
        // which leaves one event.
        assertEquals(true, host.call(METHODS, "stopDiscovery", null).value());
        assertEquals(true, host.call(METHODS, "stopDiscovery", null).value());
        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:03", "Late", BluetoothClass.Device.Major.PHONE)));
        ShadowLooper.idleMainLooper();

        assertEquals(1, found.size());
        JSONObject json = new JSONObject((String) found.all().get(0));
        assertEquals("Ring", json.getString("name"));
        assertEquals("00:11:22:33:44:01", json.getString("address"));
        assertEquals("peripheral", json.getString("category"));
        assertEquals("uncategorized", json.getString("type"));
    }

    @Test
    public void pairingBondsTheDiscoveredDevice() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        host.listen("com.necs.wms/bluetooth/new");
        Host.Events paired = host.listen("com.necs.wms/bluetooth/paired");
        BluetoothDevice ring = device("00:11:22:33:44:01", "Ring", BluetoothClass.Device.Major.PERIPHERAL);
        BluetoothDevice other = device("00:11:22:33:44:02", "Other", BluetoothClass.Device.Major.PHONE);
        host.call(METHODS, "startDiscovery", null);
        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_FOUND, ring));
        ShadowLooper.idleMainLooper();

        Map<String, Object> chosen = new HashMap<>();
        chosen.put("name", "Ring");
        chosen.put("address", "00:11:22:33:44:01");
        assertEquals(true, host.call(METHODS, "pairWithDevice", chosen).value());
        // Of these three broadcasts, only the BONDED event for the device being paired adds to the
        // paired stream. Another device's bond and the BONDING state are ignored.
        host.app.sendBroadcast(bondIntent(other, BluetoothDevice.BOND_BONDED));
        host.app.sendBroadcast(bondIntent(ring, BluetoothDevice.BOND_BONDING));
        host.app.sendBroadcast(bondIntent(ring, BluetoothDevice.BOND_BONDED));
        ShadowLooper.idleMainLooper();
        // a second attempt that fails
        host.call(METHODS, "pairWithDevice", chosen);
        // A failed bond is reported on the same stream, as a plain string rather than device JSON.
        host.app.sendBroadcast(bondIntent(ring, BluetoothDevice.BOND_NONE));
        ShadowLooper.idleMainLooper();

        assertEquals(2, paired.size());
        JSONObject json = new JSONObject((String) paired.all().get(0));
        assertEquals("Ring", json.getString("name"));
        assertEquals("peripheral", json.getString("category"));
        assertEquals("BluetoothManager BluetoothDevice.BOND_NONE", paired.all().get(1));
    }

    @Test
    public void pairedDevicesAreCategorisedByNameThenClass() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        // The name is checked before the class. A device named phone with a computer class becomes
        // phone, and a networking class, which has no category of its own, falls to uncategorized.
        bonded.add(device("00:11:22:33:44:01", "phone", BluetoothClass.Device.Major.COMPUTER));
        bonded.add(device("00:11:22:33:44:02", "Headset", BluetoothClass.Device.Major.AUDIO_VIDEO));
        bonded.add(device("00:11:22:33:44:03", "Router", BluetoothClass.Device.Major.NETWORKING));
        shadowOf(adapter).setBondedDevices(bonded);

        JSONArray devices = new JSONArray((String) host.call(METHODS, "getPairedDevices", null).value());

        Map<String, String> categories = new HashMap<>();
        for (int i = 0; i < devices.length(); i++) {
            categories.put(devices.getJSONObject(i).getString("name"), devices.getJSONObject(i).getString("category"));
        }
        assertEquals(Map.of("phone", "phone", "Headset", "audio_video", "Router", "uncategorized"), categories);
    }

    @Test
    public void aclEventsOfBondedDevicesReachTheActionStream() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        BluetoothDevice scanner = device("00:11:22:33:44:01", "Scanner", BluetoothClass.Device.Major.PERIPHERAL);
        shadowOf(adapter).setBondedDevices(Set.of(scanner));
        Host.Events events = host.listen("com.necs.wms/bluetooth/action");

        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, scanner));
        // A device that is not bonded produces no event. Cancelling the stream keeps the later
        // connect from reaching the listener, so two events remain.
        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, device("00:11:22:33:44:09", "Stranger", BluetoothClass.Device.Major.PHONE)));
        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_ACL_DISCONNECTED, scanner));
        ShadowLooper.idleMainLooper();
        host.messenger.cancel("com.necs.wms/bluetooth/action", null);
        host.app.sendBroadcast(deviceIntent(BluetoothDevice.ACTION_ACL_CONNECTED, scanner));
        ShadowLooper.idleMainLooper();

        assertEquals(2, events.size());
        JSONObject connected = new JSONObject((String) events.all().get(0));
        assertEquals("Scanner", connected.getString("name"));
        assertTrue(connected.getBoolean("connected"));
        assertEquals(false, new JSONObject((String) events.all().get(1)).getBoolean("connected"));
    }

    @Test
    public void scannerDriversAreListedInOrder() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        JSONArray drivers = new JSONArray((String) host.call(METHODS, "getScannerDrivers", null).value());

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < drivers.length(); i++) {
            ids.add(drivers.getJSONObject(i).getString("id"));
        }
        assertEquals(List.of("generic_aim", "generic_honeywell", "socketchs7x", "socketchs7Xi", "motorola_se95x",
                "doran7000xl", "ricelakecw90stream", "lxe8650"), ids);
        // Index 5 is doran7000xl in the order checked above.
        JSONObject doran = drivers.getJSONObject(5);
        assertEquals("7000XL", doran.getString("model"));
        assertEquals("Doran", doran.getString("manufacturer"));
        assertEquals("barcodescanner", doran.getString("type"));
    }

    @Test
    public void connectStartsOneSessionPerConfigAndDisconectEndsIt() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        List<Object> statuses = recordLocal("bt_device_status_change", "newstate");
        Host.awaitBluetoothReady();
        List<Map<String, Object>> configs = List.of(config("Ring", "00:11:22:33:44:01", "generic_aim"));

        JSONArray reply = new JSONArray((String) host.call(METHODS, "connect", configs).value());
        assertEquals("generic_aim", reply.getJSONObject(0).getString("driverID"));
        // Status changes arrive asynchronously, so the test polls until two have been recorded
        // before checking their order.
        awaitSize(statuses, 2);
        // RECONNECTING, then CONNECTED
        assertEquals(List.of(5, 1), statuses);

        // Passing the same config list ends the session, which reports one more status.
        assertEquals(true, host.call(METHODS, "disconect", configs).value());
        awaitSize(statuses, 3);
        // DISCONNECTED
        assertEquals(Integer.valueOf(2), statuses.get(2));
    }

    @Test
    public void configsAreReadUpToTheFirstIncompleteOne() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        Host.awaitBluetoothReady();
        // A config without driverID ends the reading of the list. The complete third config after
        // it is skipped as well, so only Ring is connected.
        Map<String, Object> incomplete = config("Box", "00:11:22:33:44:02", "generic_aim");
        incomplete.remove("driverID");

        JSONArray reply = new JSONArray((String) host.call(METHODS, "connect", List.of(
                config("Ring", "00:11:22:33:44:01", "generic_aim"), incomplete, config("Gun", "00:11:22:33:44:03", "generic_aim"))).value());

        assertEquals(1, reply.length());
        assertEquals("Ring", reply.getJSONObject(0).getString("name"));
    }

    @Test
    public void unknownDriverIsReportedThenThrown() throws Exception {
        shadowOf(host.app).grantPermissions(PERMISSIONS);
        List<Object> errors = recordLocal("bt_error", "errorid");

        // An unknown driver ID is first broadcast as a BAD_DRIVER error and then thrown out of the
        // call. Idling the looper delivers that local broadcast to the recorder.
        assertThrows(RuntimeException.class,
                () -> host.call(METHODS, "connect", List.of(config("Box", "00:11:22:33:44:01", "acme"))));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(BluetoothError.BAD_DRIVER), errors);
    }

    /**
     * Builds a remote device through the default adapter and sets its name and a class whose value
     * is majorClass. The class is built through reflection because its int constructor is not
     * public.
     */
    public static BluetoothDevice device(String address, String name, int majorClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, majorClass)));
        return device;
    }

    /**
     * Builds one connect entry with the four keys the plugin reads. The map is mutable, so a test
     * can remove a key to make the entry incomplete.
     */
    static Map<String, Object> config(String name, String address, String driverId) {
        Map<String, Object> config = new HashMap<>();
        config.put("name", name);
        config.put("address", address);
        config.put("driverID", driverId);
        config.put("enabled", true);
        return config;
    }

    private static Intent deviceIntent(String action, BluetoothDevice device) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    private static Intent bondIntent(BluetoothDevice device, int state) {
        return deviceIntent(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
    }

    /** Records the extra under key of each local Bluetooth event of that type. */
    private List<Object> recordLocal(String type, String key) {
        // The list is filled on the main looper as local broadcasts are delivered, so callers must
        // idle the looper before reading it, as awaitSize does.
        List<Object> values = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (type.equals(intent.getStringExtra("type"))) {
                    values.add(intent.getExtras().get(key));
                }
            }
        }, new IntentFilter(BluetoothController.INTENT_BLUETOOTH_EVENT));
        return values;
    }

    /**
     * Polls for up to five seconds and idles the main looper each round so that queued local
     * broadcasts are delivered. On timeout it returns without failing, and the assertions that
     * follow report the shortfall.
     */
    private static void awaitSize(List<?> values, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (values.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
