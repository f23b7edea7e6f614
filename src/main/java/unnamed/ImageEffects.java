package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Pixel effects the intro uses. */
public final class ImageEffects {
    public static ImageEffects instance = new ImageEffects();

    /** Draws the image with every pixel's alpha set to value, clamped to 0..255. */
    public void drawFade(Graphics g, Image image, int x, int y, int value) {
        int alpha = value < 0 ? 0 : (value > 255 ? 255 : value);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < rgb.length; ++i) {
            rgb[i] = alpha << 24 | rgb[i] & 0xffffff;
        }
        g.drawRGB(rgb, 0, width, x, y, width, height, true);
    }
}
