package unnamed;

import com.dobetter.client.PhonixMidlet;

import javax.microedition.lcdui.Canvas;

/**
 * The help screen (main menu entry 4). Page 0: left/right pick one of six topics and select opens
 * it. Page 1: the topic's text, scrolled with up/down. The right soft key goes back a page, then
 * to the main menu.
 */
public final class GameMenu {
    public static int page = 0;
    public static int selection = 0;
    /** A message shown over the screen while set. */
    public TextBox dialog = null;
    public TextBox textBox = null;
    public boolean arrowBlink = false;
    public int frame = 0;

    public void keyPressed(int key) {
        if (page == 0) {
            switch (key) {
                case 3:
                case Canvas.KEY_NUM4:
                    if (--selection < 0) {
                        selection = 5;
                    }
                    return;
                case 4:
                case Canvas.KEY_NUM6:
                    if (++selection > 5) {
                        selection = 0;
                    }
                    return;
                case 5:
                case 6:
                case Canvas.KEY_NUM5:
                    this.textBox = new TextBox(PhonixMidlet.canvas.mainScreen.readTextLines("/text/help" + (selection + 1) + ".txt"));
                    page = 1;
                    GameDirector.keyCode = 0;
                    return;
                case 7:
                    PhonixMidlet.canvas.mainScreen.setState(-1);
                    GameDirector.keyCode = 0;
                    return;
                default:
                    return;
            }
        }
        switch (key) {
            case 1:
            case Canvas.KEY_NUM2:
                if (this.textBox.scroll > 0) {
                    --this.textBox.scroll;
                }
                return;
            case 2:
            case Canvas.KEY_NUM8:
                if (this.textBox.scroll < this.textBox.lines.length - this.textBox.visibleLines) {
                    ++this.textBox.scroll;
                }
                return;
            case 7:
                page = 0;
                GameDirector.keyCode = 0;
                return;
            default:
                return;
        }
    }
}
