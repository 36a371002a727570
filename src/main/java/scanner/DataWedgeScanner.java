/*
 * Turns barcode scan broadcasts from a separate scanning app into events on a Flutter
 * EventChannel. The constructor prepares a receiver and an intent filter for two actions. start
 * registers the receiver with the driver's context and stop unregisters it, so the two calls
 * should alternate. Each scan intent carries the decoded text and a label-type name. The name is
 * mapped to a short symbology code through labelTypes, and the pair goes to the event sink as
 * ScanResult JSON.
 */
package scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class DataWedgeScanner extends ScannerDriver {
    private IntentFilter intentFilter;
    private ScanReceiver scanReceiver;
    private final DataWedgeApi api;
    private EventChannel.EventSink listener;
    /**
     * Maps the label-type names found in scan intents to the short codes sent to Flutter. Several
     * names share one value: both composite types give "cmp", and many give the same placeholder
     * string, so the receiving side cannot tell those types apart. Kotlin's mapOf makes the map
     * read-only.
     */
    private final Map<String, String> labelTypes = MapsKt.mapOf(
            TuplesKt.to("LABEL-TYPE-CODE39",  "39"),
            TuplesKt.to("LABEL-TYPE-CODABAR", "cb"),
            TuplesKt.to("LABEL-TYPE-CODE128", "128"),
            TuplesKt.to("LABEL-TYPE-D2OF5", "d25"),
            TuplesKt.to("LABEL-TYPE-IATA2OF5", "25i"),
            TuplesKt.to("LABEL-TYPE-I2OF5", "i25"),
            TuplesKt.to("LABEL-TYPE-CODE93", "93"),
            TuplesKt.to("LABEL-TYPE-UPCA", "upc"),
            TuplesKt.to("LABEL-TYPE-UPCE0", "up0"),
            TuplesKt.to("LABEL-TYPE-UPCE1", "up1"),
            TuplesKt.to("LABEL-TYPE-EAN8", "ea8"),
            TuplesKt.to("LABEL-TYPE-EAN13", "ean"),
            TuplesKt.to("LABEL-TYPE-MSI", "msi"),
            TuplesKt.to("LABEL-TYPE-EAN128", "u28"),
            TuplesKt.to("LABEL-TYPE-TRIOPTIC39", "t39"),
            TuplesKt.to("LABEL-TYPE-BOOKLAND", "bup"),
            TuplesKt.to("LABEL-TYPE-COUPON", "cpn"),
            TuplesKt.to("LABEL-TYPE-DATABAR-COUPON", "?????"),
            TuplesKt.to("LABEL-TYPE-ISBT128", "isb"),
            TuplesKt.to("LABEL-TYPE-CODE32", "32"),
            TuplesKt.to("LABEL-TYPE-PDF417", "417"),
            TuplesKt.to("LABEL-TYPE-MICROPDF", "mip"),
            TuplesKt.to("LABEL-TYPE-TLC39", "tlc"),
            TuplesKt.to("LABEL-TYPE-CODE11", "11"),
            TuplesKt.to("LABEL-TYPE-MAXICODE", "mxc"),
            TuplesKt.to("LABEL-TYPE-DATAMATRIX", "dmx"),
            TuplesKt.to("LABEL-TYPE-QRCODE", "qrc"),
            TuplesKt.to("LABEL-TYPE-GS1-DATABAR", "r14"),
            TuplesKt.to("LABEL-TYPE-GS1-DATABAR-LIM", "rli"),
            TuplesKt.to("LABEL-TYPE-GS1-DATABAR-EXP", "rex"),
            TuplesKt.to("LABEL-TYPE-USPOSTNET", "pn"),
            TuplesKt.to("LABEL-TYPE-USPLANET", "plt"),
            TuplesKt.to("LABEL-TYPE-UKPOSTAL", "ukp"),
            TuplesKt.to("LABEL-TYPE-JAPPOSTAL", "jpp"),
            TuplesKt.to("LABEL-TYPE-AUSPOSTAL", "aup"),
            TuplesKt.to("LABEL-TYPE-DUTCHPOSTAL", "dup"),
            TuplesKt.to("LABEL-TYPE-FINNISHPOSTAL-4S", "?????"),
            TuplesKt.to("LABEL-TYPE-CANPOSTAL", "cap"),
            TuplesKt.to("LABEL-TYPE-CHINESE-2OF5", "chp"),
            TuplesKt.to("LABEL-TYPE-AZTEC", "az"),
            TuplesKt.to("LABEL-TYPE-MICROQR", "?????"),
            TuplesKt.to("LABEL-TYPE-US4STATE", "?????"),
            TuplesKt.to("LABEL-TYPE-US4STATE-FICS", "?????"),
            TuplesKt.to("LABEL-TYPE-COMPOSITE-AB", "cmp"),
            TuplesKt.to("LABEL-TYPE-COMPOSITE-C", "cmp"),
            TuplesKt.to("LABEL-TYPE-WEBCODE", "wc"),
            TuplesKt.to("LABEL-TYPE-SIGNATURE", "?????"),
            TuplesKt.to("LABEL-TYPE-KOREAN-3OF5", "krp"),
            TuplesKt.to("LABEL-TYPE-MATRIX-2OF5", "m25"),
            TuplesKt.to("LABEL-TYPE-OCR", "ocr"),
            TuplesKt.to("LABEL-TYPE-HANXIN", "?????"),
            TuplesKt.to("LABEL-TYPE-MAILMARK", "?????"),
            TuplesKt.to("MULTICODE-DATA-FORMAT", "?????"),
            TuplesKt.to("LABEL-TYPE-GS1-DATAMATRIX", "?????"),
            TuplesKt.to("LABEL-TYPE-GS1-QRCODE", "?????"),
            TuplesKt.to("LABEL-TYPE-DOTCODE", "?????"),
            TuplesKt.to("LABEL-TYPE-GRIDMATRIX", "?????"),
            TuplesKt.to("LABEL-TYPE-UNDEFINED", "undefined")
    );

    public DataWedgeScanner(Context context, EventChannel.EventSink eventSink) {
        super(context, eventSink);
        // Kept alongside the copy given to the superclass because the receiver sends every scan
        // through this field.
        listener = eventSink;
        api = new DataWedgeApi();
        scanReceiver = new ScanReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.necs.wms.SCAN");
        intentFilter.addAction("com.symbol.datawedge.api.RESULT_ACTION");
        // Intents carrying the DEFAULT category can match this filter; under Android's category
        // rule, intents with no categories match either way.
        intentFilter.addCategory("android.intent.category.DEFAULT");
    }

    /**
     * Failures are logged and swallowed, so start still returns true when no scans will arrive.
     * With no Handler given, onReceive runs on the main thread, which is where the event sink is
     * called.
     */
    private void registerReceiver(){
        try {
            // DataWedge is another app, so from 33 the receiver is registered as exported.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(scanReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(scanReceiver, intentFilter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught here, so calling stop twice or before start only logs a stack trace.
     */
    private void unregisterReceiver(){
        try {
            getContext().unregisterReceiver(scanReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean start() {
        registerReceiver();
        return true;
    }

    @Override
    public boolean stop() {
        unregisterReceiver();
        return true;
    }


    public final class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null){
                switch (action) {
                    case "com.symbol.datawedge.api.RESULT_ACTION":
                        if (intent.getStringExtra("COMMAND_IDENTIFIER") != null && intent.getStringExtra("COMMAND_IDENTIFIER").startsWith("com.necs.COMMAND")) {
                            String command = intent.getStringExtra("COMMAND");
                        }
                        break;
                    case "com.necs.wms.SCAN":{
                        String scanString = intent.getStringExtra("com.symbol.datawedge.data_string");
                        // Missing extras become empty strings, so an intent without data still
                        // yields an event with empty text.
                        if (scanString == null) {scanString = "";}
                        String labelType = intent.getStringExtra("com.symbol.datawedge.label_type");
                        if (labelType == null) {labelType = "";}

                        // Without a sink the scan is dropped.
                        if(listener != null){
                            // An empty or unlisted label type finds no entry and is sent as an
                            // empty code.
                            String label = labelTypes.get(labelType);
                            listener.success(
                                    new ScanResult(scanString, label != null ? label : "")
                                            .toJson()
                            );
                        }
                        break;
                    }
                }
            }
        }
    }
}
