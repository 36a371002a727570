/*
 * Bridges Flutter to Android classic Bluetooth. A method channel handles discovery, pairing,
 * listing bonded devices, and creating or removing device sessions, while three event channels
 * stream found devices, bond results and ACL connect or disconnect events. Every method call first
 * passes checkPermissions, which either runs handleCall at once or stores the call and result and
 * resumes in onRequestPermissionsResult. A receiver is created when Dart listens on its event
 * channel, but the found and bond receivers are registered only by startScan and pairDevice.
 * pairDevice searches discoveredDevices by name, so pairing needs an earlier scan in the same
 * session.
 */
package bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import bluetooth2.BluetoothController
import bluetooth2.BluetoothDeviceInstance
import bluetooth2.DeviceConfig
import app.scanner.driver.DoranScaleDriver
import app.scanner.driver.GenericAimDriver
import app.scanner.driver.GenericHoneywellDriver
import app.scanner.driver.Lxe8650Driver
import app.scanner.driver.MotorolaSe95xDriver
import app.scanner.driver.RiceLakeScaleDriver
import app.scanner.driver.ScannerDriver
import app.scanner.driver.SocketChs7xDriver
import app.scanner.driver.SocketChs7XiDriver
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.lang.reflect.Method
import org.json.JSONArray

/**
 * Request code sent with requestPermissions and matched in onRequestPermissionsResult, so that
 * only this plugin's request resumes the pending call.
 */
private const val SCAN_PERMISSION_REQUEST_CODE = 1

class BluetoothPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener, ActivityAware {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * The call and its result are held while the permission dialog is open. A second call made
     * during that time overwrites both fields.
     */
    private var pendingResult: MethodChannel.Result? = null
    private var pendingCall: MethodCall? = null
    private var bondReceiver: BondStateReceiver? = null
    private var foundReceiver: FoundReceiver? = null
    private var aclReceiver: AclStateReceiver? = null
    /**
     * Null on hardware without Bluetooth. Every use is null-safe, so scan, stop and bonded-device
     * calls then do nothing or return an empty list.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    /**
     * Cleared at the start of each scan and filled by FoundReceiver. The same device can appear
     * more than once if the system reports it repeatedly.
     */
    private val discoveredDevices = mutableListOf<BluetoothDevice>()
    /**
     * The device whose bond state BondStateReceiver waits for. pairDevice sets it, and the
     * receiver clears it when the bond ends as bonded or none.
     */
    private var connectingDevice: BluetoothDevice? = null
    private val requiredPermissions = mutableListOf<String>()
    private var activityBinding: ActivityPluginBinding? = null
    private var binding: FlutterPlugin.FlutterPluginBinding? = null
    /**
     * Sessions created by "connect" and removed by "disconect" when their config name matches.
     */
    private val pairingSessions: MutableList<BluetoothDeviceInstance> = mutableListOf()

    /**
     * Reports the end of one pairing attempt on the paired event channel, then unregisters itself.
     */
    inner class BondStateReceiver(private val eventSink: EventChannel.EventSink?) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                // The system sends bond changes for every device, so broadcasts for any device
                // other than connectingDevice are ignored.
                if (device == null || device != connectingDevice) {
                    return
                }
                // Only BOND_NONE and BOND_BONDED end the wait. Any other state returns early and
                // leaves the receiver registered.
                if (bondState != BluetoothDevice.BOND_NONE) {
                    if (bondState != BluetoothDevice.BOND_BONDED) {
                        return
                    }
                    eventSink?.success(PairedDevice(
                        device.name, device.address, classifyDevice(device),
                        DeviceType.fromString(device.name) ?: DeviceType.UNCATEGORIZED
                    ).toJson())
                } else {
                    eventSink?.success("BluetoothManager BluetoothDevice.BOND_NONE")
                }
                // Because the receiver unregisters here, each pairDevice call registers it again.
                context.unregisterReceiver(this)
                connectingDevice = null
            }

        }
    }

    /**
     * Devices that have no name are neither recorded nor sent, so pairDevice's search by name only
     * ever sees named devices.
     */
    inner class FoundReceiver(private val eventSink: EventChannel.EventSink?) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    if (it.name != null) {
                        discoveredDevices.add(it)
                        eventSink?.success(
                            PairedDevice(
                                it.name, it.address, classifyDevice(it),
                                DeviceType.fromString(it.name) ?: DeviceType.UNCATEGORIZED
                            ).toJson()
                        )
                    }
                }
            }
        }
    }

    /**
     * Reports connect and disconnect broadcasts on the action event channel. The connected flag is
     * true only for ACL_CONNECTED.
     */
    inner class AclStateReceiver(private val eventSink: EventChannel.EventSink?) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            // isPaired matches by name against a freshly read bonded set on each broadcast, so
            // unbonded or nameless devices are skipped.
            if (device != null && device.name != null && isPaired(device.name)) {
                eventSink?.success(
                    ConnectionEvent(
                        device.name,
                        device.address, "", "",
                        intent.action == BluetoothDevice.ACTION_ACL_CONNECTED,
                        classifyDevice(device),
                        DeviceType.fromString(device.name) ?: DeviceType.UNCATEGORIZED).toJson()
                )
            }
        }
    }

    /**
     * Example: on API 31 (S) this adds CONNECT and SCAN, and on API 30 (R) or lower only
     * BLUETOOTH. No API level gets both sets. It runs once, at engine attach.
     */
    private fun addRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions.add(Manifest.permission.BLUETOOTH_CONNECT )
            requiredPermissions.add(Manifest.permission.BLUETOOTH_SCAN)
        }

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
            requiredPermissions.add(Manifest.permission.BLUETOOTH)
        }
    }

    /**
     * Both parameters are nullable because the deferred path passes pendingCall and pendingResult.
     * A null call matches no branch and falls to notImplemented.
     */
    private fun handleCall(call: MethodCall?, result: MethodChannel.Result?) {
        when (call?.method) {
            "startDiscovery" -> {
                startScan()
                result?.success(true)
            }
            "stopDiscovery" -> {
                stopScan()
                result?.success(true)
            }
            "pairWithDevice" -> {
                pairDevice(PairedDevice.fromMap(call!!.arguments as HashMap<String, Any>))
                result?.success(true)
            }
            "getPairedDevices" -> result?.success(getPairedDevicesJson())
            "connect"->{
                // Turns the argument list into DeviceConfig objects, opens a session for each one
                // and echoes the configs back as a JSON array.
                val devicesConfig = addPairDefinitions(parseDefinitions(call!!.arguments))
                result?.success(DeviceConfig.toJsonArray(devicesConfig))
            }
            "disconect"->{
                val params = call!!.arguments
                disconnectDevices(parseDefinitions(params))
                result?.success(true)
            }
            "getScannerDrivers"->{
                result?.success(getScannerDriversJson())
            }
            else -> result?.notImplemented()
        }
    }

    /**
     * Compares names only, so any bonded device with the same name counts as paired.
     */
    private fun isPaired(deviceName:String):Boolean{

        getPairedDevices().forEach {
            if(it.name == deviceName)
                return true
        }

        return false

    }

    /**
     * createBond is called through reflection and its return value is ignored. The outcome arrives
     * later through BondStateReceiver on the paired channel.
     */
    private  fun  pairDevice(device: PairedDevice){
        val bondReceiverFilter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // The first discovered device with that name is bonded. If none matches, no bond is
        // started and no receiver is registered.
        val foundDevice =  discoveredDevices.find { it.name == device.name }
        foundDevice?.let { bluetoothDevice ->
            connectingDevice = bluetoothDevice
            context.registerReceiver(bondReceiver, bondReceiverFilter)

        val method: Method = bluetoothDevice.javaClass.getMethod("createBond")
        method.invoke(bluetoothDevice)
        }
    }

    /**
     * The list is cleared even when the adapter is off, so a later pairDevice finds nothing.
     * Results reach Dart only if a listener on the "new" channel has created foundReceiver.
     */
    private fun startScan(){
        discoveredDevices.clear()
        bluetoothAdapter?.let {
            if(it.isEnabled ){
                val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
                context.registerReceiver(foundReceiver, filter)
                it.startDiscovery()
            }
        }
    }

    private  fun stopScan() {
        bluetoothAdapter?.cancelDiscovery()
        unregisterFoundReceiver()
    }

    // startScan registers the receiver only while the adapter is on, and a stop may come twice.
    private fun unregisterFoundReceiver() {
        try {
            foundReceiver?.let { context.unregisterReceiver(it) }
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Example: on API 31 with CONNECT granted and SCAN missing, only SCAN is requested, and the
     * call waits for the dialog. With no attached activity, the call fails at once with an error.
     */
    private fun checkPermissions(call: MethodCall, result: MethodChannel.Result) {
        val missingPermissions = mutableListOf<String>()

        requiredPermissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission)
            }
        }

        if (missingPermissions.isEmpty()) {
            handleCall(call, result);
        } else {
            val activity: Activity? = activityBinding?.activity
            if (activity != null) {
                pendingResult = result
                pendingCall = call
                ActivityCompat.requestPermissions(activity, missingPermissions.toTypedArray(), SCAN_PERMISSION_REQUEST_CODE)
            } else {
                result.error("Bluetooth Request Failed", "Missing required permissions", null)
            }
        }

    }

    /**
     * Builds a new list from the adapter's bonded set on every call. It is empty when the adapter
     * is null.
     */
    private fun getPairedDevices(): List<PairedDevice> {
        val devices = mutableListOf<PairedDevice>()
        val pairedDevices: Set<BluetoothDevice>? = bluetoothAdapter?.bondedDevices

        pairedDevices?.forEach { device ->
            devices.add(
                PairedDevice(
                    device.name,
                    device.address,
                    classifyDevice(device),
                    DeviceType.fromString(device.name) ?: DeviceType.UNCATEGORIZED
                )
            )
        }

        return devices
    }

    // The device name is looked up first, then the major device class.
    private fun classifyDevice(device: BluetoothDevice): DeviceCategory {
        DeviceCategory.fromString(device.name)?.let {
            return it
        }

        // Each listed major class maps to a lowercase name that DeviceCategory.fromString
        // resolves. Any other major class, such as NETWORKING or MISC, returns UNCATEGORIZED
        // directly.
        val categoryName = when (device.bluetoothClass.majorDeviceClass) {
            BluetoothClass.Device.Major.AUDIO_VIDEO -> "audio_video"
            BluetoothClass.Device.Major.COMPUTER -> "computer"
            BluetoothClass.Device.Major.HEALTH -> "health"
            BluetoothClass.Device.Major.IMAGING -> "imaging"
            BluetoothClass.Device.Major.PERIPHERAL -> "peripheral"
            BluetoothClass.Device.Major.PHONE -> "phone"
            BluetoothClass.Device.Major.TOY -> "toy"
            BluetoothClass.Device.Major.UNCATEGORIZED -> "uncategorized"
            BluetoothClass.Device.Major.WEARABLE -> "wearable"
            else -> return DeviceCategory.UNCATEGORIZED
        }

        return DeviceCategory.fromString(categoryName) ?: DeviceCategory.UNCATEGORIZED
    }

    private fun getPairedDevicesJson(): String {
        val pairedDevices = getPairedDevices()
        return PairedDevice.listToJson(pairedDevices)
    }

    /**
     * Only grantResults[0] decides the outcome. Example: results [GRANTED, DENIED] for [CONNECT,
     * SCAN] still run the pending call.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ): Boolean {
        if (requestCode == SCAN_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCall(pendingCall, pendingResult)
                    return true
                } else {
                    pendingResult?.error(
                        "Bluetooth Request Failed", "Required permissions denied", null
                    )
                    return true
                }
            } else {
                pendingResult?.error(
                    "Bluetooth Request Failed", "Error getting permissions response", null
                )
            }
        }
        return false
    }


    override  fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Every method, including getScannerDrivers, goes through the permission gate first.
        checkPermissions(call, result)
    }

    /**
     * Keeps the activity binding and listens for permission results.
     */
    override   fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        binding.addRequestPermissionsResultListener(this)
    }

    /**
     * Stops listening for permission results and drops the activity binding.
     */
    override fun onDetachedFromActivity() {

        // remove listener from the old binder
        activityBinding?.removeRequestPermissionsResultListener(this)
        // drop the binder
        activityBinding = null
    }

    override  fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override  fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.binding = binding;
        // From S, enabling needs BLUETOOTH_CONNECT, which may not be granted yet.
        try {
            // On devices without Bluetooth the adapter is null and the call is skipped.
            bluetoothAdapter?.enable()
        } catch (e: SecurityException) {
        }
        // setup receives the application context before getInstance() is used.
        BluetoothController.setup(binding.applicationContext);
        BluetoothController.getInstance().startEnableThread();
        context = binding.applicationContext
        // onListen only creates the receiver. It is registered later, by startScan.
        EventChannel(binding.binaryMessenger, "com.necs.wms/bluetooth/new").setStreamHandler(object :
            EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
                foundReceiver = FoundReceiver(eventSink);
            }

            override fun onCancel(arguments: Any?) {
                // A receiver that startScan registered is removed with its sink.
                unregisterFoundReceiver()
                foundReceiver = null
            }
        })

        // The receiver made here is registered per pairing by pairDevice and unregisters itself
        // when the bond ends.
        EventChannel(binding.binaryMessenger, "com.necs.wms/bluetooth/paired").setStreamHandler(object :
            EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
                bondReceiver = BondStateReceiver(eventSink)
            }

            override fun onCancel(arguments: Any?) {
                bondReceiver = null
            }
        })

        EventChannel(binding.binaryMessenger, "com.necs.wms/bluetooth/action").setStreamHandler(object :
            EventChannel.StreamHandler {
            // Unlike the other two channels, this receiver is registered as soon as Dart listens
            // and is removed on cancel.
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
                aclReceiver = AclStateReceiver(eventSink)
                val filter = IntentFilter().apply {
                    addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                    addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                }
                context.registerReceiver(aclReceiver, filter)
            }

            override fun onCancel(arguments: Any?) {
                context.unregisterReceiver(aclReceiver)
                aclReceiver = null
            }
        })
        channel = MethodChannel(binding.binaryMessenger, "com.necs.wms/bluetooth/methods")
        channel.setMethodCallHandler(this);
        addRequiredPermissions();
    }

    /**
     * A configuration change reuses the attach and detach logic, so the permission listener moves
     * to the new activity binding.
     */
    override  fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override  fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    /**
     * The arguments must be a List. They are turned into JSON text so DeviceConfig.fromJsonArray can
     * parse them.
     */
    fun parseDefinitions(arguments: Any): List<DeviceConfig> {
        // A non-List argument throws ClassCastException. JSONArray wraps nested maps and lists so
        // that the text matches what fromJsonArray parses.
        val argList = arguments as List<*>

        val jsonArray = JSONArray(argList)

        val jsonString = jsonArray.toString()

        return DeviceConfig.fromJsonArray(jsonString)
    }

    /**
     * Adds one session per config, even when a session with that name already exists, and returns
     * the input list unchanged.
     */
    fun addPairDefinitions(bluetoothPairDefinitions: List<DeviceConfig>) : List<DeviceConfig>{

        for (bluetoothPairDefinition in bluetoothPairDefinitions) {
            pairingSessions.add(BluetoothDeviceInstance(bluetoothPairDefinition));
        }

        return bluetoothPairDefinitions;
    }

    /**
     * Each config name is checked against every session. All matching sessions are disconnected
     * and removed, including duplicates, and names with no match change nothing.
     */
    fun disconnectDevices(bluetoothPairDefinitions: List<DeviceConfig>) {
        for (bluetoothPairDefinition in bluetoothPairDefinitions) {
            // Loop through pairingSessions using an iterator to safely remove items if necessary
            val iterator = pairingSessions.iterator()

            while (iterator.hasNext()) {
                val session = iterator.next()

                if (session.getConfig().name == bluetoothPairDefinition.name) {
                    // Disconnect the driver
                    session.getDriver().disconnect()

                    // Remove it from the list
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Builds a new instance of each of the eight drivers on every call and serialises them through
     * ScannerDriver.toJson.
     */
    fun getScannerDriversJson() : String {
        val drivers = mutableListOf<ScannerDriver>()

        drivers.add(GenericAimDriver())
        drivers.add(GenericHoneywellDriver())
        drivers.add(SocketChs7xDriver())
        drivers.add(SocketChs7XiDriver())
        drivers.add(MotorolaSe95xDriver())
        drivers.add(DoranScaleDriver())
        drivers.add(RiceLakeScaleDriver())
        drivers.add(Lxe8650Driver())

        return ScannerDriver.toJson(drivers);
    }
}
