package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the canvas loop drives: each tick it hands over the current key, then updates, then
 * paints.
 */
public abstract class BaseCanvas {
    public abstract void handleKey(int key);

    public abstract void update();

    public abstract void render(Graphics g);
}
