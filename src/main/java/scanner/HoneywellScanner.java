/*
 * Reads scans from a hardware scanner that reports through broadcast intents. start registers a
 * receiver for DATA_INTENT_ACTION, then asks the scanner's data collection service to claim the
 * imager and send each decode as that action. stop releases the scanner and then unregisters.
 * ScanReceiver turns each matching intent into ScanResult JSON on the event sink, mapping the
 * first character of the code identifier through SymbologyMapper's symbol-character table.
 */
package scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import barcode.SymbologyMapper;
import io.flutter.plugin.common.EventChannel;

/**
 * The Honeywell counterpart of DataWedgeScanner: claims the scanner through Honeywell's data
 * collection intents and turns each data intent into a scan on the sink.
 */
public final class HoneywellScanner extends ScannerDriver {
    public static final String DATA_INTENT_ACTION = "com.necs.wms.HONEYWELL_SCAN";
    private static final String SERVICE_PACKAGE = "com.intermec.datacollectionservice";

    private final EventChannel.EventSink listener;
    private final ScanReceiver scanReceiver;
    private final IntentFilter intentFilter;

    public HoneywellScanner(Context context, EventChannel.EventSink eventSink) {
        super(context, eventSink);
        listener = eventSink;
        scanReceiver = new ScanReceiver();
        intentFilter = new IntentFilter(DATA_INTENT_ACTION);
    }

    private void registerReceiver() {
        try {
            // The three-argument form with RECEIVER_EXPORTED is used from API 33 on; it opens the
            // receiver to broadcasts from other packages, and the scan intents come from the
            // service's package.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(scanReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(scanReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            getContext().unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void claimScanner() {
        // These properties ask the service to deliver decodes as broadcast intents carrying
        // DATA_INTENT_ACTION, which is the action registerReceiver listens for.
        Bundle properties = new Bundle();
        properties.putBoolean("DPR_DATA_INTENT", true);
        properties.putString("DPR_DATA_INTENT_ACTION", DATA_INTENT_ACTION);

        Intent intent = new Intent("com.honeywell.aidc.action.ACTION_CLAIM_SCANNER");
        intent.setPackage(SERVICE_PACKAGE);
        intent.putExtra("com.honeywell.aidc.extra.EXTRA_SCANNER", "dcs.scanner.imager");
        intent.putExtra("com.honeywell.aidc.extra.EXTRA_PROFILE", "DEFAULT");
        intent.putExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES", properties);
        getContext().sendBroadcast(intent);
    }

    private void releaseScanner() {
        Intent intent = new Intent("com.honeywell.aidc.action.ACTION_RELEASE_SCANNER");
        intent.setPackage(SERVICE_PACKAGE);
        getContext().sendBroadcast(intent);
    }

    @Override
    public boolean start() {
        // The receiver is registered before the claim, so it is already in place for the first
        // data intent that follows the claim.
        registerReceiver();
        claimScanner();
        return true;
    }

    @Override
    public boolean stop() {
        releaseScanner();
        unregisterReceiver();
        return true;
    }

    public final class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DATA_INTENT_ACTION.equals(intent.getAction()) && listener != null) {
                String data = intent.getStringExtra("data");
                // A missing data extra is sent as an empty string. A missing or empty codeId
                // becomes a space, which fromSymbolChar looks up like any other character.
                if (data == null) {data = "";}
                String codeId = intent.getStringExtra("codeId");
                char code = codeId == null || codeId.isEmpty() ? ' ' : codeId.charAt(0);

                listener.success(new ScanResult(data, SymbologyMapper.fromSymbolChar(code).getShortCode()).toJson());
            }
        }
    }
}
