/*
 * Covers the stage menu (state 100) reached from New Game and Continue. Progress is saved in the
 * "stage" store as 13 bytes: one status per stage for indexes 0 to 11, then the chosen stage at
 * index 12. Tests expect 2 for a stage that starts, 0 for one that doesn't, and 1 for a gate that
 * opens to 2 on the map. The map loads in state 11, shows in 12, and clear save asks in 14. The
 * tests run in name order, each seeding the store first. h_ reloads MainScreen under a loader
 * whose streams give at most 8 bytes per read and checks that its tables come out the same.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stage menu, clear save, and the stage map with its gates. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
    @BeforeClass
    public static void launch() {
        start();
        toMainMenu();
    }

    /**
     * Same wraparound as in PlayTest: (choice - cursor + 4) % 4 taps.
     */
    private static void choose(int choice) {
        tap(RIGHT, (choice - MainScreen.cursor + 4) % 4);
        tap(SELECT);
    }

    private static void openMap() {
        openEntry(0);
        // Choice 2 opens the map; state 11 lasts only while it loads.
        choose(2);
        assertEquals(11, MainScreen.state);
        waitFor(() -> MainScreen.state == 12, "the stage map to load");
    }

    @Test
    public void a_newGameOpensTheStageMenuAndBackReturns() {
        openEntry(0);
        assertEquals(100, MainScreen.state);
        assertFalse(Stage.resumed);
        choose(3);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void b_continueLoadsTheSavedProgress() {
        // Stages 0 and 1 have status 2, stage 2 has 1, and index 12 chooses stage 2. Continue must
        // load exactly these bytes.
        byte[] saved = {2, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2};
        SaveStore.save("stage", 1, saved);
        openEntry(1);
        assertEquals(100, MainScreen.state);
        assertTrue(Stage.resumed);
        assertArrayEquals(saved, Stage.stageStatus);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void c_startRunsTheStageLastChosen() {
        openEntry(0);
        choose(0);
        // Choice 0 starts the saved chosen stage, 2, whose script has three waves.
        assertEquals(2, Stage.currentStage);
        assertEquals(16, field(GameDirector.class, "state"));
        assertEquals(3, GameDirector.levelScript.size());
        assertEquals("首领战机,300", GameDirector.levelScript.elementAt(2));
        waitFor(() -> field(GameDirector.class, "state") == 18, "the stage to load");
        backToMainMenu();
    }

    @Test
    public void d_mapSelectsTheNodeUnderTheMarkerAndStartsOnlyAnOpenStage() {
        // Only stage 0 starts, and stage 0 is the chosen one.
        SaveStore.save("stage", 1, new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        openMap();
        assertEquals("/music/1.mid", GameDirector.currentMusic);
        // The first key only wakes the marker; six steps up and one right stand it on node 0.
        tap(UP, 7);
        tap(RIGHT);
        // Column 3 of a node row is 1 for the node under the marker and 0 for the others.
        assertEquals(1, LevelData.levelNodes[0][3]);
        assertEquals(0, Stage.currentStage);
        // Eight RIGHT steps move the marker onto node 1, which selects stage 1 even though that
        // stage is locked.
        tap(RIGHT, 8);
        assertEquals(0, LevelData.levelNodes[0][3]);
        assertEquals(1, LevelData.levelNodes[1][3]);
        assertEquals(1, Stage.currentStage);
        // SELECT on a locked stage does nothing, and the map stays in state 12.
        tap(SELECT);
        assertTrue("stage 2 is locked", MainScreen.playing);
        assertEquals(12, MainScreen.state);
        tap(LEFT, 8);
        assertEquals(0, Stage.currentStage);
        tap(SELECT);
        assertEquals(16, field(GameDirector.class, "state"));
        // Starting from the map records stage 0 as the chosen one.
        assertEquals(0, Stage.stageStatus[12]);
        waitFor(() -> field(GameDirector.class, "state") == 18, "the stage to load");
        backToMainMenu();
    }

    @Test
    public void e_mapRightSoftKeyReturnsToTheStageMenu() {
        openMap();
        tap(SOFT_RIGHT);
        assertEquals(100, MainScreen.state);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void f_anOpeningGateOpensAndStaysOpen() {
        SaveStore.save("stage", 1, new byte[]{2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        openMap();
        // A status of 1 turns to 2 by itself while the map shows, and the change is saved. The
        // next stage stays 0.
        waitFor(() -> Stage.stageStatus[1] == 2, "the gate to open");
        assertEquals(2, SaveStore.load("stage", 1)[1]);
        assertEquals(0, Stage.stageStatus[2]);
        // The map goes back to the stage menu, then the stage menu goes back to the main menu.
        tap(SOFT_RIGHT, 2);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void g_clearSaveAsksThenWipesForGoodAndStartsStageOne() {
        openEntry(0);
        choose(1);
        // Choice 1 asks first; the right soft key cancels and the left one confirms.
        assertEquals(14, MainScreen.state);
        tap(SOFT_RIGHT);
        assertEquals(100, MainScreen.state);
        tap(SELECT);
        assertEquals(14, MainScreen.state);
        tap(SOFT_LEFT);
        // The wipe sets stage 0 to 1 and every other byte to 0, including the chosen index, saves
        // it, and starts stage 1 at once.
        byte[] wiped = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        assertArrayEquals(wiped, Stage.stageStatus);
        assertArrayEquals("the wipe is saved", wiped, SaveStore.load("stage", 1));
        assertEquals(0, Stage.currentStage);
        assertEquals(3, GameDirector.levelScript.size());
        waitFor(() -> field(GameDirector.class, "state") == 18, "stage 1 to load");
    }

    /** Defines MainScreen anew; its resource streams give at most 8 bytes a read, as a jar's may. */
    private static final class TrickleLoader extends ClassLoader {
        TrickleLoader() {
            super(MainScreen.class.getClassLoader());
        }

        /**
         * Only MainScreen is defined here, from its own class file. Every other class comes from
         * the parent, so LevelData's statics are the ones the app uses.
         */
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.equals(MainScreen.class.getName())) {
                return super.loadClass(name, resolve);
            }
            try {
                // Path.toURI only works when the class file sits in a directory, not inside a jar.
                byte[] code = Files.readAllBytes(Paths.get(getParent().getResource("unnamed/MainScreen.class").toURI()));
                return defineClass(name, code, 0, code.length);
            } catch (IOException | URISyntaxException e) {
                throw new ClassNotFoundException(name, e);
            }
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return new FilterInputStream(getParent().getResourceAsStream(name)) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Caps each bulk read at 8 bytes, so code that expects one read to fill its
                    // buffer would get short data. Single-byte reads pass through unchanged.
                    return super.read(b, off, Math.min(len, 8));
                }
            };
        }
    }

    @Test
    public void h_mapTablesReadWholeFromAStreamThatGivesFewBytesARead() throws Exception {
        Class<?> type = new TrickleLoader().loadClass(MainScreen.class.getName());
        // A screen with no constructor run: the two loaders use nothing but its class.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // Unsafe.allocateInstance is reached through reflection, so the test needs no compile-time
        // sun.misc import.
        Object screen = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), type);

        Method regions = MainScreen.class.getDeclaredMethod("loadBigmapData", int.class);
        regions.setAccessible(true);
        Method trickled = type.getDeclaredMethod("loadBigmapData", int.class);
        trickled.setAccessible(true);
        // Table 4 must match whether it is read from the normal streams or from the trickling
        // ones.
        assertArrayEquals((short[][]) regions.invoke(canvas.mainScreen, 4), (short[][]) trickled.invoke(screen, 4));

        // Keeps the arrays as they are now, so they can be compared with what LevelData holds
        // after the trickle-fed screen loads its frame data.
        short[] index = LevelData.frameIndex;
        short[] parts = LevelData.frameParts;
        Method frames = type.getDeclaredMethod("loadFrameData");
        frames.setAccessible(true);
        frames.invoke(screen);
        assertArrayEquals(index, LevelData.frameIndex);
        assertArrayEquals(parts, LevelData.frameParts);
    }
}
