/*
 * Runs the game's front-end screens on one canvas: a logo scene, a sound toggle, an animated intro
 * and title, the main menu, the stage menu, a loading bar, a scrolling stage map, and settings,
 * help, reward, about, clear-save and exit screens. The static byte state picks the screen.
 * handleKey, update and render (through paintState) each switch on it, and none of them acts
 * unless playing is true. setState is the usual way to change screens; it stores prevState and
 * zeroes the shared tickCount. Most screen art comes from bigmap images cut into regions:
 * loadFrameData reads which regions make up each sprite number, drawSprite walks those parts, and
 * drawRegion blits them. The constructor must run first, because it loads the images, frame tables
 * and random source that painting and the map logic read.
 */
package unnamed;

import com.dobetter.client.PhonixMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends BaseCanvas {
    /**
     * Gates handleKey, update and render together. It turns true when handleSoftKey's OK brings
     * the menu back, and false when a stage starts loading or the save is cleared; after that none
     * of the three acts.
     */
    public static boolean playing = false;
    /**
     * Only read in the shown code; while it is false, handleKey drops every key even if playing is
     * true.
     */
    private static boolean inputEnabled = true;
    /**
     * paintProgress draws this image twice, once whole and once through a 3-pixel clip that forms
     * the filled bar; when it is null, only the background and the tip text appear.
     */
    public static Image barImage = null;
    /**
     * setState stores the state being left here, and the sound screen (4) and the about screen (6)
     * go back to it on their back keys.
     */
    public static byte prevState = -4;
    /**
     * Starts at -4, the logo scene. It is static, so every instance shares it, and handleKey's
     * logo case assigns it directly, skipping setState's prevState and tickCount updates.
     */
    public static byte state = -4;
    /**
     * Main menu item, wrapped to 0..7 by handleKey; in paintState it picks sprite 29 + menuIndex,
     * the mainMenuPos pointer row and the iconX entry.
     */
    private static byte menuIndex;
    /**
     * Pause-menu item 0..3. handleMenuKey moves it with wrap-around, and paintPauseMenu draws it
     * as sprite 38 + optionIndex at pauseMenuPos.
     */
    private static byte optionIndex;
    /**
     * Row chosen on the sound toggle screen: 0 turns the music on and 1 leaves it off. The arrow
     * is drawn 40 px lower for each row.
     */
    private static byte toggleIndex;
    /**
     * Stage-menu item 0..3 in state 100; it selects sprite 43 + cursor, with the pointer at
     * stageMenuPos[cursor].
     */
    public static byte cursor;
    /**
     * Set by the logo scene's key 7, the sound toggle and the sound settings screen, and read in
     * state 11 to decide whether the map music starts or is stopped.
     */
    public static boolean soundOff = false;
    // Assets
    private Image[][] bigmapImages = new Image[22][];
    /**
     * Three rows of three clouds.
     */
    private int[][] cloudX = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    /**
     * Per cloud, an index into paintClouds' cloudParts table, drawn from randomIndex when clouds
     * are seeded and again whenever a cloud wraps.
     */
    private int[][] cloudKinds = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    /**
     * Set by the first state-12 update, once cloud positions and kinds are seeded; until then the
     * state-12 paint draws only the black background.
     */
    private boolean cloudsReady = false;

    /**
     * Created by the constructor. randomIndex dereferences it, so clouds can only be seeded after
     * a MainScreen exists.
     */
    private static Random random = null;

    /**
     * Entries 0 and 1 are the left and right edges of the stage-map clip and the x of its two
     * posts. Entries 2 and 3 are the edges of the panel that state 0 reveals, moved 6 px per
     * updatePanel call.
     */
    private int[] panelPos = {108, 120, 102, 120};
    /**
     * Copied back into panelPos by resetPanel.
     */
    private int[] panelStart = {108, 120, 102, 120};
    /**
     * Where panelPos ends. updatePanel slides entry 2 down to 6 and entry 3 up to 222. Each
     * state-12 update snaps entries 0 and 1 to 0 and 1035, a clip width of 1035 - 0 + 12 = 1047.
     */
    private int[] panelTarget = {0, 1035, 6, 222};
    private boolean firstKeySeen = false;
    /**
     * Advanced once per paintPointer call; taken modulo 4 it picks one of the pointer sprites 53
     * to 56.
     */
    private int arrowFrame = 0;
    private int gateFrame = 0;
    /**
     * Top-left corner of the map marker in screen pixels. handleMapKey moves it in steps of 10,
     * and update tests it against each node as a 40 x 40 box.
     */
    private int markerX = 25;
    private int markerY = 160;
    /**
     * Horizontal scroll added to the x of nodes, gates and posts on the map. From its start of 25,
     * handleMapKey lowers it in steps of 10 until it is no longer above -780, so it bottoms out at
     * -785. It raises it only while it is below 20, so it tops out at 25.
     */
    private int mapOffsetX = 25;
    private int markerDir = 1;
    /**
     * advanceFrame sets it on ticks divisible by 40 and clears it on the next tick, so it is true
     * one tick in forty.
     */
    private boolean blink = false;
    /**
     * Eight slices of /ui/10-12.png, cut by LevelData.uiRects. paintBackground uses 0 to 3 as
     * corners and 4 to 7 as edge tiles, so uiRects may have at most 8 rows.
     */
    private Image[] uiImages;
    /**
     * Intro and title art in 16 fixed slots. Slots 4 to 8 are 320-px-tall strips of one sheet,
     * shown in turn as wipes; slots 10 to 15 are crops of boss and phoenix sheets. releaseImages
     * clears every slot except 3, and a start key on the title clears 3 as well.
     */
    private Image[] menuImages;
    /**
     * Slot 0 is the centred dialog backdrop drawn by paintSoftKeys. Slots 1 and 2 are the top and
     * bottom 26 x 20 halves of /ui/20.png, and slot 1 is the sound-toggle arrow.
     */
    public Image[] arrowImages;
    /**
     * Images /logo/0.png to /logo/14.png; the logo screen and the image numbers in sceneTable
     * index this array.
     */
    public Image[] logoImages;
    /**
     * The seven pictures of the sound toggle screen: five in a row at y 106, plus the two option
     * rows at y 160 and 200.
     */
    public Image[] iconImages;
    /**
     * Frame counter shared by all states, and setState zeroes it. The logo, state-0, intro and
     * title paints advance it themselves, while the sound-toggle, loading and map states advance
     * it in update.
     */
    public int tickCount = 0;
    /**
     * False while the sound-toggle arrow is still revealed through a widening clip. update sets it
     * after 18 ticks, and the arrow keys clear it to replay the reveal.
     */
    private boolean revealDone = false;
    /**
     * In state -2, false runs the intro and true shows the title. Key 0 or tick 262 sets it, and
     * starting from the title clears it again.
     */
    private boolean introDone = false;
    /**
     * False while a panel transition runs. On the main and pause menus, left and right are ignored
     * then, and the first select press only sets this true instead of choosing an item.
     */
    private boolean transitionDone = true;
    /**
     * Drawn on the main menu at the iconX entry for menuIndex, at y 114 for item 6 and at y 10 for
     * every other item.
     */
    private Image gdyxImage;
    /**
     * Five intro actors: 0 and 1 shake in the opening, 2 and 3 drop during ticks 65 to 96, and 4
     * plays frames 6 to 10 near the end. Tick 262 and releaseImages null the array, which is why
     * the intro paint checks each use.
     */
    private Sprite[] sprites;
    /**
     * A blank 240 x 320 image passed to ImageEffects.drawFade during the late intro ticks.
     */
    private Image buffer;
    private static SpriteCache spriteCache = new SpriteCache();
    private int pendingKey = 0;
    /**
     * State 13 loads it once, while it is null, but paintExit reloads it on every paint.
     */
    private Image exitImage = null;
    private RewardManager rewards = new RewardManager();
    /**
     * Set by a start key on the logo screen once sceneReady is true; from then on the logo state
     * paints the sceneTable row at sceneIndex.
     */
    public boolean showScene = false;
    /**
     * Set once the logo has been shown for more than 35 ticks; only after that do keys 5, 6 and 7
     * start the scene.
     */
    private boolean sceneReady = false;
    /**
     * Row of sceneTable painted while showScene is true; rows run from 0 to 33.
     */
    public int sceneIndex = 0;
    /**
     * True shows the first exit page. Keys 5 or 6 clear it to show the second page, whose keys
     * quit.
     */
    private boolean confirmFirst = true;
    /**
     * Stored as the last column of most sceneTable rows; rows 0 and 33 use 500 and 1000 instead.
     */
    private int defaultDelay = 40;
    /**
     * X of the three scene columns: an image in column i of a sceneTable row is drawn at
     * buttonX[i].
     */
    private int[] buttonX = {49, 120, 189};
    /**
     * Y offsets added to 160 for scene images other than 11, 12 and 13. For example,
     * riseOffsets[0] places an image at y 176 and riseOffsets[6] at y 162.
     */
    private int[] riseOffsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * Offsets paired in sceneTable with images 11 to 13 and -1. paintState ignores the offset for
     * those images and uses fixed y values instead.
     */
    private int[] bounceOffsets = {18, 15, -2, 0};
    // Per scene frame: three (image, y offset) pairs followed by the frame delay
    public int[][] sceneTable = {
            {8, riseOffsets[6], 6, riseOffsets[6], 7, riseOffsets[6], 500},
            {8, riseOffsets[2], 6, riseOffsets[2], 7, riseOffsets[2], defaultDelay},
            {8, riseOffsets[1], 6, riseOffsets[1], 7, riseOffsets[1], defaultDelay},
            {8, riseOffsets[0], 6, riseOffsets[0], 7, riseOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], -1, bounceOffsets[0], -1, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], 11, bounceOffsets[0], -1, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], 12, bounceOffsets[1], -1, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], 13, bounceOffsets[2], -1, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], -1, bounceOffsets[3], -1, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], 11, bounceOffsets[0], -1, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], 12, bounceOffsets[1], 11, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[0], 13, bounceOffsets[2], 12, bounceOffsets[1], defaultDelay},
            {11, bounceOffsets[0], -1, bounceOffsets[3], 13, bounceOffsets[2], defaultDelay},
            {12, bounceOffsets[1], 11, bounceOffsets[0], -1, bounceOffsets[3], defaultDelay},
            {13, bounceOffsets[2], 12, bounceOffsets[1], 11, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[3], 13, bounceOffsets[2], 12, bounceOffsets[1], defaultDelay},
            {11, bounceOffsets[0], -1, bounceOffsets[3], 13, bounceOffsets[2], defaultDelay},
            {12, bounceOffsets[1], 11, bounceOffsets[0], -1, bounceOffsets[3], defaultDelay},
            {13, bounceOffsets[2], 8, riseOffsets[0], 11, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[3], 8, riseOffsets[1], 12, bounceOffsets[1], defaultDelay},
            {11, bounceOffsets[0], 8, riseOffsets[2], 13, bounceOffsets[2], defaultDelay},
            {12, bounceOffsets[1], 8, riseOffsets[3], -1, bounceOffsets[3], defaultDelay},
            {13, bounceOffsets[2], 8, riseOffsets[4], 11, bounceOffsets[0], defaultDelay},
            {-1, bounceOffsets[3], 8, riseOffsets[5], 12, bounceOffsets[1], defaultDelay},
            {9, riseOffsets[0], 8, riseOffsets[6], 13, bounceOffsets[2], defaultDelay},
            {9, riseOffsets[1], 8, riseOffsets[6], -1, bounceOffsets[3], defaultDelay},
            {9, riseOffsets[2], 8, riseOffsets[6], 11, bounceOffsets[0], defaultDelay},
            {9, riseOffsets[3], 8, riseOffsets[6], 12, bounceOffsets[1], defaultDelay},
            {9, riseOffsets[4], 8, riseOffsets[6], 13, bounceOffsets[2], defaultDelay},
            {9, riseOffsets[5], 8, riseOffsets[6], -1, bounceOffsets[3], defaultDelay},
            {9, riseOffsets[6], 8, riseOffsets[6], 10, riseOffsets[0], defaultDelay},
            {9, riseOffsets[6], 8, riseOffsets[6], 10, riseOffsets[1], defaultDelay},
            {9, riseOffsets[6], 8, riseOffsets[6], 10, riseOffsets[2], defaultDelay},
            {9, riseOffsets[6], 8, riseOffsets[6], 10, riseOffsets[6], 1000}};
    /**
     * Pointer position (x, y) for each of the eight main menu items, indexed by menuIndex.
     */
    private int[][] mainMenuPos = {{14, 80}, {42, 80}, {71, 83}, {99, 104}, {128, 104}, {159, 103}, {185, 95}, {210, 80}};
    /**
     * Pointer positions for the four stage-menu items, indexed by cursor.
     */
    private int[][] stageMenuPos = {{20, 75}, {85, 90}, {137, 75}, {197, 103}};
    /**
     * Pointer positions for the four pause-menu items, indexed by optionIndex.
     */
    private int[][] pauseMenuPos = {{23, 75}, {85, 75}, {143, 82}, {203, 90}};
    /**
     * One row per help topic, 0 to 5.
     */
    private int[][] topicPos = {{19, 46}, {54, 46}, {95, 46}, {136, 46}, {175, 46}, {211, 46}};
    /**
     * State 5 sends its keys here, and paintGameMenu reads its dialog, page, selection, text box,
     * frame count and blink flag.
     */
    public GameMenu gameMenu = new GameMenu();
    /**
     * Per bigmap, one {source x, source y, width, height} row per region, read from
     * /bigmap/m<index>.data. Only single-image files get rows, and drawRegion needs both this
     * array and bigmapImages to be set for a slot.
     */
    private short[][][] regionData = new short[22][][];

    /**
     * paintProgress shows tips[0], so it must hold at least one string before state 11 paints.
     */
    public static String[] tips = null;

    /**
     * Loads the logo, UI, menu and arrow art, the sound-toggle icons, the first bigmaps, the
     * sprite frame tables and the random source. Image load errors are printed, and the affected
     * slots stay null.
     */
    public MainScreen() {
        loadLogos();
        loadUiImages();
        loadMenuImages();
        loadArrowImages();
        iconImages = new Image[7];

        // One try covers all eight loads, so a missing file leaves its own slot and every later
        // one, gdyxImage included, null.
        try {
            iconImages[0] = Image.createImage("/ui/17.png");
            iconImages[1] = Image.createImage("/ui/17-1.png");
            iconImages[2] = Image.createImage("/ui/17-2.png");
            iconImages[3] = Image.createImage("/ui/17-3.png");
            iconImages[4] = Image.createImage("/ui/17-4.png");
            iconImages[5] = Image.createImage("/ui/17-5.png");
            iconImages[6] = Image.createImage("/ui/17-6.png");
            gdyxImage = Image.createImage("/ui/gdyx.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Bigmaps 18 to 21 are loaded up front; slots 0 to 17 stay null until state 11 fills them.
        this.loadBigmap(18);
        this.loadBigmap(19);
        this.loadBigmap(20);
        this.loadBigmap(21);
        // drawSprite reads the tables this fills, so it must finish before the first paint that
        // draws a sprite.
        this.loadFrameData();
        random = new Random();
    }

    /**
     * Each file has its own try, so a missing logo leaves only its own slot null.
     */
    private void loadLogos() {
        this.logoImages = new Image[15];
        for (int i = 0; i < this.logoImages.length; ++i) {
            try {
                this.logoImages[i] = Image.createImage("/logo/" + i + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadUiImages() {
        this.uiImages = new Image[8];
        Image sheet = null;

        try {
            sheet = Image.createImage("/ui/10-12.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each uiRects row is {x, y, width, height} within the sheet, and each slice is cut with
        // no transform.
        for (int i = 0; i < LevelData.uiRects.length; ++i) {
            this.uiImages[i] = Image.createImage(sheet, LevelData.uiRects[i][0], LevelData.uiRects[i][1], LevelData.uiRects[i][2], LevelData.uiRects[i][3], 0);
        }
    }

    /**
     * Besides the menu art, this builds the five intro sprites and the fade buffer. It also fills
     * SpriteCache's static boss images, which releaseImages later clears.
     */
    private void loadMenuImages() {
        this.menuImages = new Image[16];
        Image menuSheet = null;

        try {
            this.menuImages[0] = Image.createImage("/menu/1.png");
            this.menuImages[1] = Image.createImage("/menu/2.png");
            this.menuImages[2] = Image.createImage("/menu/3.png");
            this.menuImages[3] = Image.createImage("/menu/4.png");
            this.menuImages[9] = Image.createImage("/boss/11-8.png");
            menuSheet = Image.createImage("/menu/5.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Five vertical strips of /menu/5.png, each 320 px tall, starting at x 0, 135, 250, 375
        // and 493. The intro shows them one after another as a wipe.
        this.menuImages[4] = Image.createImage(menuSheet, 0, 0, 120, 320, 0);
        this.menuImages[5] = Image.createImage(menuSheet, 135, 0, 90, 320, 0);
        this.menuImages[6] = Image.createImage(menuSheet, 250, 0, 110, 320, 0);
        this.menuImages[7] = Image.createImage(menuSheet, 375, 0, 96, 320, 0);
        this.menuImages[8] = Image.createImage(menuSheet, 493, 0, 76, 320, 0);
        Image bossSheet1 = null;

        try {
            bossSheet1 = Image.createImage("/boss/26-1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.menuImages[10] = Image.createImage(bossSheet1, 46, 80, 46, 76, 0);
        this.menuImages[11] = Image.createImage(bossSheet1, 57, 0, 57, 80, 0);
        Image bossSheet2 = null;

        try {
            bossSheet2 = Image.createImage("/boss/26-2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.menuImages[12] = Image.createImage(bossSheet2, 0, 0, 51, 55, 0);
        Image bossSheet5 = null;

        try {
            bossSheet5 = Image.createImage("/boss/26-5.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.menuImages[13] = Image.createImage(bossSheet5, 0, 0, 240, 107, 0);
        Image phoenixSheet = null;

        try {
            phoenixSheet = Image.createImage("/phoenix/1-3.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.menuImages[14] = Image.createImage(phoenixSheet, 39, 0, 69, 73, 0);
        this.menuImages[15] = Image.createImage(phoenixSheet, 39, 73, 69, 73, 0);
        this.sprites = new Sprite[5];
        SpriteCache.bossFrames = new Image[3];
        SpriteCache.bossFrames[0] = SpriteCache.loadImage("boss/25");
        SpriteCache.bossFrames[1] = SpriteCache.loadImage("boss/11-8");
        SpriteCache.bossFrames[2] = SpriteCache.loadImage("boss/11-9");
        SpriteCache.bossImage = SpriteCache.loadImage("boss/24");
        // Sprites 1 and 3 are built from sprites 0 and 2, then given their own action and
        // position.
        this.sprites[0] = new Sprite("/boss/25.sprite", SpriteCache.bossFrames[0]);
        this.sprites[1] = new Sprite(this.sprites[0]);
        this.sprites[0].setAction((byte) 0);
        this.sprites[1].setAction((byte) 6);
        this.sprites[0].setPosition(80, 50);
        this.sprites[1].setPosition(-40, -55);
        this.sprites[2] = new Sprite("/boss/24.sprite", SpriteCache.bossImage);
        this.sprites[3] = new Sprite(this.sprites[2]);
        this.sprites[2].setAction((byte) 5);
        this.sprites[2].setFrame(7);
        this.sprites[3].setAction((byte) 6);
        this.sprites[2].setPosition(5, -200);
        this.sprites[3].setPosition(45, -200);
        this.sprites[4] = new Sprite("/phoenix/51.sprite", "/phoenix/51.png");
        this.sprites[4].setAction((byte) 0);
        this.sprites[4].setPosition(36, 146);
        this.buffer = Image.createImage(240, 320);
    }

    /**
     * Drops the intro resources. The title paint calls it on every frame, and repeating it only
     * nulls references again. Slot 3 of menuImages survives for the title. The
     * SpriteCache.bossFrames array itself must exist, since only its elements are cleared.
     */
    private void releaseImages() {
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i] = null;
            }

            this.sprites = null;
        }

        if (this.menuImages != null) {
            for (int i = 0; i < this.menuImages.length; ++i) {
                if (i != 3 && this.menuImages[i] != null) {
                    this.menuImages[i] = null;
                }
            }
        }

        this.buffer = null;

        for (int i = 0; i < SpriteCache.bossFrames.length; ++i) {
            SpriteCache.bossFrames[i] = null;
        }

        SpriteCache.bossImage = null;
    }

    private void loadArrowImages() {
        this.arrowImages = new Image[3];
        Image arrowSheet = null;

        try {
            this.arrowImages[0] = Image.createImage("/menu/18.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            arrowSheet = Image.createImage("/ui/20.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.arrowImages[1] = Image.createImage(arrowSheet, 0, 0, 26, 20, 0);
        this.arrowImages[2] = Image.createImage(arrowSheet, 0, 20, 26, 20, 0);
    }

    /**
     * Moves the stage-map marker. Each press moves it 10 px.
     */
    private void handleMapKey() {
        // Keys 1 to 4 and keypad 2, 8, 4, 6 move the marker. Keys 5, 6 and keypad 5 enter the
        // stage under it, and key 7 returns to the stage menu; any other key does nothing.
        switch(this.pendingKey) {
            case 1:
            case Canvas.KEY_NUM2:
                // firstKeySeen is never cleared here, so only the first key that reaches this
                // method is swallowed.
                if (!this.firstKeySeen) {
                    this.firstKeySeen = true;
                    return;
                }

                // From its start at 160, the marker can reach y 50 at the top and y 250 at the
                // bottom.
                if (this.markerY > 50) {
                    this.markerY -= 10;
                    return;
                }
                break;
            case 2:
            case Canvas.KEY_NUM8:
                if (!this.firstKeySeen) {
                    this.firstKeySeen = true;
                    return;
                }

                if (this.markerY < 250) {
                    this.markerY += 10;
                    return;
                }
                break;
            case 3:
            case Canvas.KEY_NUM4:
                if (!this.firstKeySeen) {
                    this.firstKeySeen = true;
                    return;
                }

                // markerDir 2 makes drawSprite mirror the marker.
                this.markerDir = 2;
                // A press that brings markerX to 120 also scrolls the map in the same call.
                if (this.markerX > 120) {
                    this.markerX -= 10;
                }

                if (this.markerX <= 120) {
                    // Past x 120 the map scrolls first, raising mapOffsetX to 20. Only then does
                    // the marker walk on, stopping at x 10.
                    if (this.mapOffsetX < 20) {
                        this.mapOffsetX += 10;
                        return;
                    }

                    if (this.markerX >= 20) {
                        this.markerX -= 10;
                        return;
                    }
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                if (!this.firstKeySeen) {
                    this.firstKeySeen = true;
                    return;
                }

                // markerDir 1 maps to transform 0, so the marker is drawn unmirrored.
                this.markerDir = 1;
                // From the start (marker x 25, mapOffsetX 25), the marker steps to 35, 45 … 115,
                // then 125, and that last press also lowers mapOffsetX to 15. Further presses
                // scroll the map until mapOffsetX reaches -785, and only then move the marker on,
                // up to x 185.
                if (this.markerX < 120) {
                    this.markerX += 10;
                }

                if (this.markerX >= 120) {
                    if (this.mapOffsetX > -780) {
                        this.mapOffsetX -= 10;
                        return;
                    }

                    if (this.markerX < 180) {
                        this.markerX += 10;
                        return;
                    }
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                if (!this.firstKeySeen) {
                    this.firstKeySeen = true;
                    return;
                }

                // onMap is cleared before the search, so it stays false even when no node is
                // selected.
                Stage.getInstance().onMap = false;

                // update marks the node under the marker by setting its column 3 to 1 and copies
                // its column 9 into currentStage. A stage starts only if that stage's status is at
                // least 1, that is, not the locked status 0 that paintGates covers with bars.
                for (int i = 0; i < LevelData.levelNodes.length; ++i) {
                    if (LevelData.levelNodes[i][3] == 1 && Stage.stageStatus[Stage.currentStage] >= 1) {
                        // Slot 12 of stageStatus holds the stage to resume; the first item of the
                        // stage menu reads it back into currentStage.
                        Stage.setStatus((byte) 12, Stage.currentStage);
                        playing = false;
                        GameDirector.changeState(16);
                        // Stage n loads /(n+1).pak and the script /(n+1).s, so stage 0 uses /1.pak
                        // and /1.s. The loader's counters are zeroed before the script load
                        // starts.
                        ResourceLoader.openPak("/" + (Stage.currentStage + 1) + ".pak");
                        ResourceLoader.loadedCount = 0;
                        ResourceLoader.position = 0;
                        ResourceLoader.loadScript(GameDirector.levelScript, "/" + (Stage.currentStage + 1) + ".s");

                        // Bigmaps 0 to 17 are dropped once a stage begins, while 18 to 21 stay.
                        // State 11 reloads 0 to 17 on the next visit to the map.
                        for (int i1 = 0; i1 < 18; ++i1) {
                            this.bigmapImages[i1] = null;
                        }
                    }
                }

                GameDirector.keyCode = 0;
                return;
            case 7:
                // Leaving the map drops bigmaps 0 to 17 just as starting a stage does, so the next
                // map visit has to pass through state 11 again.
                for (int i = 0; i < 18; ++i) {
                    this.bigmapImages[i] = null;
                }

                // Case 7 falls into the empty default, so this is the end of the method.
                this.setState(100);
                GameDirector.keyCode = 0;
            default:
        }
    }

    /* ---------- Input handling ---------- */

    /** Handle key input for the option menu. */
    public final void handleMenuKey(int key) {
        // Keys 3 and 4 or keypad 4 and 6 move optionIndex with wrap-around. Select keys act only
        // once transitionDone is true; the first press merely ends the transition.
        switch (key) {
            case 3:
            case Canvas.KEY_NUM4:    // left
                if (!transitionDone) {
                    return;
                }
                // Wraps 0 round to 3. The return here and the break below end the method the same
                // way.
                if (--optionIndex < 0) {
                    optionIndex = 3;
                    return;
                }
                break;

            case 4:
            case Canvas.KEY_NUM6:    // right
                if (!transitionDone) {
                    return;
                }
                if (++optionIndex > 3) {
                    optionIndex = 0;
                    return;
                }
                break;

            case 5:     // select
            case 6:
            case Canvas.KEY_NUM5:
                if (!transitionDone) {
                    transitionDone = true;
                    return;
                }

                // Items 0 to 2 hand control to GameDirector states 18, 101 and 103 and clear its
                // key. Item 3 goes to state 113 and leaves keyCode as it is.
                switch (optionIndex) {
                    case 0:
                        GameDirector.changeState(18);
                        GameDirector.keyCode = 0;
                        return;
                    case 1:
                        GameDirector.changeState(101);
                        GameDirector.keyCode = 0;
                        return;
                    case 2:
                        GameDirector.changeState(103);
                        GameDirector.keyCode = 0;
                        return;
                    case 3:
                        GameDirector.changeState(113);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /** Clear pending key after consuming it. */
    public static void clearPendingKey() {
        GameDirector.keyCode = 0;
    }

    /** Advance the main-menu animation timer. */
    public final void advanceFrame() {
        // blink is true only on ticks that are multiples of 40, such as 40, 80 and 120, and false
        // on every other tick.
        tickCount++;

        if (tickCount % 40 == 0) {
            blink = true;
        } else if (blink) {
            blink = false;
        }
    }

    /** Handle soft-key input; OK resumes play from the main menu. */
    public final void handleSoftKey(int key) {
        // Keys 5 and 6 leave the running game for the main menu. The panel animation restarts and
        // playing turns true, the game's reward points are added before they are zeroed, and its
        // view cache is released and dropped before the game restarts. Key 7 hands control to
        // GameDirector state 108.
        switch (key) {
            case 5:     // OK
            case 6:
                resetPanel();
                playing = true;
                PhonixMidlet.canvas.setMode(0);
                setState(-1);
                GameDirector.keyCode = 0;

                // This must come before the reset below, which zeroes rewardPoints.
                RewardManager.addReward(GameHolder.instance.game.rewardPoints);
                GameHolder.instance.game.active = false;
                // The cache is released first and its reference cleared second, so the view holds
                // no released cache afterwards.
                SaveFile.release(((GameView) GameHolder.instance.game.view).cache);
                ((GameView) GameHolder.instance.game.view).cache = null;
                GameHolder.instance.game.counter = 0;
                GameHolder.instance.game.rewardPoints = 0;
                GameHolder.instance.game.restart();
                return;

            case 7:     // back
                GameDirector.changeState(108);
                break;
            default:
                break;
        }
    }

    /** Forward a key to the active game. */
    public static void forwardKeyToGame(int key) {
        GameHolder.instance.game.keyPressed(key);
    }

    /** Handle the keys of the clear-save confirmation. */
    private void handleClearSaveKey() {
        // Only key 6 wipes progress; key 5, which confirms on most other screens, is ignored here.
        switch (pendingKey) {
            case 6:     // confirm: wipe progress
                Stage.currentStage = 0;

                // Stage 0 gets status 1 and every other slot gets 0, slot 12 included, so the
                // stored resume stage also goes back to 0.
                for (int i = 0; i < Stage.stageStatus.length; ++i) {
                    if (i == 0) {
                        Stage.setStatus((byte) i, (byte) 1);    // first stage unlocked
                    } else {
                        Stage.setStatus((byte) i, (byte) 0);
                    }
                }

                // After the reset playing turns false, so handleKey, update and render stop acting
                // until it is set again.
                GameHolder.instance.game.resetData();
                Stage.getInstance().onMap = true;
                playing = false;
                Stage.getInstance().reset();
                PhonixMidlet.canvas.setActive(false, 0);
                GameDirector.keyCode = 0;
                return;

            case 7:     // cancel
                setState(100);
                GameDirector.keyCode = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Called on each update in states -1 and 100. Entry 2 moves from 102 to 6 in 16 steps of 6,
     * and entry 3 from 120 to 222 in 17. On the 17th call entry 2 is already at 6, so
     * transitionDone turns true while entry 3 takes its last step. After that both entries stay
     * pinned to their targets.
     */
    public final void updatePanel() {
        if (!this.transitionDone) {
            if (this.panelPos[2] > this.panelTarget[2]) {
                this.panelPos[2] -= 6;
            } else {
                this.transitionDone = true;
            }

            if (this.panelPos[3] < this.panelTarget[3]) {
                this.panelPos[3] += 6;
            } else {
                this.transitionDone = true;
            }
        } else {
            this.panelPos[2] = this.panelTarget[2];
            this.panelPos[3] = this.panelTarget[3];
        }
    }

    /**
     * Restores all four entries, the map clip edges included; the next state-12 update snaps those
     * back to their targets.
     */
    public final void resetPanel() {
        for (int i = 0; i < this.panelPos.length; ++i) {
            this.panelPos[i] = this.panelStart[i];
        }

        this.transitionDone = false;
    }

    /* ---------- Render dispatcher ---------- */

    /** Render the current screen state. */
    private void paintState(Graphics g) {
        // Each case paints one screen. Most return, and the few that break reach the end of the
        // switch with the same result.
        switch (state) {
            case -4:    // logo scene
                // The logo state counts ticks here in paint, not in update. Once the scene shows,
                // update zeroes the count again on each frame.
                tickCount++;
                // A null Graphics still advances tickCount but paints nothing.
                if (g != null) {
                    g.fillRect(0, 0, 240, 320);
                    // The scene draws logo 5 as the backdrop, then up to three images from the
                    // current sceneTable row, one per column at buttonX. An image value of -1
                    // leaves its column empty.
                    if (showScene) {
                        g.drawImage(logoImages[5], 0, 0, 0);
                        for (int i = 0; i < 3; i++) {
                            if (sceneTable[sceneIndex][i << 1] != -1) {
                                int[] shift = {0, -1, -1};
                                // Images 11 and 13 are drawn top-centred at y 123 and 122, shifted
                                // 1 px left in columns 1 and 2. Image 12 is centred at y 150, and
                                // any other image is centred at y 160 plus its row offset. The if
                                // / else-if chain draws each value exactly once. For row 6, {-1,
                                // 18, 12, 15, -1, 18}, only column 1 draws: logo 12 at (120, 150).
                                if (sceneTable[sceneIndex][i << 1] == 11) {
                                    g.drawImage(logoImages[sceneTable[sceneIndex][i << 1]], buttonX[i] + shift[i], 123, 17);
                                }
                                if (sceneTable[sceneIndex][i << 1] == 12) {
                                    g.drawImage(logoImages[sceneTable[sceneIndex][i << 1]], buttonX[i], 150, 3);
                                }
                                if (sceneTable[sceneIndex][i << 1] == 13) {
                                    g.drawImage(logoImages[sceneTable[sceneIndex][i << 1]], buttonX[i] + shift[i], 122, 17);
                                } else if (sceneTable[sceneIndex][i << 1] != 11
                                        && sceneTable[sceneIndex][i << 1] != 12
                                        && sceneTable[sceneIndex][i << 1] != 13) {
                                    g.drawImage(logoImages[sceneTable[sceneIndex][i << 1]], buttonX[i],
                                            sceneTable[sceneIndex][(i << 1) + 1] + 160, 3);
                                }
                            }
                        }
                        return;
                    }
                    // Before the scene, logos 0 and 1 are centred at y 190 and y 90. After 35
                    // ticks, logo 2 is drawn bottom-left and sceneReady lets the start keys
                    // through.
                    g.drawImage(logoImages[0], 120, 190, 3);
                    g.drawImage(logoImages[1], 120, 90, 3);
                    if (tickCount > 35) {
                        g.drawImage(logoImages[2], -2, 320, 36);
                        sceneReady = true;
                        break;
                    }
                }
                return;

            case -3:    // sound toggle
                paintBackground(g, true);
                // Anchor 17 centres each icon horizontally on its x and hangs it from its y.
                g.drawImage(iconImages[0], 70, 106, 17);
                g.drawImage(iconImages[1], 95, 106, 17);
                g.drawImage(iconImages[2], 120, 106, 17);
                g.drawImage(iconImages[3], 145, 106, 17);
                g.drawImage(iconImages[4], 170, 106, 17);
                g.drawImage(iconImages[5], 120, 160, 17);
                g.drawImage(iconImages[6], 120, 200, 17);
                if (revealDone) {
                    // Once revealDone is set, the arrow is drawn whole with no clip.
                    g.drawImage(arrowImages[1], 128, 160 + toggleIndex * 40 - 5, 17);
                    break;
                }
                // The reveal widens 4 px per tick, counted by update. It resets at 18, so the clip
                // reaches at most 68 px before revealDone draws in full. Row 0 is at y 155 and row
                // 1 at y 195.
                g.setClip(110, 160 + toggleIndex * 40 - 5, tickCount << 2, 27);
                g.drawImage(arrowImages[1], 128, 160 + toggleIndex * 40 - 5, 17);
                g.setClip(0, 0, 240, 320);
                return;

            case -2:    // intro
                paintIntro(g);
                return;

            case -1: {  // main menu
                // iconX holds the x for gdyxImage for each menu item, from 187 for item 0 to 179
                // for item 7.
                int[] iconX = {187, 191, 194, 191, 194, 191, 185, 179};
                // Sprite 29 + menuIndex draws the whole menu panel, and both soft keys are shown.
                paintPanelButtons(g, 29, menuIndex, 0);
                if (menuIndex == 6) {
                    g.drawImage(gdyxImage, iconX[menuIndex], 114, 20);
                } else {
                    g.drawImage(gdyxImage, iconX[menuIndex], 10, 20);
                }
                paintPointer(g, mainMenuPos[menuIndex][0], mainMenuPos[menuIndex][1]);
                return;
            }

            case 0:
                paintSoftKeys(g, "ok", "cancel");
                // Besides the dialog and soft keys, state 0 draws only while introDone and
                // transitionDone are both false, and it counts ticks here in paint.
                if (!introDone) {
                    tickCount++;
                    if (!transitionDone) {
                        // The clip runs from panelPos[2] to 12 px past panelPos[3], so sprites 26
                        // and 28 are uncovered as the edges part. Sprite 27 is drawn at both
                        // edges, outside the clip. With the start values 102 and 120, the window
                        // is 30 px wide.
                        g.setClip(panelPos[2], 40, panelPos[3] - panelPos[2] + 12, 240);
                        drawSprite(g, 26, 0, 10, 91, 0);
                        drawSprite(g, 28, 0, 10, 91, 0);
                        g.setClip(0, 0, 240, 320);
                        drawSprite(g, 27, 0, panelPos[2], 81, 0);
                        drawSprite(g, 27, 0, panelPos[3], 81, 0);
                    }
                }
                return;

            case 3:     // rewards
                // The frame is drawn here, and RewardManager paints its content on top.
                paintBackground(g, true);
                RewardManager.paint(g);
                return;

            case 4:     // sound settings
                paintSound(g);
                return;

            case 5:
                paintGameMenu(g);
                return;

            case 6:     // about
                paintBackground(g, true);
                // Static text only; in handleKey, keys 5, 6 and 7 return to prevState.
                g.setColor(0xffffff);
                g.drawString("开发商：示例互动", 20, 40, 0);
                g.drawString("娱乐工作室", 20, 70, 0);
                g.drawString("客服电话：", 20, 100, 0);
                g.drawString("12345678", 20, 130, 0);
                g.drawString("客服邮箱：", 20, 160, 0);
                g.drawString("service@support.example", 20, 190, 0);
                PhonixMidlet.canvas.drawSoftKeys(g, "ok", "cancel", 0);
                return;

            case 8:     // exit confirm
                // The exit screen reloads its image on every paint, and confirmFirst chooses which
                // of its two pages is shown.
                paintExit(g);
                break;

            case 11:
                // Mode 1 sizes the bar from tickCount, which the state-11 update raises once per
                // bigmap loaded.
                paintProgress(g, 1);
                return;

            case 12:    // stage map
                // The map is painted only after the first state-12 update has set cloudsReady.
                // Layers run back to front: sky sprite 0 in three copies 240 px apart, then
                // banners, clouds and node rows in turn, gates, the marker, and finally the posts,
                // drawn outside the clip.
                paintBackground(g, false);
                if (cloudsReady) {
                    // After the first update, panelPos gives clip x 0 and width 1047, so only the
                    // y range limits what shows.
                    g.setClip(panelPos[0], 40, panelPos[1] - panelPos[0] + 12, 240);
                    drawSprite(g, 0, 0, -240, 36, 0);
                    drawSprite(g, 0, 0, 0, 36, 0);
                    drawSprite(g, 0, 0, 240, 36, 0);
                    g.setClip(0, 0, 240, 320);
                    // This clip replaces the one above and limits banners, clouds, nodes, gates
                    // and the marker to y 50 to 270.
                    g.setClip(panelPos[0], 50, panelPos[1] - panelPos[0] + 12, 220);
                    for (int i1 = 0; i1 < LevelData.bannerPos.length; i1++) {
                        drawRegion(g, 1, 0, LevelData.bannerPos[i1][0], LevelData.bannerPos[i1][1], 20);
                    }
                    // Cloud rows at y 50, 120 and 190 are painted between node rows 0 to 2, 3 to 6
                    // and 7 to 11. Each cloud row covers the nodes painted before it and is
                    // covered by the next node row.
                    paintClouds(g, cloudKinds[0], cloudX[0], 50);
                    for (int i1 = 0; i1 < 3; i1++) {
                        paintNode(g, LevelData.levelNodes[i1][0] + mapOffsetX, LevelData.levelNodes[i1][1], 0, i1);
                    }
                    paintClouds(g, cloudKinds[1], cloudX[1], 120);
                    for (int i1 = 3; i1 < 7; i1++) {
                        paintNode(g, LevelData.levelNodes[i1][0] + mapOffsetX, LevelData.levelNodes[i1][1], 0, i1);
                    }
                    paintClouds(g, cloudKinds[2], cloudX[2], 190);
                    for (int i1 = 7; i1 < 12; i1++) {
                        paintNode(g, LevelData.levelNodes[i1][0] + mapOffsetX, LevelData.levelNodes[i1][1], 0, i1);
                    }
                    paintGates(g, mapOffsetX);
                    // The marker alternates between sprites 15 and 16, three ticks each, since
                    // update raises tickCount once per frame.
                    if (tickCount % 6 < 3) {
                        drawSprite(g, 15, 0, markerX, markerY, markerDir);
                    } else {
                        drawSprite(g, 16, 0, markerX, markerY, markerDir);
                    }
                    g.setClip(0, 0, 240, 320);
                    // The posts move with the map. With the initial mapOffsetX of 25 they sit
                    // exactly at panelPos.
                    drawSprite(g, 1, 0, panelPos[0] + mapOffsetX - 25, 30, 0);
                    drawSprite(g, 1, 0, panelPos[1] + mapOffsetX - 25, 30, 0);
                    PhonixMidlet.canvas.drawSoftKeys(g, "ok", "cancel", 0);
                    return;
                }
                return;

            case 13:    // quit prompt
                // Loaded at most once for this prompt, and a failure is only printed.
                if (exitImage == null) {
                    try {
                        exitImage = Image.createImage("/logo/14.png");
                    } catch (Exception e) {
                        System.out.println("there is a error when exit");
                    }
                }
                g.drawImage(exitImage, 0, 0, 0);
                g.setColor(255, 255, 255);
                g.drawString("是否退出游戏联网", 120, 140, 33);
                g.drawString("是", 5, 318, 36);
                g.drawString("否", 235, 318, 40);
                return;

            case 14:    // clear-save prompt
                // handleClearSaveKey answers this prompt.
                paintBackground(g, false);
                g.setColor(0xffffff);
                g.drawString("此操作会清空存档", 120, 160, 17);
                PhonixMidlet.canvas.drawSoftKeys(g, "ok", "cancel", 0);
                return;

            case 100:
                // Sprite 43 + cursor draws the stage menu panel, and the pointer goes to
                // stageMenuPos[cursor].
                paintPanelButtons(g, 43, cursor, 0);
                paintPointer(g, stageMenuPos[cursor][0], stageMenuPos[cursor][1]);
                return;

            case 104:   // trial over
                // Keys 5, 6, 7 and keypad 5 return to the main menu.
                paintBackground(g, false);
                g.setColor(0xffffff);
                g.drawString("试玩以结束,感谢您的支持.", 120, 160, 17);
                PhonixMidlet.canvas.drawSoftKeys(g, "ok", "cancel", 0);
                return;

            case 105:
                return;     // blank
            default:
                break;
        }
    }

    /** Paint the exit confirmation and the "more games" page. */
    private void paintExit(Graphics g) {
        // Reloaded on every paint. If loading fails, exitImage keeps any earlier image or stays
        // null.
        try {
            exitImage = Image.createImage("/logo/14.png");
        } catch (Exception e) {
            System.out.println("there is a error when exit");
        }

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        // The first page is text on black. Keys 5 and 6 clear confirmFirst to show the second
        // page, and key 7 returns to the main menu.
        if (confirmFirst) {
            g.setColor(255, 255, 255);
            g.drawString("确认退出", 120, 140, 33);
            g.drawString("是", 5, 318, 36);
            g.drawString("否", 235, 318, 40);
            return;
        }

        // The second page draws the image over the black fill. Both of its keys quit; keys 5 and 6
        // first open the platform page.
        g.drawImage(exitImage, 0, 0, 0);
        g.setColor(255, 255, 255);
        g.drawString("更多精彩游戏", 120, 135, 33);
        g.drawString("尽在游戏频道", 120, 160, 33);
        g.drawString("wap.games.example", 120, 185, 33);
        g.drawString("确认", 5, 318, 36);
        g.drawString("退出", 235, 318, 40);
    }

    /** Paint the stage gates; unlocking gates play their opening animation. */
    private void paintGates(Graphics g, int offsetX) {
        // Gate i belongs to stage i. Each gate first draws region gatePos[i][2] of bigmap 6.
        // Status 0 adds gatePos[i][4] bar sprites 30 px apart, status 1 plays the opening frames,
        // and status 2 shows the base alone.
        for (int i1 = 0; i1 < LevelData.gatePos.length; i1++) {
            drawRegion(g, 6, LevelData.gatePos[i1][2], LevelData.gatePos[i1][0] + offsetX, LevelData.gatePos[i1][1], 20);
            if (Stage.stageStatus[i1] == 0) {
                for (int i2 = 0; i2 < LevelData.gatePos[i1][4]; i2++) {
                    // With gatePos[i][4] at 3, the bars are drawn at y, y + 30 and y + 60 from the
                    // gate's top.
                    drawSprite(g, 17, 0, LevelData.gatePos[i1][0] + offsetX, LevelData.gatePos[i1][1] + i2 * 30, 0);
                }
            }
            if (Stage.stageStatus[i1] == 1) {
                int[] frames = {17, 18, 17, 18, 17, 18, 17, 18, 19, 20, 21};
                // gateFrame is one counter shared by all gates and is advanced before drawing. Ten
                // paints show frames[1] to frames[10], and the next paint stores status 2 and
                // saves.
                if (gateFrame != frames.length - 1) {
                    gateFrame++;
                    for (int i2 = 0; i2 < LevelData.gatePos[i1][4]; i2++) {
                        drawSprite(g, frames[gateFrame], 0, LevelData.gatePos[i1][0] + offsetX, LevelData.gatePos[i1][1] + i2 * 30, 0);
                    }
                    continue;
                }
                // Status 2 is stored and saved once the animation ends, so the gate is drawn open
                // from then on.
                gateFrame = 0;
                Stage.setStatus((byte) i1, (byte) 2);
                Stage.save();
            }
        }
    }

    /** Paint one stage node, animated while selected. */
    private void paintNode(Graphics g, int x, int y, int unused, int index) {
        // Column 3 is the selection flag set by update. A selected node draws sprite column 5 +
        // column 4, where column 4 is the animation step that update advances; an unselected node
        // draws sprite column 2 + 22. For example, with column 5 at 40 and column 6 at 43, column
        // 4 cycles 0, 1, 2, 3, so the node shows sprites 40 to 43.
        if (LevelData.levelNodes[index][3] != 0) {
            drawSprite(g, LevelData.levelNodes[index][5] + LevelData.levelNodes[index][4], 0, x, y, 0);
            return;
        }
        drawSprite(g, LevelData.levelNodes[index][2] + 22, 0, x, y, 0);
    }

    /** Paint one row of clouds. */
    private void paintClouds(Graphics g, int[] kinds, int[] xs, int y) {
        int[] cloudParts = {9, 10, 11};
        // Each cloud draws region 0 of bigmap cloudParts[kind], with its top-left corner at
        // (xs[i], y).
        for (int i1 = 0; i1 < kinds.length; i1++) {
            drawRegion(g, cloudParts[kinds[i1]], 0, xs[i1], y, 20);
        }
    }

    /** Random 0 or 1; the bounds are not used. */
    private static int randomIndex(int from, int to) {
        // Negating makes the value non-negative, except for Integer.MIN_VALUE, which stays
        // negative but is even. So value % 2 is always 0 or 1.
        int value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        return value % 2;
    }

    /** Clear the screen and optionally draw the window frame. */
    private void paintBackground(Graphics g, boolean framed) {
        // An unframed call only clears the screen to black.
        fillScreen(g, 0, 0, 240, 320, 0);
        if (framed) {
            // The left and right edges get 11 tiles 28 px apart starting at y 6, and the top and
            // bottom get 10 tiles 23 px apart starting at x 5. The corners are drawn last, over
            // the tile ends.
            for (int i = 0; i < 11; i++) {
                g.drawImage(uiImages[4], 0, 6 + i * 28, 0);
                g.drawImage(uiImages[5], 240, 6 + i * 28, 24);
            }
            for (int i = 0; i < 10; i++) {
                g.drawImage(uiImages[6], 5 + i * 23, 0, 0);
                g.drawImage(uiImages[7], 5 + i * 23, 320, 36);
            }
            g.drawImage(uiImages[0], 240, 320, 40);
            g.drawImage(uiImages[1], 0, 320, 36);
            g.drawImage(uiImages[2], 240, 0, 24);
            g.drawImage(uiImages[3], 0, 0, 0);
            return;
        }
    }

    /** Fill the whole screen with a color; the rectangle arguments are not used. */
    private static void fillScreen(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /** Paint the intro animation, then the title screen. */
    private void paintIntro(Graphics g) {
        // introDone false means the intro is still running. tickCount is advanced here, not in
        // update, which does nothing in state -2.
        if (!introDone) {
            tickCount++;
            fillScreen(g, 0, 0, 240, 320, 0);
            // For ticks 1 to 20 the screen stays black apart from the skip hint.
            if (tickCount > 20) {
                if (tickCount <= 58) {
                    if (tickCount <= 36) {
                        // The 54-px clip window rises 8 px per tick, because the subtraction binds
                        // before the shift. Tick 21 puts its top at 160 - 8 = 152 and tick 36 at
                        // 160 - 128 = 32, where ticks 37 to 42 hold it.
                        g.setClip(0, 160 - (tickCount - 20 << 3), 240, 54);
                    } else if (tickCount <= 42) {
                        g.setClip(0, 32, 240, 54);
                    } else if (tickCount <= 52) {
                        // Ticks 43 to 52 open the clip to the full screen. Ticks 53 to 58
                        // alternate white and black fills, and the boss is painted over each of
                        // them.
                        g.setClip(0, 0, 240, 320);
                    } else if (tickCount <= 53) {
                        fillScreen(g, 0, 0, 240, 320, 0xFFFFFF);
                    } else if (tickCount <= 54) {
                        fillScreen(g, 0, 0, 240, 320, 0);
                    } else if (tickCount <= 55) {
                        fillScreen(g, 0, 0, 240, 320, 0xFFFFFF);
                    } else if (tickCount <= 56) {
                        fillScreen(g, 0, 0, 240, 320, 0);
                    } else if (tickCount <= 57) {
                        fillScreen(g, 0, 0, 240, 320, 0xFFFFFF);
                    } else if (tickCount <= 58) {
                        fillScreen(g, 0, 0, 240, 320, 0);
                    }
                    // shake the boss sprites
                    if (tickCount % 8 < 4) {
                        sprites[0].setY(sprites[0].getY() + tickCount % 2);
                        sprites[1].setY(sprites[1].getY() + tickCount % 2);
                    } else {
                        sprites[0].setY(sprites[0].getY() - tickCount % 2);
                        sprites[1].setY(sprites[1].getY() - tickCount % 2);
                    }
                    // Paint order puts sprite 1 at the back, then menuImages[9] 50 px below sprite
                    // 0's y, then sprite 0 in front.
                    if (sprites != null && sprites[1] != null) {
                        sprites[1].paint(g);
                    }
                    if (menuImages != null && menuImages[9] != null && sprites != null && sprites[0] != null) {
                        g.drawImage(menuImages[9], 120, sprites[0].getY() + 50, 17);
                    }
                    if (sprites != null && sprites[0] != null) {
                        sprites[0].paint(g);
                    }
                    g.setClip(0, 0, 240, 320);
                } else if (tickCount <= 60) {
                    if (sprites != null && sprites[1] != null) {
                        sprites[1].paint(g);
                    }
                    if (menuImages != null && menuImages[9] != null && sprites != null && sprites[0] != null) {
                        g.drawImage(menuImages[9], 120, sprites[0].getY() - 5, 17);
                    }
                    if (sprites != null && sprites[0] != null) {
                        sprites[0].paint(g);
                    }
                    if (menuImages != null && menuImages[4] != null) {
                        g.drawImage(menuImages[4], 120, 0, 17);
                    }
                } else if (tickCount <= 61) {
                    if (menuImages != null && menuImages[5] != null) {
                        g.drawImage(menuImages[5], 120, 0, 17);
                    }
                } else if (tickCount <= 62) {
                    if (menuImages != null && menuImages[6] != null) {
                        g.drawImage(menuImages[6], 120, 0, 17);
                    }
                } else if (tickCount <= 63) {
                    if (menuImages != null && menuImages[7] != null) {
                        g.drawImage(menuImages[7], 120, 0, 17);
                    }
                } else if (tickCount <= 64) {
                    if (menuImages != null && menuImages[8] != null) {
                        g.drawImage(menuImages[8], 120, 0, 17);
                    }
                } else if (tickCount <= 96) {
                    // Ticks 65 to 96 draw only sprites 3 and 2. Each is painted and then moved by
                    // (0, 15), and sprite 2 is held at frame 8.
                    if (sprites != null && sprites[3] != null) {
                        sprites[3].paint(g);
                        sprites[3].move(0, 15);
                    }
                    if (sprites != null && sprites[2] != null) {
                        sprites[2].setFrame(8);
                        sprites[2].paint(g);
                        sprites[2].move(0, 15);
                    }
                } else if (tickCount <= 98) {
                    // Ticks 97 to 104 play the strip wipe again: strip 4 for ticks 97 and 98,
                    // strip 5 for 99 to 101, then strips 6, 7 and 8 for one tick each.
                    if (menuImages != null && menuImages[4] != null) {
                        g.drawImage(menuImages[4], 120, 0, 17);
                    }
                } else if (tickCount <= 101) {
                    if (menuImages != null && menuImages[5] != null) {
                        g.drawImage(menuImages[5], 120, 0, 17);
                    }
                } else if (tickCount <= 102) {
                    if (menuImages != null && menuImages[6] != null) {
                        g.drawImage(menuImages[6], 120, 0, 17);
                    }
                } else if (tickCount <= 103) {
                    if (menuImages != null && menuImages[7] != null) {
                        g.drawImage(menuImages[7], 120, 0, 17);
                    }
                } else if (tickCount <= 104) {
                    if (menuImages != null && menuImages[8] != null) {
                        g.drawImage(menuImages[8], 120, 0, 17);
                    }
                } else if (tickCount <= 108) {
                    // Ticks 105 to 108 show only the two boss crops, slot 10 anchored bottom-left
                    // and slot 11 bottom-right.
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 24, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 20, 40);
                    }
                } else if (tickCount <= 110) {
                    // Ticks 109 and 110 fill the screen white before drawing. The same white fill
                    // returns on every other pair of ticks (113 and 114, 117 and 118, and so on up
                    // to 137 and 138), while the pictures are drawn over it.
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 33, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 29, 40);
                    }
                } else if (tickCount <= 112) {
                    // From tick 111, slot 13 and the copies of slot 12 move down every two ticks.
                    // Slot 13's bottom goes 15, 31, 48, 60, 67, then 77 from tick 121 on; after
                    // that every position stays fixed.
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 15, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 33, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 29, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, -3, 3);
                    }
                } else if (tickCount <= 114) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 31, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 67, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 63, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 13, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, -4, 3);
                    }
                } else if (tickCount <= 116) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 48, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 84, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 80, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, -6, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, -4, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 30, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 13, 3);
                    }
                } else if (tickCount <= 118) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 60, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 96, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 92, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 6, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, -6, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 8, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 42, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 25, 3);
                    }
                } else if (tickCount <= 120) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 67, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 103, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 13, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 1, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 15, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 49, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 32, 3);
                    }
                } else if (tickCount <= 122) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 124) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 126) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 128) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 130) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 132) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 134) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 136) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 138) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                } else if (tickCount <= 140) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    // Sprite 4's frame is set after painting, so a frame chosen at tick t first
                    // shows at tick t + 1. Frame 6 is set at 140 and first painted at 141, and
                    // frame 10, set at 144, stays for ticks 145 and 146.
                    if (tickCount == 140 && sprites != null && sprites[4] != null) {
                        sprites[4].setFrame(6);
                    }
                } else if (tickCount <= 141) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (sprites != null && sprites[4] != null) {
                        sprites[4].paint(g);
                    }
                    if (tickCount == 141 && sprites != null && sprites[4] != null) {
                        sprites[4].setFrame(7);
                    }
                } else if (tickCount <= 142) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (sprites != null && sprites[4] != null) {
                        sprites[4].paint(g);
                    }
                    if (tickCount == 142 && sprites != null && sprites[4] != null) {
                        sprites[4].setFrame(8);
                    }
                } else if (tickCount <= 143) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (sprites != null && sprites[4] != null) {
                        sprites[4].paint(g);
                    }
                    if (tickCount == 143 && sprites != null && sprites[4] != null) {
                        sprites[4].setFrame(9);
                    }
                } else if (tickCount <= 144) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (sprites != null && sprites[4] != null) {
                        sprites[4].paint(g);
                    }
                    if (tickCount == 144 && sprites != null && sprites[4] != null) {
                        sprites[4].setFrame(10);
                    }
                } else if (tickCount <= 146) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    // Ticks 145 to 148 add slot 14 centred at (120, 220), and ticks 149 to 154
                    // show slot 15 in its place.
                    if (menuImages != null && menuImages[14] != null) {
                        g.drawImage(menuImages[14], 120, 220, 3);
                    }
                    if (sprites != null && sprites[4] != null) {
                        sprites[4].paint(g);
                    }
                } else if (tickCount <= 148) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (menuImages != null && menuImages[14] != null) {
                        g.drawImage(menuImages[14], 120, 220, 3);
                    }
                } else if (tickCount <= 150) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (menuImages != null && menuImages[15] != null) {
                        g.drawImage(menuImages[15], 120, 220, 3);
                    }
                } else if (tickCount <= 152) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (menuImages != null && menuImages[15] != null) {
                        g.drawImage(menuImages[15], 120, 220, 3);
                    }
                    // Ticks 151 and 152 add strip 4 centred on the screen, and strips 5 to 8
                    // follow one per tick through tick 156. The scenery drops out from tick 154.
                    if (menuImages != null && menuImages[4] != null) {
                        g.drawImage(menuImages[4], 120, 160, 3);
                    }
                } else if (tickCount <= 153) {
                    if (menuImages != null && menuImages[13] != null) {
                        g.drawImage(menuImages[13], 0, 77, 36);
                    }
                    if (menuImages != null && menuImages[10] != null) {
                        g.drawImage(menuImages[10], 43, 113, 36);
                    }
                    if (menuImages != null && menuImages[11] != null) {
                        g.drawImage(menuImages[11], 231, 99, 40);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 92, 23, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 123, 11, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 160, 25, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 110, 59, 3);
                    }
                    if (menuImages != null && menuImages[12] != null) {
                        g.drawImage(menuImages[12], 135, 42, 3);
                    }
                    if (menuImages != null && menuImages[15] != null) {
                        g.drawImage(menuImages[15], 120, 220, 3);
                    }
                    if (menuImages != null && menuImages[5] != null) {
                        g.drawImage(menuImages[5], 120, 160, 3);
                    }
                } else if (tickCount <= 154) {
                    if (menuImages != null && menuImages[15] != null) {
                        g.drawImage(menuImages[15], 120, 220, 3);
                    }
                    if (menuImages != null && menuImages[6] != null) {
                        g.drawImage(menuImages[6], 120, 160, 3);
                    }
                } else if (tickCount <= 155) {
                    if (menuImages != null && menuImages[7] != null) {
                        g.drawImage(menuImages[7], 120, 160, 3);
                    }
                } else if (tickCount <= 156) {
                    if (menuImages != null && menuImages[8] != null) {
                        g.drawImage(menuImages[8], 120, 160, 3);
                    }
                } else if (tickCount <= 193) {
                    if (tickCount > 161 && menuImages != null && menuImages[3] != null) {
                        g.drawImage(menuImages[1], 120, 160, 3);
                    }
                    if (buffer != null) {
                        // The fade argument is (193 - tickCount) * 8, since the subtraction binds
                        // before the shift: 288 at tick 157, falling to 0 at tick 193.
                        ImageEffects.instance.drawFade(g, buffer, 0, 0, 193 - tickCount << 3);
                    }
                } else if (tickCount <= 226) {
                    if (tickCount > 194 && menuImages != null && menuImages[2] != null) {
                        g.drawImage(menuImages[2], 120, 160, 3);
                    }
                    if (buffer != null) {
                        // The same fall applies here: 256 at tick 194, down to 0 at tick 226.
                        ImageEffects.instance.drawFade(g, buffer, 0, 0, 226 - tickCount << 3);
                    }
                    if (menuImages != null && menuImages[1] != null) {
                        g.drawImage(menuImages[1], 120, 160, 3);
                    }
                } else if (tickCount <= 228) {
                    if (menuImages != null && menuImages[2] != null) {
                        g.drawImage(menuImages[2], 120, 160, 3);
                    }
                    if (menuImages != null && menuImages[1] != null) {
                        g.drawImage(menuImages[1], 120, 160, 3);
                    }
                    if (menuImages != null && menuImages[0] != null) {
                        g.drawImage(menuImages[0], 120, 75, 3);
                    }
                    // Ticks 227 and 228 draw the title pieces with strip 4 across the top; strips
                    // 5 to 8 follow at ticks 229 to 232.
                    if (menuImages != null && menuImages[4] != null) {
                        g.drawImage(menuImages[4], 120, 0, 17);
                    }
                    if (menuImages != null && menuImages[3] != null) {
                        g.drawImage(menuImages[3], 125, 85, 3);
                    }
                } else if (tickCount <= 261) {
                    if (tickCount < 261) {
                        if (menuImages != null && menuImages[2] != null) {
                            g.drawImage(menuImages[2], 120, 160, 3);
                        }
                        if (menuImages != null && menuImages[1] != null) {
                            g.drawImage(menuImages[1], 120, 160, 3);
                        }
                    }
                    // Here the fade argument rises: it is (tickCount - 229) * 8, so 8 at tick 230
                    // and 256 at tick 261.
                    if (tickCount > 229 && buffer != null) {
                        ImageEffects.instance.drawFade(g, buffer, 0, 0, tickCount - 20 - 142 - 67 << 3);
                    }
                    if (tickCount == 229) {
                        g.drawImage(menuImages[5], 120, 0, 17);
                    }
                    if (tickCount == 230) {
                        g.drawImage(menuImages[6], 120, 0, 17);
                    }
                    if (tickCount == 231) {
                        g.drawImage(menuImages[7], 120, 0, 17);
                    }
                    if (tickCount == 232) {
                        g.drawImage(menuImages[8], 120, 0, 17);
                    }
                    if (menuImages != null && menuImages[0] != null) {
                        g.drawImage(menuImages[0], 120, 75, 3);
                    }
                    if (menuImages != null && menuImages[3] != null) {
                        g.drawImage(menuImages[3], 125, 85, 3);
                    }
                } else if (tickCount == 262) {
                    // Tick 262 ends the intro. introDone switches painting to the title
                    // screen, and the intro sprites are dropped.
                    introDone = true;
                    tickCount = 0;
                    sprites = null;
                    if (menuImages != null && menuImages[0] != null) {
                        g.drawImage(menuImages[0], 120, 75, 3);
                    }
                    if (menuImages != null && menuImages[3] != null) {
                        g.drawImage(menuImages[3], 125, 85, 3);
                    }
                    g.setColor(255, 255, 255);
                }
            }
            // The skip hint is drawn bottom-right on every intro paint; key 0 ends the intro early
            // through handleKey.
            g.setColor(255, 255, 255);
            g.drawString("0键跳过", 240, 320, 40);
            return;
        }

        // Title screen after the intro
        ++tickCount;
        // Clears the intro resources on every title paint; slot 3, which releaseImages keeps,
        // carries the title art.
        releaseImages();

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        g.setColor(255, 255, 255);
        if (menuImages != null && menuImages[0] != null) {
            g.drawImage(menuImages[0], 120, 75, 3);
        }
        if (menuImages != null && menuImages[3] != null) {
            g.drawImage(menuImages[3], 125, 85, 3);
        }
        // The prompt shows while tickCount % 5 is 0 or 1, that is, on two ticks in five.
        if (tickCount % 5 < 2) {
            g.drawString("按5键进入", 120, 290, 33);
            return;
        }
        if (tickCount == 20) {
            tickCount = 0;
        }
    }

    /** Draw the dialog background and the soft keys. */
    private void paintSoftKeys(Graphics g, String left, String right) {
        // arrowImages[0] is centred on the screen as the backdrop behind every screen that uses
        // this helper.
        g.drawImage(arrowImages[0], 120, 160, 3);
        PhonixMidlet.canvas.drawSoftKeys(g, left, right, 0);
    }

    /** Paint the pause menu and its pointer. */
    public final void paintPauseMenu(Graphics g) {
        // The pause panel is sprite 38 + optionIndex, drawn through paintPanelButtons in mode 1.
        paintPanelButtons(g, 38, optionIndex, 1);
        paintPointer(g, pauseMenuPos[optionIndex][0],
        pauseMenuPos[optionIndex][1]);
    }

    /** Paint the soft keys and the highlighted menu panel. */
    private void paintPanelButtons(Graphics g, int firstSprite, int index, int mode) {
        if (mode == 1) {
            // Mode 1 leaves the right soft key empty.
            paintSoftKeys(g, "ok", null);
        } else {
            paintSoftKeys(g, "ok", "cancel");
        }

        // The sprite is firstSprite + index, for example 29 to 36 on the main menu.
        drawSprite(g, firstSprite + index, 0, 0, 0, 0);
    }

    /** Paint the animated arrow pointer below a menu item. */
    private void paintPointer(Graphics g, int x, int y) {
        // Each paint advances the pointer animation one frame, so its speed follows the paint
        // rate. The game then draws an icon 10 px left of the pointer at y 200.
        ++arrowFrame;
        drawSprite(g, arrowFrame % 4 + 53, 0, x, y, 0);
        GameHolder.instance.game.drawIcon(g, x - 10, 200, 1);
    }

    /** Paint the return-to-menu confirmation dialog. */
    public final void paintReturnHint(Graphics g) {
        paintBackground(g, false);
        g.setColor(0xffffff);
        g.drawString("是否返回主菜单", 120, 160, 17);
        PhonixMidlet.canvas.drawSoftKeys(g, "ok", "cancel", 0);
    }

    /** Paint the game menu screen. */
    public final void paintGameMenu(Graphics g) {
        // Chooses one of three layouts: an open dialog, a text page when GameMenu.page is not 0,
        // or the topic list.
        paintBackground(g, true);

        if (this.gameMenu.dialog != null) {
            this.gameMenu.dialog.paint(g, 50, 50, false);
            PhonixMidlet.canvas.drawSoftKeys(g, "ok", "cancel", 0);
        } else if (GameMenu.page != 0) {
            g.setColor(0xF7B551);
            g.drawString(TextData.menuTitles[GameMenu.selection], 120, 15, 17);
            if (this.gameMenu.arrowBlink) {
                // For example, with 12 lines, 8 visible and scroll 0, 12 - 0 > 8 shows ">>". At
                // scroll 8, 4 > 8 fails and 8 >= 8 shows "<<".
                if (this.gameMenu.textBox.lines.length - this.gameMenu.textBox.scroll > this.gameMenu.textBox.visibleLines) {
                    g.drawString(">>", 200, 15, 0);
                }
                if (this.gameMenu.textBox.scroll >= this.gameMenu.textBox.visibleLines) {
                    g.drawString("<<", 10, 15, 0);
                }
            }

            this.gameMenu.textBox.paint(g, 20, 50);
            // The paint count flips arrowBlink every 5 paints, so both arrows blink together.
            ++this.gameMenu.frame;
            if (this.gameMenu.frame % 5 == 0) {
                this.gameMenu.arrowBlink = !this.gameMenu.arrowBlink;
            }

            PhonixMidlet.canvas.drawSoftKeys(g, null, "cancel", 0);
        } else {
            int selection = GameMenu.selection;
            paintSoftKeys(g, "ok", "cancel");
            // Topic sprites 47 to 52. topicPos has 6 rows, so selection must be 0 to 5.
            drawSprite(g, selection + 47, 0, 0, 0, 0);
            paintPointer(g, topicPos[selection][0], topicPos[selection][1]);
            PhonixMidlet.canvas.drawSoftKeys(g, "ok", "cancel", 0);
        }
    }

    /** Paint the sound settings screen. */
    public final void paintSound(Graphics g) {
        paintBackground(g, true);
        g.setColor(0xffffff);
        // Key 5 on this screen flips soundOff and stops or restarts the music; the label always
        // follows soundOff.
        StringBuffer text = new StringBuffer("声音设置：");
        if (soundOff) {
            text.append("关闭");
        } else {
            text.append("开启");
        }

        g.drawString(text.toString(), 120, 160, 17);
        PhonixMidlet.canvas.drawSoftKeys(g, null, "cancel", 0);
    }

    /** Handle a key press for the current state. */
    public final void handleKey(int key) {
        if (playing) {
            // Stored before dispatch, because handleMapKey and handleClearSaveKey read pendingKey
            // rather than a parameter.
            this.pendingKey = key;
            if (this.pendingKey != 0 && inputEnabled) {
                // A key of 0 is ignored. States such as 0, 1, 2, 7, 9 and 11 accept no keys here.
                switch (state) {
                    case -4:
                        // Before sceneReady, every key is dropped. Keys 5 and 6 start the scene
                        // with sound on, and key 7 starts it with sound off.
                        if (sceneReady) {
                            if (pendingKey == 6 || pendingKey == 5) {
                                tickCount = 0;
                                soundOff = false;
                                showScene = true;
                                state = -4;
                                return;
                            }
                            if (pendingKey == 7) {
                                soundOff = true;
                                showScene = true;
                                state = -4;
                            }
                        }
                        return;
                    case -3:
                        switch (pendingKey) {
                            // Key 1 moves up and key 2 moves down, both with wrap-around.
                            case 1:
                                tickCount = 0;
                                revealDone = false;
                                // toggleIndex is 0 or 1 and wraps. tickCount and revealDone reset
                                // so the reveal replays.
                                if (--toggleIndex < 0) {
                                    toggleIndex = 1;
                                }
                                break;
                            case 2:
                                tickCount = 0;
                                revealDone = false;
                                if (++toggleIndex > 1) {
                                    toggleIndex = 0;
                                }
                                break;
                            case 5:
                            case Canvas.KEY_NUM5:
                                // Row 0 turns sound on and starts /music/2.mid, while row 1 leaves
                                // it off. Either way the intro starts in state -2.
                                if (toggleIndex == 0) {
                                    soundOff = false;
                                    GameDirector.currentMusic = "/music/2.mid";
                                    MusicPlayer.play("/music/2.mid", -1);
                                } else {
                                    soundOff = true;
                                }
                                setState(-2);
                                break;
                            default:
                                break;
                        }
                        return;
                    case -2:
                        if (introDone) {
                            // Starting from the title frees the intro art, slot 3 included, and
                            // resets introDone, so a later return to state -2 replays the intro
                            // from tick 0.
                            if (pendingKey == 6 || pendingKey == 5 || pendingKey == Canvas.KEY_NUM5) {
                                tickCount = 0;
                                releaseImages();
                                menuImages[3] = null;
                                introDone = false;
                                // Record "rewardlv" is read as one int per entry of
                                // RewardManager.rewardLevels. If the record is short, the
                                // IOException is printed and the entries not yet read keep their
                                // values. A null result leaves all of them unchanged.
                                byte[] data = SaveStore.load("rewardlv", 1);
                                if (data != null) {
                                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                                    try {
                                        for (int i = 0; i < RewardManager.rewardLevels.length; i++) {
                                            RewardManager.rewardLevels[i] = stream.readInt();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                setState(-1);
                            }
                        } else if (pendingKey == Canvas.KEY_NUM0) {
                            // key 0 skips the intro
                            introDone = true;
                            tickCount = 0;
                        }
                        return;
                    case -1:
                        switch (pendingKey) {
                            case 3:
                            case Canvas.KEY_NUM4:
                                // The && skips the move entirely until transitionDone is true;
                                // otherwise menuIndex wraps between 0 and 7.
                                if (transitionDone && --menuIndex < 0) {
                                    menuIndex = 7;
                                }
                                break;
                            case 4:
                            case Canvas.KEY_NUM6:
                                if (transitionDone && ++menuIndex > 7) {
                                    menuIndex = 0;
                                }
                                break;
                            case 5:
                            case 6:
                            case Canvas.KEY_NUM5:
                                if (!transitionDone) {
                                    transitionDone = true;
                                    return;
                                }
                                // Items 0 and 1 go to the stage menu. Item 1 first loads the save
                                // and sets Stage.resumed, which setState keeps until the main menu
                                // is entered again. Items 2 to 7 open rewards, sound, game menu,
                                // about, the quit prompt and the exit prompt: states 3, 4, 5, 6,
                                // 13 and 8.
                                switch (menuIndex) {
                                    case 0:
                                        tickCount = 0;
                                        resetPanel();
                                        setState(100);
                                        break;
                                    case 1:
                                        tickCount = 0;
                                        Stage.resumed = true;
                                        GameHolder.instance.game.loadSave();
                                        resetPanel();
                                        setState(100);
                                        break;
                                    case 2:
                                        setState(3);
                                        break;
                                    case 3:
                                        setState(4);
                                        break;
                                    case 4:
                                        setState(5);
                                        break;
                                    case 5:
                                        setState(6);
                                        break;
                                    case 6:
                                        setState(13);
                                        break;
                                    case 7:
                                        setState(8);
                                        return;
                                    default:
                                        return;
                                }
                                return;
                            default:
                                break;
                        }
                        return;
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        // RewardManager handles every key on the rewards screen.
                        RewardManager.keyPressed(pendingKey);
                        return;
                    case 4:
                        switch (pendingKey) {
                            case 5:
                            case Canvas.KEY_NUM5:
                                // Only keys 5, KEY_NUM5, 6 and 7 reach the keyCode reset below, and
                                // other keys return first.
                                soundOff = !soundOff;
                                if (soundOff) {
                                    MusicPlayer.stop();
                                    break;
                                }
                                GameDirector.currentMusic = "/music/2.mid";
                                MusicPlayer.play("/music/2.mid", -1);
                                break;
                            case 6:
                                // Keys 6 and 7 return to prevState, the screen that opened sound
                                // settings.
                                setState(prevState);
                                break;
                            case 7:
                                setState(prevState);
                                break;
                            default:
                                return;
                        }
                        GameDirector.keyCode = 0;
                        return;
                    case 5:
                        // GameMenu handles every key in state 5.
                        gameMenu.keyPressed(pendingKey);
                        return;
                    case 6:
                        switch (pendingKey) {
                            case 5:
                            case 6:
                                setState(prevState);
                                return;
                            case 7:
                                setState(prevState);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 7:
                        return;
                    case 8:
                        // On page one, 5 or 6 advance to page two and 7 cancels to the main menu.
                        // On page two, 5 or 6 open the platform page and quit, and 7 quits
                        // directly. keyCode is cleared either way.
                        if (confirmFirst) {
                            switch (pendingKey) {
                                case 5:
                                case 6:
                                    confirmFirst = false;
                                    break;
                                case 7:
                                    setState(-1);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (pendingKey) {
                                case 5:
                                case 6:
                                    openPlatformUrl();
                                    PhonixMidlet.quitApp();
                                    break;
                                case 7:
                                    PhonixMidlet.quitApp();
                                    break;
                                default:
                                    break;
                            }
                        }
                        GameDirector.keyCode = 0;
                        return;
                    case 9:
                        return;
                    case 12:
                        handleMapKey();
                        return;
                    case 13:
                        // Keys 5 and 6 open the platform page and then quit; key 7 goes back to
                        // the main menu.
                        switch (pendingKey) {
                            case 5:
                            case 6:
                                openPlatformUrl();
                                PhonixMidlet.quitApp();
                                return;
                            case 7:
                                setState(-1);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 14:
                        handleClearSaveKey();
                        return;
                    case 100:
                        switch (pendingKey) {
                            case 3:
                            case Canvas.KEY_NUM4:
                                // cursor wraps between 0 and 3.
                                if (--cursor < 0) {
                                    cursor = 3;
                                }
                                GameDirector.keyCode = 0;
                                return;
                            case 4:
                            case Canvas.KEY_NUM6:
                                if (++cursor > 3) {
                                    cursor = 0;
                                }
                                GameDirector.keyCode = 0;
                                return;
                            case 5:
                            case 6:
                            case Canvas.KEY_NUM5:
                                switch (cursor) {
                                    case 0:
                                        // Saves first, then resumes at the stage stored in slot 12
                                        // of stageStatus, which handleMapKey writes when a stage
                                        // is started from the map. playing turns false as
                                        // GameDirector moves to state 16.
                                        Stage.save();
                                        Stage.currentStage = Stage.stageStatus[12];
                                        tickCount = 0;
                                        playing = false;
                                        GameDirector.changeState(16);
                                        ResourceLoader.openPak("/" + (Stage.currentStage + 1) + ".pak");
                                        ResourceLoader.loadedCount = 0;
                                        ResourceLoader.position = 0;
                                        ResourceLoader.loadScript(GameDirector.levelScript, "/" + (Stage.currentStage + 1) + ".s");
                                        break;
                                    case 1:
                                        setState(14);
                                        break;
                                    // Item 2 opens the map: the panel is pinned at its targets,
                                    // and state 11 loads bigmaps 0 to 17 before state 12 begins.
                                    case 2:
                                        tickCount = 0;
                                        transitionDone = true;
                                        panelPos[2] = panelTarget[2];
                                        panelPos[3] = panelTarget[3];
                                        setState(11);
                                        break;
                                    case 3:
                                        setState(-1);
                                        break;
                                    default:
                                        break;
                                }
                                GameDirector.keyCode = 0;
                                return;
                            case 7:
                                setState(-1);
                                GameDirector.keyCode = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 104:
                        switch (pendingKey) {
                            case 5:
                            case 6:
                            case 7:
                            case Canvas.KEY_NUM5:
                                setState(-1);
                                GameDirector.keyCode = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** Advance the logic of the current state. */
    public final void update() {
        // Only a few states have per-frame logic, and the rest return at once. A RuntimeException
        // is printed and then rethrown, so it still reaches the caller.
        if (playing) {
            try {
                switch (state) {
                    case -4:
                        // Holding tickCount at 0 while the scene shows keeps the logo paint's own
                        // increments from adding up.
                        if (showScene) {
                            tickCount = 0;
                        }
                        return;
                    case -3:
                        // Each update widens the reveal once, and the arrow keys reset both fields
                        // to replay it.
                        if (!revealDone) {
                            tickCount++;
                            if (tickCount >= 18) {
                                tickCount = 0;
                                revealDone = true;
                                return;
                            }
                        }
                        return;
                    case -2:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 13:
                        return;
                    case -1:
                        updatePanel();
                        return;
                    case 11:
                        // load one big map per frame, then enter the stage map
                        tickCount++;
                        // Update n loads bigmap n - 1, so updates 1 to 18 load bigmaps 0 to 17.
                        // Update 19 finishes: it clears the resource cache, loads and saves the
                        // stage data, starts the music unless soundOff is set, and enters state
                        // 12.
                        if (tickCount - 1 < 18) {
                            loadBigmap(tickCount - 1);
                            break;
                        }
                        ResourceCache.getInstance().clear();
                        Stage.getInstance().load();
                        Stage.save();
                        if (soundOff) {
                            MusicPlayer.stop();
                        } else {
                            GameDirector.currentMusic = "/music/1.mid";
                            MusicPlayer.play("/music/1.mid", -1);
                        }
                        setState(12);
                        return;
                    case 12:
                        tickCount++;
                        // Snapping panelPos[0] and [1] on every frame widens the map clip at once
                        // and undoes any earlier resetPanel.
                        transitionDone = true;
                        panelPos[0] = panelTarget[0];
                        panelPos[1] = panelTarget[1];
                        // Each row starts with clouds at x -50, 100 and 250, each with a random
                        // kind.
                        if (!cloudsReady) {
                            for (int i = 0; i < cloudX.length; i++) {
                                for (int i1 = 0; i1 < cloudX[i].length; i1++) {
                                    cloudX[i][i1] = -50 + i1 * 150;
                                    cloudKinds[i][i1] = randomIndex(0, 2);
                                }
                            }
                            cloudsReady = true;
                        }
                        // Clouds move 1 px left per update, and one that reaches x -240 jumps to
                        // 240 with a new kind. A cloud starting at -50 wraps after 190 updates.
                        for (int i = 0; i < cloudX.length; i++) {
                            for (int i1 = 0; i1 < cloudX[i].length; i1++) {
                                cloudX[i][i1]--;
                                if (cloudX[i][i1] <= -240) {
                                    cloudX[i][i1] = 240;
                                    cloudKinds[i][i1] = randomIndex(0, 2);
                                }
                            }
                        }
                        for (int i = 0; i < LevelData.levelNodes.length; i++) {
                            // Column 4 counts up to column 6 - column 5 only while the node is
                            // selected, and drops back to 0 whenever it reaches that limit.
                            if (LevelData.levelNodes[i][4] < LevelData.levelNodes[i][6] - LevelData.levelNodes[i][5]) {
                                if (LevelData.levelNodes[i][3] != 0) {
                                    LevelData.levelNodes[i][4]++;
                                }
                            } else {
                                LevelData.levelNodes[i][4] = 0;
                            }
                            // The marker is a 40 x 40 box, matching how paintState draws it.
                            int left = markerX;
                            int top = markerY;
                            int right = markerX + 40;
                            int bottom = markerY + 40;
                            // Node boxes use columns 7 and 8 as width and height, scroll with
                            // mapOffsetX and keep a fixed y. The test uses strict comparisons, so
                            // boxes that only touch do not overlap: the marker at x 25 spans 25 to
                            // 65, and a node whose left edge is at 65 is not hit.
                            int nodeLeft = LevelData.levelNodes[i][0] + mapOffsetX;
                            int nodeTop = LevelData.levelNodes[i][1];
                            int nodeRight = LevelData.levelNodes[i][0] + mapOffsetX + LevelData.levelNodes[i][7];
                            int nodeBottom = LevelData.levelNodes[i][1] + LevelData.levelNodes[i][8];
                            // select the node the marker overlaps
                            if (left < nodeRight && right > nodeLeft && top < nodeBottom && bottom > nodeTop) {
                                LevelData.levelNodes[i][3] = 1;
                                // Column 9 gives the stage number. If several nodes overlap the
                                // marker, the last one in the array sets currentStage.
                                Stage.currentStage = (byte) LevelData.levelNodes[i][9];
                            } else {
                                LevelData.levelNodes[i][3] = 0;
                            }
                        }
                        break;
                    case 100:
                        updatePanel();
                        return;
                    default:
                        break;
                }
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /** Paint the screen while playing. */
    public final void render(Graphics g) {
        // Painting goes through paintState only while playing; otherwise nothing is drawn.
        if (playing) {
            paintState(g);
        }
    }

    /** Paint the "press 5 to return" hint. */
    public final void paintHelp(Graphics g) {
        paintBackground(g, false);
        g.setColor(0xffffff);
        g.drawString("按5键返回", 120, 320, 33);
    }

    /** Paint the loading progress bar. */
    public final void paintProgress(Graphics g, int mode) {
        paintBackground(g, false);
        // The first draw shows the bar image whole, within y 270 to 308.
        g.setClip(0, 270, 240, 38);
        if (barImage != null) {
            g.drawImage(barImage, 0, 270, 20);
        }

        if (mode == 0) {
            // Mode 0 fills 240 * loadedCount / totalCount px, truncated, so totalCount must not be
            // 0; 3 of 12 loaded gives 60 px.
            g.setClip(0, 295, 240 * ResourceLoader.loadedCount / ResourceLoader.totalCount, 3);
        } else {
            // In mode 1, update 7 gives 240 * 6 / 13 = 110 px, and update 14 reaches the full 240.
            g.setClip(0, 295, 240 * (tickCount - 1) / 13, 3);
        }

        // The image is drawn 14 px higher, inside the 3-px clip at y 295, so rows 39 to 41 of the
        // image form the filled part of the bar.
        if (barImage != null) {
            g.drawImage(barImage, 0, 256, 20);
        }

        g.setClip(0, 0, 240, 320);
        // tips must be set and non-empty before this state paints.
        drawText(g, "小贴士:" + tips[0], 24, 75, 190, 0xffffff);
    }

    /** Draw text char by char with wrapping; '|' starts a new line. Position and width are fixed. */
    private void drawText(Graphics g, String text, int x, int y, int maxWidth,
            int color) {
        // margin is (0xbe & 0x13) / 2 = 0x12 / 2 = 9, so lines start at x 33 and the first line
        // sits at y 75.
        int margin = (0xbe & 0x13) / 2;
        int textX = margin + 24;
        int textY = 75;
        g.setColor(color);

        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c == '|') {
                textX = margin + 24;
                textY += 25;
            } else {
                g.drawChar(c, textX, textY, 20);
                textX += 20;
                if (textX > 194) {
                    textX = margin + 24;
                    textY += 25;
                }
            }
        }

    }

    /** Transition to a new state. */
    public final void setState(int state) {
        // Entering the main menu always clears Stage.resumed; every other target state keeps it.
        if (state == -1) {
            Stage.resumed = false;
        }

        this.tickCount = 0;
        // prevState takes the old value before state changes, so calling this with the current
        // state makes prevState equal to it.
        prevState = MainScreen.state;
        MainScreen.state = (byte) state;
    }

    /**
     * Load a big-map image set. A file holding several images is used as is;
     * a single image gets its regions from the companion {@code .data} file.
     *
     * @param index big-map index of the image file
     */
    private void loadBigmap(int index) {
        this.bigmapImages[index] = null;
        // 7 is the amount loadFrames subtracts from each data byte.
        Image[] frames = loadFrames("/bigmap/" + index + ".png", 7);
        // A file with more than one image leaves regionData for that slot unchanged, while a
        // single image takes its regions from the .data file.
        if (frames.length > 1) {
            this.bigmapImages[index] = frames;
            return;
        }

        this.regionData[index] = loadBigmapData(index);
        this.bigmapImages[index] = new Image[1];
        this.bigmapImages[index][0] = frames[0];
    }

    /** Read a packed image file: image count, image lengths, then shifted image bytes. */
    private Image[] loadFrames(String path, int decryptKey) {
        // The file holds a 4-byte big-endian image count, then a 4-byte length per image, then the
        // image bytes back to back. With count 2 and lengths 100 and 200, 300 bytes follow: image
        // 0 is built from offset 0 and image 1 from offset 100. Any failure is printed and null is
        // returned.
        byte[] header = new byte[4];
        InputStream stream = null;
        int[] frameLengths;
        byte[] rawData;

        try {
            stream = this.getClass().getResourceAsStream(path);

            for (int i = 0; i < 4; ++i) {
                header[i] = (byte) stream.read();
            }

            int frameCount = bytesToLength(header);
            byte[] bytes = new byte[frameCount << 2];
            frameLengths = new int[frameCount];

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) stream.read();
            }

            int dataSize = 0;

            for (int i = 0; i < frameLengths.length; ++i) {
                frameLengths[i] = bytesToInt(bytes[i << 2],
                        bytes[(i << 2) + 1], bytes[(i << 2) + 2], bytes[(i << 2) + 3]);
                dataSize += frameLengths[i];
            }

            rawData = new byte[dataSize];

            for (int i = 0; i < dataSize; ++i) {
                int b = stream.read();
                // stream.read is called one byte at a time, and the (byte) cast wraps: with
                // decryptKey 7, a read value of 3 gives -4, stored as 0xFC.
                rawData[i] = (byte) (b - decryptKey);
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Image[] images = new Image[frameLengths.length];
        int offset = 0;

        try {
            for (int i = 0; i < frameLengths.length; ++i) {
                images[i] = Image.createImage(rawData, offset, frameLengths[i]);
                offset += frameLengths[i];
            }

            return images;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Packs four bytes big-endian; the & 255 stops sign extension, so (0, 0, 1, 0xFF) gives 256 +
     * 255 = 511.
     */
    static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 255) << 24 | (b2 & 255) << 16 |
                (b3 & 255) << 8 | b4 & 255;
    }

    /**
     * Reads the first four bytes of the array as one big-endian int.
     */
    private int bytesToLength(byte[] bytes) {
        return bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    /**
     * Load sub-frame data from the companion {@code .data} file.
     *
     * @param index big-map index
     * @return frame data array, or {@code null} on failure
     */
    private short[][] loadBigmapData(int index) {
        byte[] header = new byte[4];
        InputStream stream = null;
        DataInputStream dis = null;
        short[][] data = null;

        try {
            stream = this.getClass().getResourceAsStream(
                    "/bigmap/m" + index + ".data");
            // The 4-byte size counts itself, so size - 4 body bytes follow it.
            new DataInputStream(stream).readFully(header);

            int size = bytesToLength(header);
            byte[] buf = new byte[size - 4];
            new DataInputStream(stream).readFully(buf);
            stream.close();
            dis = new DataInputStream(new ByteArrayInputStream(buf));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // the region count is stored negated
            data = new short[-dis.readShort()][4];

            for (int i = 0; i < data.length; ++i) {
                for (int j = 0; j < data[i].length; ++j) {
                    // Each row is read as source x, y, width and height, the order in which
                    // drawRegion passes them to Graphics.drawRegion. A stored count of -3 gives 3
                    // rows and 12 shorts.
                    data[i][j] = dis.readShort();
                }
            }
        } catch (IOException e) {
            // A size short of the table keeps the rows read so far, and the remaining rows stay 0.
            return data;
        }

        return data;
    }

    /**
     * Reads the whole resource in 10 KB blocks and decodes it as UTF-8. A missing resource or a
     * read error leaves the text empty, which yields a single empty line.
     */
    public final String[] readTextLines(String path) {
        byte[] buf = new byte[10240];
        String text = "";
        InputStream stream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            stream = this.getClass().getResourceAsStream(path);

            if (stream != null) {
                int len;

                while ((len = stream.read(buf)) > 0) {
                    dos.write(buf, 0, len);
                }

                byte[] data = baos.toByteArray();
                text = new String(data, "UTF-8");
                stream.close();
            }

            dos.close();
            baos.close();
        } catch (Exception e) {
            System.out.println("getTextByUTF Error:" + e.toString());
        }

        Vector lines = new Vector();
        int start = 0;
        int end = text.indexOf("\n", 1);

        while (end != -1) {
            lines.addElement(text.substring(start, end - 1));
            start = end;
            end = text.indexOf("\n", start + 1);
        }

        lines.addElement(text.substring(start, text.length()));
        String[] result = new String[lines.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (String) lines.elementAt(i);

            if (result[i].length() != 0 && result[i].charAt(0) == '\n') {
                result[i] = result[i].substring(1);
            }
        }

        return result;
    }

    /**
     * Uses the same size header as the .data files, then an int count followed by that many shorts
     * for frameIndex, then an int count followed by that many shorts for frameParts. frameIndex is
     * nulled first, so a failed load leaves it null, although drawSprite needs it.
     */
    private void loadFrameData() {
        byte[] header = new byte[4];
        DataInputStream dis = null;
        InputStream stream = null;
        LevelData.frameIndex = null;

        try {
            stream = this.getClass().getResourceAsStream("/bigmap/BMframe.data");
            new DataInputStream(stream).readFully(header);
            dis = new DataInputStream(new ByteArrayInputStream(header));

            int size = dis.readInt();
            byte[] buf = new byte[size - 4];
            new DataInputStream(stream).readFully(buf);
            stream.close();
            dis = new DataInputStream(new ByteArrayInputStream(buf));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            LevelData.frameIndex = new short[dis.readInt()];

            for (int i = 0; i < LevelData.frameIndex.length; ++i) {
                LevelData.frameIndex[i] = dis.readShort();
            }

            LevelData.frameParts = new short[dis.readInt()];

            for (int i = 0; i < LevelData.frameParts.length; ++i) {
                LevelData.frameParts[i] = dis.readShort();
            }
        } catch (IOException e) {
            // A size that stops short of the tables keeps whatever arrays were already assigned.
            return;
        }
    }

    /** Draw a composed frame; each part is five shorts: map, region, x flip, y offset, unused. */
    private void drawSprite(Graphics g, int index, int unused, int x, int y, int flags) {
        // Sprite n's parts run from frameIndex[n] up to frameIndex[n + 1], so frameIndex needs one
        // entry more than there are sprites. With entries 10 and 20, sprite n has two parts, at
        // frameParts[10] and [15].
        int start = LevelData.frameIndex[index];
        int end = LevelData.frameIndex[index + 1];

        // flags 0 goes through drawRegion untransformed. flags 1 and 2 take transform 0 or 2, the
        // MIDP TRANS_MIRROR value, from transforms. In both paths each part's x offset is scaled
        // by directionTable[0][2] and subtracted, and its y offset is added.
        if (flags == 0) {
            for (int i = start; i < end; i += 5) {
                drawRegion(g, LevelData.frameParts[i], LevelData.frameParts[i + 1],
                        x - LevelData.frameParts[i + 2] * TextData.directionTable[0][2],
                        y + LevelData.frameParts[i + 3], 20);
            }
        } else {
            short[] transforms = new short[]{0, 0, 2};

            for (int i = start; i < end; i += 5) {
                short bigmapIdx = LevelData.frameParts[i];
                short frameIdx = LevelData.frameParts[i + 1];
                int partX = x - LevelData.frameParts[i + 2] * TextData.directionTable[0][2];
                int partY = y + LevelData.frameParts[i + 3];
                short transform = transforms[flags];

                g.drawRegion(this.bigmapImages[bigmapIdx][0],
                        this.regionData[bigmapIdx][frameIdx][0],
                        this.regionData[bigmapIdx][frameIdx][1],
                        this.regionData[bigmapIdx][frameIdx][2],
                        this.regionData[bigmapIdx][frameIdx][3],
                        transform, partX, partY, 20);
            }
        }
    }

    /**
     * Draws region frameIdx of bigmap bigmapIdx untransformed, top-left at (x, y). The slot must
     * hold a single-image file, since only those get regionData rows.
     */
    private void drawRegion(Graphics g, int bigmapIdx, int frameIdx, int x, int y,
            int transform) {
        g.drawRegion(this.bigmapImages[bigmapIdx][0],
                this.regionData[bigmapIdx][frameIdx][0],
                this.regionData[bigmapIdx][frameIdx][1],
                this.regionData[bigmapIdx][frameIdx][2],
                this.regionData[bigmapIdx][frameIdx][3],
                0, x, y, 20);
    }

    /** Paint the active game's panel with soft keys. */
    public final void paintGamePanel(Graphics g) {
        paintSoftKeys(g, "ok", "cancel");
        GameHolder.instance.game.paintPanel(g);
    }

    /** Open the game channel page on the platform. */
    private static void openPlatformUrl() {
        // Any exception from platformRequest is swallowed, so the quitApp call that follows it in
        // handleKey still runs.
        try {
            PhonixMidlet.instance.platformRequest(
                    "http://portal.example/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
        } catch (Exception e) {
        }
    }
}
