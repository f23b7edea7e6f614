package unnamed;

import com.dobetter.client.PhonixMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen 240 x 320 canvas and its loop. Mode 0 runs the front end (MainScreen), mode 1
 * the game (GameDirector). Each tick draws into an offscreen frame that paint copies out.
 */
public final class GameView extends Canvas implements Runnable {
    /** Milliseconds a tick. */
    private static final int TICK = 100;
    public MainScreen mainScreen;
    /** Holds the images the loaded stage uses. */
    public ResourceCache cache = ResourceCache.getInstance();
    private int mode = 0;
    private final BaseCanvas[] screens;
    /** Counts key presses; handedPress is the last one handed to a screen. */
    private int presses = 0;
    private int handedPress = 0;
    /** Set when a key is let go before it was handed over; the loop clears it after once. */
    private boolean released = false;
    private final Image frame = Image.createImage(240, 320);

    public GameView() {
        setFullScreenMode(true);
        mainScreen = new MainScreen();
        screens = new BaseCanvas[]{mainScreen, new GameDirector()};
        MainScreen.playing = true;
        MainScreen.tips = mainScreen.readTextLines("/text/tips.txt");
        MainScreen.barImage = SpriteCache.loadImage("ui/bar");
    }

    public void start() {
        new Thread(this).start();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Starts the given stage afresh, the way the stage menu starts one. */
    public void setActive(boolean resumed, int stage) {
        Stage.resumed = resumed;
        Stage.currentStage = (byte) stage;
        GameDirector.changeState(16);
        ResourceLoader.openPak("/" + (stage + 1) + ".pak");
        ResourceLoader.loadScript(GameDirector.levelScript, "/" + (stage + 1) + ".s");
    }

    /** Draws the soft key labels in the bottom corners; a null label is left out. */
    public void drawSoftKeys(Graphics g, String left, String right, int mode) {
        g.setColor(0xffffff);
        if (left != null) {
            g.drawString(left, 5, 318, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, 235, 318, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void run() {
        Graphics g = frame.getGraphics();
        while (PhonixMidlet.canvas == this) {
            long start = System.currentTimeMillis();
            int delay = tick(g);
            repaint();
            serviceRepaints();
            long rest = delay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One pass of the loop; returns how long its picture stays. */
    private int tick(Graphics g) {
        int key;
        int press;
        synchronized (this) {
            key = GameDirector.keyCode;
            press = presses;
        }
        // A handler may switch the mode, so each call looks it up anew.
        screens[mode].handleKey(key);
        synchronized (this) {
            handedPress = press;
            if (released && press == presses) {
                GameDirector.keyCode = 0;
                released = false;
            }
        }
        screens[mode].update();
        screens[mode].render(g);
        // The logo scene shows each row of sceneTable for its last column in milliseconds.
        if (mode == 0 && MainScreen.state == -4 && mainScreen.showScene) {
            int delay = mainScreen.sceneTable[mainScreen.sceneIndex][6];
            if (++mainScreen.sceneIndex == mainScreen.sceneTable.length) {
                mainScreen.setState(-3);
            }
            return delay;
        }
        return TICK;
    }

    protected void paint(Graphics g) {
        g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int key;
        if (keyCode == -6) {
            key = 6;
        } else if (keyCode == -7) {
            key = 7;
        } else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            key = keyCode;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    key = 1;
                    break;
                case DOWN:
                    key = 2;
                    break;
                case LEFT:
                    key = 3;
                    break;
                case RIGHT:
                    key = 4;
                    break;
                case FIRE:
                    key = 5;
                    break;
                default:
                    return;
            }
        }
        synchronized (this) {
            GameDirector.keyCode = key;
            presses++;
            released = false;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // A key already handed over stops at once; a tap is still handed over once.
        if (handedPress == presses) {
            GameDirector.keyCode = 0;
        } else {
            released = true;
        }
    }
}
