package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameHolder;
import unnamed.GameView;
import unnamed.MusicPlayer;

/**
 * The MIDlet the host starts. It creates the game and its canvas once, makes the canvas current
 * and starts its loop.
 */
public class PhonixMidlet extends MIDlet {
    public static PhonixMidlet instance;
    public static GameView canvas;

    public PhonixMidlet() {
        instance = this;
    }

    protected void startApp() {
        // A start after a pause finds the canvas made and only shows it again.
        if (canvas == null) {
            GameHolder.instance = new GameHolder();
            canvas = new GameView();
            GameHolder.instance.game.view = canvas;
            canvas.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The loop runs while its canvas is the current one, so this ends it.
        canvas = null;
        MusicPlayer.stop();
    }

    /** Ends the MIDlet. */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
