/*
 * Follows a fresh launch by keys: the logo is state -4, the sound choice -3, the intro -2, and the
 * main menu -1. It then checks how raw key presses reach GameDirector.keyCode and how taps differ
 * from held keys. The tests run in name order on one app, and a_ must end on the main menu for the
 * later ones.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From launch to the main menu, and how keys reach the screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void launch() {
        start();
    }

    @Test
    public void a_newUserGoesFromTheLogoToTheMainMenuByKeys() throws IOException {
        assertEquals(-4, MainScreen.state);
        tap(SELECT);
        // A SELECT before tickCount passes 40 is ignored, so the logo scene has not started.
        assertFalse("keys wait until the logo screen settles", canvas.mainScreen.showScene);
        waitFor(() -> canvas.mainScreen.tickCount > 40, "the logo screen to settle");
        tap(SELECT);
        assertTrue(canvas.mainScreen.showScene);
        waitFor(() -> MainScreen.state == -3, "the sound choice after the logo scene");
        // The scene index has run to the table's length once the logo scene ends.
        assertEquals(canvas.mainScreen.sceneTable.length, canvas.mainScreen.sceneIndex);

        // Down and up again: sound on is chosen only if both moved the highlight.
        tap(DOWN);
        tap(UP);
        tap(SELECT);
        assertEquals(-2, MainScreen.state);
        assertFalse(MainScreen.soundOff);
        assertEquals("/music/2.mid", GameDirector.currentMusic);

        // The reward levels are saved before the title is left, so the title is the one to read
        // them back.
        tap(48);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream saved = new DataOutputStream(bytes);
        for (int level : new int[]{3, 2, 2, 2, 1}) {
            saved.writeInt(level);
        }
        SaveStore.save("rewardlv", 1, bytes.toByteArray());
        tap(SELECT);
        assertEquals(-1, MainScreen.state);
        assertArrayEquals("the title reads the reward levels back", new int[]{3, 2, 2, 2, 1}, RewardManager.rewardLevels);

        tap(RIGHT, 2);
        tap(SELECT);
        assertEquals("entry 2 opens the rewards", 3, MainScreen.state);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void b_keysReachTheScreensAsTheirCodesWhileHeld() {
        openEntry(2);
        assertEquals(3, MainScreen.state);
        // Each pair is a raw key code and the code expected in GameDirector.keyCode. Game keys map
        // to 1 to 6, and the digit keys 48, 53 and 57 pass through unchanged.
        int[][] keys = {{UP, 1}, {DOWN, 2}, {LEFT, 3}, {RIGHT, 4}, {SELECT, 5}, {SOFT_LEFT, 6}, {48, 48}, {53, 53}, {57, 57}};
        for (int[] key : keys) {
            canvas.keyPressed(key[0]);
            // Gives the loop time to tick and hand the key over while it is held.
            pause(250);
            assertEquals(key[1], GameDirector.keyCode);
            canvas.keyReleased(key[0]);
            assertEquals("a key handed over stops when let go", 0, GameDirector.keyCode);
        }
        // 42 is the '*' key, which has no mapping here.
        canvas.keyPressed(42);
        assertEquals("a key with no meaning is dropped", 0, GameDirector.keyCode);
        canvas.keyReleased(42);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void c_aTapIsHandledOnceAndAHeldKeyEachTick() {
        int before = field(MainScreen.class, "menuIndex");
        tap(RIGHT);
        assertEquals((before + 1) % 8, field(MainScreen.class, "menuIndex"));
        // Holding for 550 ms is expected to move the index one step per tick, at least three
        // steps. The +8 keeps the modulo non-negative after a wrap.
        canvas.keyPressed(RIGHT);
        pause(550);
        canvas.keyReleased(RIGHT);
        int moved = (field(MainScreen.class, "menuIndex") - before - 1 + 8) % 8;
        assertTrue("moved " + moved, moved >= 3);
    }
}
