import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: the tunes of the open library, played while enabled. A tune that the device
 * cannot play is skipped.
 */
public final class CarRenderer {
    private static byte[][] tunes;
    public boolean enabled = true;
    private Player player;

    /**
     * Loads count tunes from the entries that start at first.
     */
    public static void init(int first, int count) {
        tunes = new byte[count][];
        for (int i = 0; i < count; i++) {
            tunes[i] = ResourceLib.getBytes(first + i);
            // Only the library's cached copy is dropped. This array keeps the bytes, so the tunes
            // stay playable after the library closes.
            ResourceLib.release(first + i);
        }
    }

    public void play(int tune) {
        play(tune, 1);
    }

    /**
     * Plays a tune loops times, -1 for ever.
     */
    public void play(int tune, int loops) {
        if (!this.enabled) {
            return;
        }
        // The previous tune is closed first, so at most one player is open, even when the new one
        // fails to start.
        stop();
        try {
            this.player = Manager.createPlayer(new ByteArrayInputStream(tunes[tune]), "audio/midi");
            this.player.realize();
            this.player.setLoopCount(loops);
            this.player.start();
        } catch (Exception e) {
            RallyGame.log(new StringBuffer().append("music ").append(e).toString());
            this.player = null;
        }
    }

    public void stop() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
