package unnamed;

import javax.microedition.lcdui.Graphics;

/** Lines of text shown a window at a time, from line scroll on. */
public final class TextBox {
    private static final int LINE_HEIGHT = 40;
    public String[] lines;
    public int scroll = 0;
    public int visibleLines = 5;

    public TextBox(String[] lines) {
        this.lines = lines;
    }

    public void paint(Graphics g, int x, int y) {
        paint(g, x, y, false);
    }

    /** framed draws a border around the window. */
    public void paint(Graphics g, int x, int y, boolean framed) {
        g.setColor(0xffffff);
        if (framed) {
            g.drawRect(x - 4, y - 4, 240 - 2 * x + 8, this.visibleLines * LINE_HEIGHT + 8);
        }
        for (int i = 0; i < this.visibleLines && this.scroll + i < this.lines.length; ++i) {
            g.drawString(this.lines[this.scroll + i], x, y + i * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT);
        }
    }
}
