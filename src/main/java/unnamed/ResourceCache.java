package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** The images of the stage being played, loaded from its pak. */
public final class ResourceCache {
    private static ResourceCache instance = null;
    private final Vector images = new Vector();

    public static ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    public void put(Image image) {
        this.images.addElement(image);
    }

    /** Frees every image. */
    public void clear() {
        this.images.removeAllElements();
    }
}
