package scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import u1.k_2;

public final class BluetoothScanner extends ScannerDriver {
    private final z0.d_2.b_2 listener;
    private ScanReceiver scanBroadcastReceiver;
    private IntentFilter intentFilter;

    public BluetoothScanner(Context context, z0.d_2.b_2 listener) {
        super(context, listener);
        this.listener = listener;
        scanBroadcastReceiver = new ScanReceiver();
        intentFilter = new IntentFilter("necs.ewm.intent.bluetooth.BLUETOOTH_EVENT");
    }

    private final void registerScanReceiver() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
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
            k_2.e(context, "context");
            k_2.e(intent, "intent");
            if (k_2.a(intent.getAction(), "necs.ewm.intent.bluetooth.BLUETOOTH_EVENT")) {
                String type = intent.getStringExtra("type") == null ? "" : intent.getStringExtra("type");
                if (k_2.a(type, "bt_scan_event")) {
                    Bundle dataExtra = intent.getBundleExtra("data");
                    if (dataExtra != null) {
                        BluetoothScanner bluetoothScanner = BluetoothScanner.this;
                        String symbology = dataExtra.getString("symbology");
                        if (symbology == null) {
                            symbology = "";
                        }
                        k_2.d(symbology, "it.getString(\"symbology\") ?: \"\"");
                        String data = dataExtra.getString("data");
                        if (data == null) {
                            data = "";
                        }
                        k_2.d(data, "it.getString(\"data\") ?: \"\"");
                        z0.d_2.b_2 listener = bluetoothScanner.listener;
                        if (listener != null) {
                            listener.a(new ScanResult(data, symbology).toJson());
                        }
                    }
                }
            }
        }
    }
}
