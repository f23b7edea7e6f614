package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Images the intro's sprites are cut from. */
public final class SpriteCache {
    public static Image[] bossFrames = null;
    public static Image bossImage = null;

    /** Loads "/" + name + ".png", or null when it fails. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
