/*
 * Listens for broadcast scan events while started and forwards each one to a Flutter event sink as
 * JSON. start registers the receiver for a fixed action and stop unregisters that same instance.
 * Both return true even when the platform call fails, because failures are only printed.
 * ScanReceiver keeps only events whose type extra is bt_scan_event and that carry a data bundle.
 * It replaces a missing symbology or data string with an empty one and builds a ScanResult from
 * the two.
 */
package scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import io.flutter.plugin.common.EventChannel;

public final class BluetoothScanner extends ScannerDriver {
    private final EventChannel.EventSink listener;
    private ScanReceiver scanBroadcastReceiver;
    private IntentFilter intentFilter;

    public BluetoothScanner(Context context, EventChannel.EventSink listener) {
        super(context, listener);
        this.listener = listener;
        // One receiver instance lasts as long as the object, because unregisterReceiver must get
        // the same instance that was registered.
        scanBroadcastReceiver = new ScanReceiver();
        intentFilter = new IntentFilter("necs.ewm.intent.bluetooth.BLUETOOTH_EVENT");
    }

    private final void registerScanReceiver() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the flag form is used, and RECEIVER_EXPORTED lets broadcasts from
                // other apps reach this receiver.
                getContext().registerReceiver(scanBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(scanBroadcastReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void unregisterScanReceiver() {
        try {
            // Unregistering a receiver that is not registered, e.g. stop without start or stop
            // called twice, throws IllegalArgumentException, which is caught and printed here.
            getContext().unregisterReceiver(scanBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean start() {
        registerScanReceiver();
        return true;
    }

    @Override
    public boolean stop() {
        unregisterScanReceiver();
        return true;
    }

    public final class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("necs.ewm.intent.bluetooth.BLUETOOTH_EVENT".equals(intent.getAction())) {
                // A missing type counts as empty, which matches no handled type, so the event is
                // ignored.
                String type = intent.getStringExtra("type") == null ? "" : intent.getStringExtra("type");
                if ("bt_scan_event".equals(type)) {
                    Bundle dataExtra = intent.getBundleExtra("data");
                    if (dataExtra != null) {
                        String symbology = dataExtra.getString("symbology");
                        if (symbology == null) {
                            symbology = "";
                        }
                        String data = dataExtra.getString("data");
                        if (data == null) {
                            data = "";
                        }
                        // With no sink the event is dropped without notice.
                        if (listener != null) {
                            listener.success(new ScanResult(data, symbology).toJson());
                        }
                    }
                }
            }
        }
    }
}
