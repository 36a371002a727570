/*
 * Plays one bundled Flutter asset at a time through a single MediaPlayer, in answer to "play" and
 * "stop" calls on a method channel. onAttachedToEngine must run before any call, because it sets
 * the lateinit channel, context and binding that playAsset reads. Each play releases the previous
 * player before creating a new one, so at most one player is alive. Stop and engine detach both
 * release that player and clear the reference.
 */
package audio

import android.content.Context
import android.media.MediaPlayer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.IOException

class AudioPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private lateinit var binding: FlutterPlugin.FlutterPluginBinding
    /**
     * The only live player. It is null before the first play and after stopPlayback.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Looks up the asset's file path through Flutter's asset lookup, then opens it from the APK as
     * a file descriptor. An IOException is printed and not rethrown, so onMethodCall still answers
     * "playing".
     */
    private fun playAsset(assetName: String) {
        // asset path for the name under "necs_audio"
        val assetPath = binding.flutterAssets.getAssetFilePathByName(assetName,"necs_audio")
        try {
            val assetManager = context.assets
            val afd = assetManager.openFd(assetPath)

            // The previous player is released before a new instance takes its place in mediaPlayer.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer().apply {
                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            // The player holds its own copy of the descriptor.
            afd.close()
            // prepare() is synchronous and blocks the calling thread until the data is ready. It
            // must come before start().
            mediaPlayer?.prepare()
            mediaPlayer?.start()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun stopPlayback() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            // A released MediaPlayer cannot be reused, so the reference is dropped. The next play
            // then builds a fresh player.
            mediaPlayer = null
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.necs/audio")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
        binding = flutterPluginBinding
    }

    override fun onDetachedFromEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Releasing here stops a sound from outliving the engine that asked for it.
        stopPlayback()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "play" -> {
                // The argument must be a String. Any other type throws ClassCastException before
                // playback starts.
                val assetName = call.arguments as String
                playAsset(assetName)
                result.success("playing")
            }
            "stop" -> {
                stopPlayback()
                result.success("stopped")
            }
            else -> result.notImplemented()
        }
    }

}
