package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One run of a stage. The stage is its level script (GameDirector.levelScript): one wave a line,
 * written as name,points. Select clears the current wave and earns its points; clearing the last
 * wave clears the stage.
 */
public final class Game {
    public int rewardPoints = 0;
    public boolean active = false;
    /** The canvas, a GameView. */
    public Canvas view;
    /** Waves cleared in this run. */
    public int counter = 0;

    /** Readies a new run: the view gets a cache for the next stage's images. */
    public void restart() {
        ((GameView) this.view).cache = ResourceCache.getInstance();
    }

    public void keyPressed(int key) {
        switch (key) {
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                GameDirector.keyCode = 0;
                this.rewardPoints += wavePoints(this.counter);
                if (++this.counter < GameDirector.levelScript.size()) {
                    return;
                }
                // Stage clear: the next stage opens (status 1, its gate opens on the map) and
                // becomes the one the stage menu starts.
                int next = Stage.currentStage + 1;
                if (next < 12) {
                    if (Stage.stageStatus[next] == 0) {
                        Stage.setStatus((byte) next, (byte) 1);
                    }
                    Stage.setStatus((byte) 12, (byte) next);
                }
                Stage.save();
                ((GameView) this.view).mainScreen.handleSoftKey(6);
                return;
            case 7:
                GameDirector.changeState(108);
                return;
            default:
                return;
        }
    }

    /** Wipes the game's own data. */
    public void resetData() {
        this.counter = 0;
        this.rewardPoints = 0;
    }

    /** Loads the saved progress. */
    public void loadSave() {
        Stage.getInstance().load();
    }

    /** Shows the stage, the current wave, waves cleared of all, and the points. */
    public void paintPanel(Graphics g) {
        int waves = GameDirector.levelScript.size();
        g.setColor(0xffffff);
        g.drawString("第" + (Stage.currentStage + 1) + "关", 120, 40, Graphics.TOP | Graphics.HCENTER);
        if (this.counter < waves) {
            g.drawString(waveName(this.counter), 120, 90, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("波次 " + this.counter + "/" + waves, 120, 140, Graphics.TOP | Graphics.HCENTER);
        g.drawString("积分 " + this.rewardPoints, 120, 190, Graphics.TOP | Graphics.HCENTER);
    }

    /** Draws one of the front end's icon images. */
    public void drawIcon(Graphics g, int x, int y, int kind) {
        g.drawImage(((GameView) this.view).mainScreen.iconImages[kind], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static String waveName(int wave) {
        String line = (String) GameDirector.levelScript.elementAt(wave);
        return line.substring(0, line.lastIndexOf(','));
    }

    private static int wavePoints(int wave) {
        String line = (String) GameDirector.levelScript.elementAt(wave);
        return Integer.parseInt(line.substring(line.lastIndexOf(',') + 1).trim());
    }
}
