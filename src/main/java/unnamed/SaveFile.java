package unnamed;

/** Frees what a finished run kept. */
public final class SaveFile {
    public static void release(ResourceCache cache) {
        cache.clear();
    }
}
