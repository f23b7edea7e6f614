/*
 * Holds the in-game state in one static field that the canvas's mode 1 reads each tick, so
 * changeState both picks the state and hands the loop to this screen. Each tick the loop calls
 * handleKey, update and render in that order, and each switches on the same state; keys in play go
 * on to the game, while the other states mostly delegate to MainScreen. Loading advances only in
 * update.
 */
package unnamed;

import com.dobetter.client.PhonixMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game states, run by the canvas in mode 1: 16 loading, 18 playing, 108 pause menu, 101
 * sound, 103 help and 113 back to the main menu.
 */
public final class GameDirector extends BaseCanvas {
    /**
     * The key the canvas loop hands over each tick; handlers set it to 0 after acting so a held
     * key does nothing more on later ticks.
     */
    public static int keyCode = 0;
    /** The stage's level script, one wave a line. */
    public static Vector levelScript = new Vector();
    /** The music playing now, so in-game sound can turn it back on. */
    public static String currentMusic = null;
    private static int state = 0;

    /**
     * Because the mode is set here too, a call from the front end takes over the loop from the
     * next handleKey, update or render onward.
     */
    public static void changeState(int next) {
        state = next;
        PhonixMidlet.canvas.setMode(1);
    }

    public void handleKey(int key) {
        // 0 means no key, or one already used, so no state acts on it.
        if (key == 0) {
            return;
        }
        MainScreen screen = PhonixMidlet.canvas.mainScreen;
        switch (state) {
            case 18:
                MainScreen.forwardKeyToGame(key);
                return;
            case 108:
                screen.handleMenuKey(key);
                return;
            case 101:
                // Select flips sound; turning it on again replays the remembered music with loop
                // count -1.
                if (key == 5 || key == Canvas.KEY_NUM5) {
                    MainScreen.soundOff = !MainScreen.soundOff;
                    if (MainScreen.soundOff) {
                        MusicPlayer.stop();
                    } else {
                        MusicPlayer.play(currentMusic, -1);
                    }
                    keyCode = 0;
                } else if (key == 7) {
                    changeState(108);
                    keyCode = 0;
                }
                return;
            case 103:
                if (key == 5 || key == Canvas.KEY_NUM5) {
                    changeState(108);
                    keyCode = 0;
                }
                return;
            case 113:
                screen.handleSoftKey(key);
                return;
            default:
                return;
        }
    }

    public void update() {
        switch (state) {
            case 16:
                // One pak entry a tick, so the bar repaints between loads.
                if (ResourceLoader.loadedCount < ResourceLoader.totalCount) {
                    ResourceLoader.loadNext();
                } else {
                    changeState(18);
                }
                return;
            case 108:
                PhonixMidlet.canvas.mainScreen.updatePanel();
                return;
            default:
                return;
        }
    }

    public void render(Graphics g) {
        MainScreen screen = PhonixMidlet.canvas.mainScreen;
        switch (state) {
            case 16:
                screen.paintProgress(g, 0);
                return;
            case 18:
                screen.paintGamePanel(g);
                return;
            case 108:
                screen.paintPauseMenu(g);
                return;
            case 101:
                screen.paintSound(g);
                return;
            case 103:
                screen.paintHelp(g);
                return;
            case 113:
                screen.paintReturnHint(g);
                return;
            default:
                return;
        }
    }
}
