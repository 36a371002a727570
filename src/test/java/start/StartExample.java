/*
 * Runs an app-start sequence under Robolectric and prints what comes back instead of asserting.
 * All three plugins share one binding and messenger. Only the Bluetooth plugin is also attached to
 * an activity, which its permission request needs. Calls go out in order, and the pending
 * Bluetooth call is released by granting its permissions. The main looper is then idled to flush
 * replies and events, and teardown runs in reverse of attachment.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import audio.AudioPlugin;
import bluetooth.BluetoothPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import scanner.ScannerPlugin;

/**
 * The start: does the Flutter engine's part at app start under Robolectric. It attaches the three
 * plugins, listens on the scan stream, sends a few real calls and prints each reply and event.
 * Run it with: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's media framework plays any source for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // One messenger serves every channel, so calls, replies and the scan stream all pass
        // through it.
        BinaryMessenger messenger = new BinaryMessenger();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);

        ScannerPlugin scanner = new ScannerPlugin();
        BluetoothPlugin bluetooth = new BluetoothPlugin();
        AudioPlugin audio = new AudioPlugin();
        scanner.onAttachedToEngine(binding);
        bluetooth.onAttachedToEngine(binding);
        audio.onAttachedToEngine(binding);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity);
        // The Bluetooth plugin gets the activity binding because its permission requests and their
        // results go through it.
        bluetooth.onAttachedToActivity(activityBinding);

        // No arguments are passed when listening; each event is printed as it arrives.
        messenger.listen("com.necs.wms/scan", null, event -> System.out.println("scan event: " + event));

        call(messenger, "com.necs.wms/scan/command", "isZebraDevice", null);
        call(messenger, "com.necs.wms/scan/command", "isHonywellDevice", null);
        call(messenger, "com.necs.wms/scan/command", "installDataWedgeProfile",
                Collections.singletonMap("name", "NECS"));
        call(messenger, "com.necs.wms/bluetooth/methods", "getScannerDrivers", null);
        // The call waits for the Bluetooth permissions; the user grants them.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting every requested permission through the binding lets the waiting
        // getScannerDrivers call go on.
        activityBinding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // With the media info provider set above, beep.wav plays for 100 ms in the simulated
        // player.
        call(messenger, "com.necs/audio", "play", "beep.wav");
        call(messenger, "com.necs/audio", "stop", null);
        // Idling runs the work queued on the main looper, such as replies and events posted to it.
        ShadowLooper.idleMainLooper();

        // The stream is cancelled before the plugins detach, and the activity detaches before any
        // engine detachment, in reverse of setup.
        messenger.cancel("com.necs.wms/scan", null);
        bluetooth.onDetachedFromActivity();
        audio.onDetachedFromEngine(binding);
        bluetooth.onDetachedFromEngine(binding);
        scanner.onDetachedFromEngine(binding);
    }

    private static void call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        // Each outcome is printed after the method name, giving one line per call.
        messenger.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(method + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(method + " -> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }
}
