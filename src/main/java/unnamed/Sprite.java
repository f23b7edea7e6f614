package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated picture cut from one image. Its .sprite file, read with DataInputStream, holds a
 * short frame count, then x, y, width and height (shorts) of each frame's region of the image,
 * then a short action count and per action a short length and that many frame numbers.
 */
public final class Sprite {
    private final Image image;
    private short[][] frames;
    private short[][] actions;
    private int action = 0;
    /** Step within the current action. */
    private int frame = 0;
    private int x = 0;
    private int y = 0;

    public Sprite(String spriteFile, Image image) {
        this.image = image;
        load(spriteFile);
    }

    public Sprite(String spriteFile, String imageFile) {
        Image loaded = null;
        try {
            loaded = Image.createImage(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.image = loaded;
        load(spriteFile);
    }

    /** Shares the frames and image of another sprite, with its own action and position. */
    public Sprite(Sprite other) {
        this.image = other.image;
        this.frames = other.frames;
        this.actions = other.actions;
    }

    private void load(String spriteFile) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(spriteFile));
            this.frames = new short[stream.readShort()][4];
            for (int i = 0; i < this.frames.length; ++i) {
                for (int j = 0; j < 4; ++j) {
                    this.frames[i][j] = stream.readShort();
                }
            }
            this.actions = new short[stream.readShort()][];
            for (int i = 0; i < this.actions.length; ++i) {
                this.actions[i] = new short[stream.readShort()];
                for (int j = 0; j < this.actions[i].length; ++j) {
                    this.actions[i][j] = stream.readShort();
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setAction(byte action) {
        this.action = action;
        this.frame = 0;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getY() {
        return this.y;
    }

    public void move(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public void paint(Graphics g) {
        short[] region = this.frames[this.actions[this.action][this.frame]];
        g.drawRegion(this.image, region[0], region[1], region[2], region[3], 0, this.x, this.y,
                Graphics.TOP | Graphics.LEFT);
    }
}
