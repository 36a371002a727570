package testing;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import bluetooth2.BluetoothController;
import bluetooth2.BluetoothState;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * The engine's side in the tests: one messenger and plugin binding on the application, with
 * recorders for replies and events.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final FlutterPlugin.FlutterPluginBinding binding;

    public Host() {
        this(RuntimeEnvironment.getApplication());
    }

    public Host(Context applicationContext) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger);
    }

    /** A context whose broadcasts leave as a parcelled copy, as they leave an app on a device. */
    public static Context parcellingBroadcasts(Context base) {
        return new ContextWrapper(base) {
            @Override
            public void sendBroadcast(Intent intent) {
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            }
        };
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, arguments, reply);
        return reply;
    }

    public Events listen(String channel) {
        Events events = new Events();
        messenger.listen(channel, null, events);
        return events;
    }

    /** Runs what is posted to the main looper, and waits up to timeoutMillis for count events. */
    public static void await(Events events, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            ShadowLooper.idleMainLooper();
            if (events.size() >= count) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Waits until the Bluetooth enable thread (started by BluetoothPlugin, or by startBluetooth) has
     * looked up the adapter.
     */
    public static void awaitBluetoothReady() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (BluetoothController.getInstance().getAdapterThread() == null
                || BluetoothController.getInstance().getAdapterThread().getBluetoothState() == BluetoothState.OK_OFFLINE)) {
            Thread.sleep(10);
        }
    }

    /** The Bluetooth side as BluetoothPlugin starts it: the controller and its enable thread. */
    public void startBluetooth() throws InterruptedException {
        BluetoothController.setup(app);
        BluetoothController.getInstance().startEnableThread();
        awaitBluetoothReady();
    }

    public static final class Reply implements MethodChannel.Result {
        public final List<Object> values = new ArrayList<>();
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            values.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        public Object value() {
            return values.isEmpty() ? null : values.get(0);
        }
    }

    public static final class Events implements EventChannel.EventSink {
        private final List<Object> events = new ArrayList<>();

        @Override
        public synchronized void success(Object event) {
            events.add(event);
        }

        public synchronized int size() {
            return events.size();
        }

        public synchronized List<Object> all() {
            return new ArrayList<>(events);
        }
    }
}
