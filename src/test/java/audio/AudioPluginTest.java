/*
 * Drives AudioPlugin through the audio channel using Robolectric's MediaPlayer shadows. A create
 * listener records every player shadow the plugin makes, and every data source reports fixed media
 * info. The tests can then check which players started, which ended, and when none was made.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class AudioPluginTest {
    private static final String AUDIO = "com.necs/audio";

    private final Host host = new Host();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void attach() {
        // The 100 and 0 are the length and the preparation delay that each source reports.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        new AudioPlugin().onAttachedToEngine(host.binding);
    }

    @Test
    public void playStartsThePackagedAssetAndStopReleasesIt() {
        assertEquals("playing", host.call(AUDIO, "play", "beep.wav").value());
        assertEquals(1, players.size());
        assertEquals(State.STARTED, players.get(0).getState());

        assertEquals("playing", host.call(AUDIO, "play", "click.wav").value());
        assertEquals(2, players.size());
        // The first player is in END once the second one starts, so a new play releases the
        // previous player.
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());

        assertEquals("stopped", host.call(AUDIO, "stop", null).value());
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void playLeavesNoMoreDescriptorsOpenThanOpeningAndClosingTheAsset() throws Exception {
        int start = openDescriptors();
        for (int i = 0; i < 20; i++) {
            host.app.getAssets().openFd("flutter_assets/packages/necs_audio/beep.wav").close();
        }
        // byOpening is how much the descriptor count grows over twenty open-and-close cycles of
        // the asset. Twenty plays may add at most that much again plus five.
        int byOpening = openDescriptors() - start;

        for (int i = 0; i < 20; i++) {
            host.call(AUDIO, "play", "beep.wav");
        }

        assertTrue(openDescriptors() - start - byOpening <= byOpening + 5);
    }

    private static int openDescriptors() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void missingAssetIsOnlyPrinted() {
        // The reply is still playing even though no player is created; the failure appears only in
        // the log.
        assertEquals("playing", host.call(AUDIO, "play", "missing.wav").value());
        assertEquals(0, players.size());
    }
}
