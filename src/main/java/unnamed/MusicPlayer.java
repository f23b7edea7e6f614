package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays one MIDI file at a time. With no sound device the game goes on silent. */
public final class MusicPlayer {
    private static Player player = null;

    /** Plays path loopCount times; -1 loops until stopped. */
    public static void play(String path, int loopCount) {
        stop();
        try {
            player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(path), "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            System.out.println("no music: " + e);
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                System.out.println("no music: " + e);
            }
            player.close();
            player = null;
        }
    }
}
