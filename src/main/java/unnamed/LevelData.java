package unnamed;

/** Fixed layout data of the front end. */
public final class LevelData {
    /** x, y, width, height on /ui/10-12.png: four corners, left and right sides, top and bottom edges. */
    public static int[][] uiRects = {
            {0, 0, 10, 10}, {10, 0, 10, 10}, {20, 0, 10, 10}, {30, 0, 10, 10},
            {0, 10, 5, 28}, {5, 10, 5, 28}, {10, 10, 23, 5}, {10, 15, 23, 5}};
    /**
     * One row a stage-map node: 0 x, 1 y, 2 sprite when not selected (drawn as [2] + 22), 3
     * selected, 4 animation step, 5 first and 6 last animation sprite, 7 width, 8 height, 9 stage.
     */
    public static int[][] levelNodes = {
            {40, 70, 0, 0, 0, 60, 64, 40, 40, 0},
            {120, 70, 0, 0, 0, 60, 64, 40, 40, 1},
            {200, 70, 0, 0, 0, 60, 64, 40, 40, 2},
            {280, 140, 0, 0, 0, 60, 64, 40, 40, 3},
            {360, 140, 0, 0, 0, 60, 64, 40, 40, 4},
            {440, 140, 0, 0, 0, 60, 64, 40, 40, 5},
            {520, 140, 0, 0, 0, 60, 64, 40, 40, 6},
            {600, 210, 0, 0, 0, 60, 64, 40, 40, 7},
            {680, 210, 0, 0, 0, 60, 64, 40, 40, 8},
            {760, 210, 0, 0, 0, 60, 64, 40, 40, 9},
            {840, 210, 0, 0, 0, 60, 64, 40, 40, 10},
            {920, 210, 0, 0, 0, 60, 64, 40, 40, 11}};
    /** One row a stage's gate: 0 x, 1 y, 2 region in map 6, 3 unused, 4 number of bars. */
    public static int[][] gatePos = {
            {40, 60, 0, 0, 2}, {120, 60, 0, 0, 2}, {200, 60, 0, 0, 2},
            {280, 130, 0, 0, 2}, {360, 130, 0, 0, 2}, {440, 130, 0, 0, 2}, {520, 130, 0, 0, 2},
            {600, 200, 0, 0, 2}, {680, 200, 0, 0, 2}, {760, 200, 0, 0, 2}, {840, 200, 0, 0, 2},
            {920, 200, 0, 0, 2}};
    /** Banner x, y on the stage map. */
    public static int[][] bannerPos = {{10, 52}, {130, 52}};
    /** Filled from /bigmap/BMframe.data by MainScreen. */
    public static short[] frameIndex = null;
    public static short[] frameParts = null;
}
