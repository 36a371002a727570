/*
 * Flutter plugin that exposes barcode scanning. On attach it keeps the application context and
 * registers an event stream handler and a command handler. Listening to the stream starts a driver
 * chosen by device brand, when the brand matches, plus a BluetoothScanner on every listen.
 * Cancelling the stream, or detaching from the engine, stops both drivers. The command channel
 * answers brand queries and installs a scanning profile by sending one create command followed by
 * three configuration commands, each carrying a single plugin block.
 */
package scanner;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ScannerPlugin implements
        FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Assigned in onAttachedToEngine; its handler is cleared again on detach.
     */
    private MethodChannel channel;
    private ScannerEventHandler eventHandler;

    /**
     * Used by the profile commands. It is assigned before the command handler is registered, so
     * every call that reaches onMethodCall sees it set.
     */
    private Context context;

    /**
     * Owns the drivers for the current stream listener; binding supplies the application context
     * for each driver it builds.
     */
    final static class ScannerEventHandler implements EventChannel.StreamHandler {
        final FlutterPlugin.FlutterPluginBinding binding;
        /**
         * Brand-specific driver, or null when the brand matches neither check.
         */
        private ScannerDriver scanner;
        private ScannerDriver fallbackScanner;

        ScannerEventHandler(
                final FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        /**
         * Both fields are nulled after stopping, so a later cancel, such as the one sent on detach
         * after the stream was already cancelled, stops nothing twice.
         */
        @Override
        public void onCancel(final Object arguments) {
            if (scanner != null) {
                scanner.stop();
            }
            scanner = null;

            if (fallbackScanner != null) {
                fallbackScanner.stop();
            }
            fallbackScanner = null;
        }

        @Override
        public void onListen(
                final Object arguments,
                final EventChannel.EventSink events) {
            // Build.BRAND is compared case-sensitively, so a brand reported in any other case gets
            // no brand-specific driver.
            if ("Honeywell".equals(Build.BRAND)) {
                scanner = new HoneywellScanner(binding.getApplicationContext(), events);
            } else if ("Zebra".equals(Build.BRAND)) {
                scanner = new DataWedgeScanner(binding.getApplicationContext(), events);
            } else {
                scanner = null;
            }

            if (scanner != null) {
                scanner.start();
            }

            // Created and started on every listen, next to any brand driver; both drivers write to
            // the same event sink.
            fallbackScanner = new BluetoothScanner(binding.getApplicationContext(), events);
            fallbackScanner.start();
        }

    }

    /**
     * configure DataWedge
     */
    public final void configureProfile(final String profileName) {
        // Builds one base bundle with the profile name, enable flag, update mode and app list. It
        // then sends that bundle three times, swapping in a different plugin block each time:
        // barcode, then keystroke, then intent.
        var api = new DataWedgeApi();

        // Basic profile configuration
        var configMeta = new Bundle();
        configMeta.putString("PROFILE_NAME", profileName);
        configMeta.putString("PROFILE_ENABLED", "true");
        configMeta.putString("CONFIG_MODE", "UPDATE");

        // Barcode plugin config
        var barcodePlugin = new Bundle();
        barcodePlugin.putString("PLUGIN_NAME", "BARCODE");
        barcodePlugin.putString("RESET_CONFIG", "true");

        var barcodeParams = new Bundle();
        barcodeParams.putString("scanner_selection", "auto");
        barcodeParams.putString("decode_audio_feedback_uri", "Silent");

        // Enable additional symbologies
        barcodeParams.putString("decoder_code11", "true");
        barcodeParams.putString("decoder_code93", "true");
        barcodeParams.putString("decoder_d2of5", "true");
        barcodeParams.putString("decoder_gs1_databar_lim", "true");
        barcodeParams.putString("decoder_i2of5", "true");
        barcodeParams.putString("decoder_micropdf", "true");
        barcodeParams.putString("decoder_msi", "true");
        barcodeParams.putString("decoder_trioptic39", "true");
        barcodeParams.putString("decoder_upce1", "true");

        barcodePlugin.putBundle("PARAM_LIST", barcodeParams);
        configMeta.putBundle("PLUGIN_CONFIG", barcodePlugin);

        // Configure APP_LIST
        var appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", "com.necs.wms");
        // The wildcard activity list ties every activity of the listed package to the profile.
        appConfig.putStringArray("ACTIVITY_LIST", new String[] {
                "*"
        });

        // APP_LIST stays in configMeta for all three commands, because only PLUGIN_CONFIG is
        // replaced between sends.
        configMeta.putParcelableArray("APP_LIST", new Bundle[] {
                appConfig
        });

        // First configure barcode
        api.sendCommand(context, "com.symbol.datawedge.api.SET_CONFIG", configMeta);

        // Disable keystroke plugin
        configMeta.remove("PLUGIN_CONFIG");
        // Keystroke output is switched off so scans are not typed into the focused view; the
        // intent block below delivers them instead.
        var keystrokePlugin = new Bundle();
        keystrokePlugin.putString("PLUGIN_NAME", "KEYSTROKE");
        keystrokePlugin.putString("RESET_CONFIG", "true");

        var keystrokeParams = new Bundle();
        keystrokeParams.putString("keystroke_output_enabled", "false");

        keystrokePlugin.putBundle("PARAM_LIST", keystrokeParams);
        configMeta.putBundle("PLUGIN_CONFIG", keystrokePlugin);

        api.sendCommand(context, "com.symbol.datawedge.api.SET_CONFIG", configMeta);

        // Configure intent plugin for your app
        configMeta.remove("PLUGIN_CONFIG");
        var intentPlugin = new Bundle();
        intentPlugin.putString("PLUGIN_NAME", "INTENT");
        intentPlugin.putString("RESET_CONFIG", "true");

        var intentParams = new Bundle();
        intentParams.putString("intent_output_enabled", "true");
        intentParams.putString("intent_action", "com.necs.wms.SCAN");
        intentParams.putString("intent_delivery", "2");

        intentPlugin.putBundle("PARAM_LIST", intentParams);
        configMeta.putBundle("PLUGIN_CONFIG", intentPlugin);

        api.sendCommand(context, "com.symbol.datawedge.api.SET_CONFIG", configMeta);
    }

    /**
     * create the DataWedge profile
     */
    public final void createProfile(final String profileName) {
        // Sends a single create command named by profileName. installDataWedgeProfile calls this
        // before configureProfile, so the three update commands that follow name a profile already
        // requested.
        var api = new DataWedgeApi();
        api.sendCommandWithResult(context, "com.symbol.datawedge.api.CREATE_PROFILE", profileName, true);
    }

    @Override
    public void onMethodCall(
            final MethodCall call,
            final MethodChannel.Result result) {
        // A null method name is answered before the switch, because switching on a null String
        // throws NullPointerException.
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        switch (call.method) {
            case "isZebraDevice":
                result.success("Zebra".equals(Build.BRAND));
                return;

            case "isHonywellDevice":
                result.success("Honeywell".equals(Build.BRAND));
                return;

            case "installDataWedgeProfile":

                // call.argument returns null when the key is absent. That case is reported as an
                // error, and no commands are sent.
                String name = call.argument("name");
                if (name == null) {
                    result.error("INVALID_ARGUMENT", "Profile name is required", null);
                } else {
                    // Create comes before configure. success(true) is sent once all four commands
                    // have been issued.
                    createProfile(name);
                    configureProfile(name);
                    result.success(true);
                }
                return;

            default:
                result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(
            final FlutterPlugin.FlutterPluginBinding binding) {
        // With the handler cleared, later command calls no longer reach this instance.
        channel.setMethodCallHandler(null);
        // A stream still listened to stops its drivers with the engine.
        eventHandler.onCancel(null);
    }

    @Override
    public void onAttachedToEngine(
            final FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The application context is kept rather than an activity, so it stays valid across
        // activity changes.
        context = flutterPluginBinding.getApplicationContext();

        // Scan events flow over this channel. Each onListen on it builds fresh drivers around the
        // sink passed with that listen.
        final EventChannel eventChannel = new EventChannel(
                flutterPluginBinding.getBinaryMessenger(), "com.necs.wms/scan");
        eventHandler = new ScannerEventHandler(flutterPluginBinding);
        eventChannel.setStreamHandler(eventHandler);

        // Registered last, after context and the stream handler are in place.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.necs.wms/scan/command");
        channel.setMethodCallHandler(this);
    }
}
