/*
 * Plays a stage by keys: it loads the pak one entry per tick, clears waves with SELECT, works
 * through the pause menu, and returns to the main menu. GameDirector's private state is read by
 * reflection: 16 while loading, 18 while playing, 108 in the pause menu, and 101, 103 and 113 for
 * its options. The tests run in name order on one app, so b_ and c_ continue the stage a_ loaded.
 * Reward credit is measured as the sum of all levels.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing a stage: loading, waves, the pause menu and the way back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void launch() {
        start();
        toMainMenu();
    }

    /**
     * The field is private, so it is read through Phone.field.
     */
    private static int director() {
        return field(GameDirector.class, "state");
    }

    private static void startFromStageMenu() {
        openEntry(0);
        // Moves the stage menu cursor to choice 0 with wraparound. A cursor at 3 takes one tap,
        // and a cursor at 0 takes none.
        tap(RIGHT, (4 - MainScreen.cursor) % 4);
        tap(SELECT);
        waitFor(() -> director() == 18, "the stage to load");
    }

    private static void pauseOption(int option) {
        // The +4 keeps the count non-negative. For example, option 0 from index 2 takes (0-2+4)%4
        // = 2 taps.
        tap(RIGHT, (option - field(MainScreen.class, "optionIndex") + 4) % 4);
        tap(SELECT);
    }

    /**
     * One level is raised per hundred credited points, so a difference in this sum counts
     * hundreds.
     */
    private static int levels() {
        int sum = 0;
        for (int level : RewardManager.rewardLevels) {
            sum += level;
        }
        return sum;
    }

    @Test
    public void a_aStageLoadsOneEntryATickThenPlays() {
        openEntry(0);
        tap(SELECT);
        assertFalse(MainScreen.playing);
        assertEquals(16, director());
        assertEquals(4, ResourceLoader.totalCount);
        // loadedCount reaching 2 while the state is still 16 shows that entries load one per tick,
        // not all at once.
        waitFor(() -> ResourceLoader.loadedCount == 2, "two entries");
        assertEquals(16, director());
        waitFor(() -> director() == 18, "the stage to load");
        assertEquals(4, ResourceLoader.loadedCount);
        assertEquals(3, GameDirector.levelScript.size());
    }

    @Test
    public void b_selectClearsAWaveAndEarnsItsPoints() {
        // One SELECT clears the first wave, and that wave is worth 100 points.
        tap(SELECT);
        assertEquals(1, GameHolder.instance.game.counter);
        assertEquals(100, GameHolder.instance.game.rewardPoints);
    }

    @Test
    public void c_pauseMenuOptionsEachWorkAndReturn() {
        tap(SOFT_RIGHT);
        assertEquals(108, director());
        // Lets the pause panel slide in before optionIndex is read.
        pause(2000);
        pauseOption(1);
        assertEquals(101, director());
        boolean soundOff = MainScreen.soundOff;
        // Set so that the sound toggle has music to act on. The two SELECTs must bring the flag
        // back to its start value.
        GameDirector.currentMusic = "/music/1.mid";
        tap(SELECT);
        assertEquals(!soundOff, MainScreen.soundOff);
        tap(SELECT);
        assertEquals(soundOff, MainScreen.soundOff);
        tap(SOFT_RIGHT);
        assertEquals(108, director());
        pauseOption(2);
        assertEquals(103, director());
        tap(53);
        assertEquals(108, director());
        pauseOption(3);
        // Option 3 asks for confirmation first, and the right soft key declines it.
        assertEquals(113, director());
        tap(SOFT_RIGHT);
        assertEquals(108, director());
        pauseOption(0);
        assertEquals(18, director());
        // Option 0 resumes the run; the counter still at 1 shows that pausing reset nothing.
        assertEquals("the run goes on", 1, GameHolder.instance.game.counter);
    }

    @Test
    public void d_backToTheMainMenuCreditsThePointsOnce() {
        int before = levels();
        // Leaving credits the run's 100 points as one raise and zeroes the counter and the points.
        // A second run with no points must add nothing.
        backToMainMenu();
        assertTrue(MainScreen.playing);
        assertEquals(before + 1, levels());
        assertEquals(0, GameHolder.instance.game.counter);
        assertEquals(0, GameHolder.instance.game.rewardPoints);
        startFromStageMenu();
        backToMainMenu();
        assertEquals("a run with no points adds nothing", before + 1, levels());
    }

    @Test
    public void e_clearingTheLastWaveOpensTheNextStage() {
        int before = levels();
        startFromStageMenu();
        assertEquals(0, Stage.currentStage);
        // Clearing all three waves returns to the main menu by itself and credits 100+200+300 =
        // 600 points, which is six raises.
        tap(SELECT, 3);
        waitFor(() -> MainScreen.state == -1, "the main menu");
        assertEquals("100 + 200 + 300 points", before + 6, levels());
        // Index 1 opens the next stage and index 12 records the stage chosen. The whole array is
        // saved as record 1 of "stage".
        assertEquals(1, Stage.stageStatus[1]);
        assertEquals(1, Stage.stageStatus[12]);
        assertArrayEquals(Stage.stageStatus, SaveStore.load("stage", 1));
        startFromStageMenu();
        assertEquals(1, Stage.currentStage);
        backToMainMenu();
    }

    @Test
    public void f_clearingTheLastStageKeepsItTheOneChosen() {
        // Makes 11, the last stage, the chosen one. Clearing it must leave index 12 at 11 instead
        // of moving past it.
        Stage.setStatus((byte) 12, (byte) 11);
        startFromStageMenu();
        assertEquals(11, Stage.currentStage);
        tap(SELECT, GameDirector.levelScript.size());
        waitFor(() -> MainScreen.state == -1, "the main menu");
        assertEquals(11, Stage.stageStatus[12]);
    }

    @Test
    public void g_paksAndScriptsAreReadWhole() {
        ResourceLoader.openPak("/12.pak");
        assertEquals(4, ResourceLoader.totalCount);
        ResourceLoader.loadNext();
        int first = ResourceLoader.position;
        // After the first entry is read, the position must already be past the first four bytes.
        assertTrue(first > 4);
        for (int i = 1; i < ResourceLoader.totalCount; ++i) {
            ResourceLoader.loadNext();
        }
        assertEquals(4, ResourceLoader.loadedCount);
        // A missing pak leaves totalCount at 0 instead of throwing.
        ResourceLoader.openPak("/missing.pak");
        assertEquals(0, ResourceLoader.totalCount);

        Vector script = new Vector();
        script.addElement("left over");
        // Loading replaces what the vector held: "left over" is gone and the five script lines
        // remain.
        ResourceLoader.loadScript(script, "/12.s");
        assertEquals(5, script.size());
        assertEquals("侦察机群,100", script.elementAt(0));
        assertEquals("首领战机,500", script.elementAt(4));
    }
}
