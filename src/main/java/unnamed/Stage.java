package unnamed;

/**
 * Progress over the 12 stages. stageStatus holds each stage's status (0 locked, 1 opening, 2
 * open) and, at [12], the stage last chosen; save and load keep it in the record store.
 */
public final class Stage {
    private static final String STORE = "stage";
    public static boolean resumed = false;
    public static byte currentStage = 0;
    /** A new install has stage 0 opening and the rest locked. */
    public static byte[] stageStatus = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static Stage instance = null;
    public boolean onMap = false;

    public static Stage getInstance() {
        if (instance == null) {
            instance = new Stage();
        }
        return instance;
    }

    public static void setStatus(byte index, byte value) {
        stageStatus[index] = value;
    }

    public static void save() {
        SaveStore.save(STORE, 1, stageStatus);
    }

    /** Loads the saved progress; with none saved the statuses stay as they are. */
    public void load() {
        byte[] data = SaveStore.load(STORE, 1);
        if (data != null) {
            System.arraycopy(data, 0, stageStatus, 0, Math.min(data.length, stageStatus.length));
        }
    }

    /** Writes the statuses as they now stand over the saved progress, so a wipe lasts. */
    public void reset() {
        save();
    }
}
