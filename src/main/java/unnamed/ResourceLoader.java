package unnamed;

import com.dobetter.client.PhonixMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads a stage: its pak of images, one entry a tick, and its level script. A pak is a 4-byte
 * big-endian entry count, then per entry a 4-byte big-endian length and that many bytes of image.
 */
public final class ResourceLoader {
    public static int loadedCount = 0;
    public static int totalCount = 0;
    /** Offset of the next entry in the pak's entries. */
    public static int position = 0;
    private static byte[] entries = null;

    public static void openPak(String path) {
        totalCount = 0;
        entries = null;
        try {
            DataInputStream stream = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
            totalCount = stream.readInt();
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = stream.read(buf)) > 0) {
                rest.write(buf, 0, len);
            }
            stream.close();
            entries = rest.toByteArray();
        } catch (Exception e) {
            // A missing or broken pak loads nothing.
            totalCount = 0;
            e.printStackTrace();
        }
        loadedCount = 0;
        position = 0;
    }

    /** Loads the next pak entry into the view's cache. */
    public static void loadNext() {
        int length = MainScreen.bytesToInt(entries[position], entries[position + 1], entries[position + 2],
                entries[position + 3]);
        PhonixMidlet.canvas.cache.put(Image.createImage(entries, position + 4, length));
        position += 4 + length;
        ++loadedCount;
    }

    /** Fills script with the non-empty lines of a UTF-8, CRLF text file. */
    public static void loadScript(Vector script, String path) {
        script.removeAllElements();
        String[] lines = PhonixMidlet.canvas.mainScreen.readTextLines(path);
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].length() != 0) {
                script.addElement(lines[i]);
            }
        }
    }
}
