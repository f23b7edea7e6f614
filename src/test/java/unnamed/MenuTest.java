/*
 * Drives main menu entries 2 to 7 of one launched app by simulated key taps and checks
 * MainScreen.state after each, where -1 is the main menu. The tests run in name order and share
 * that app, so each must end back on the main menu before the next openEntry. z_ runs last because
 * it ends the MIDlet. b_ also checks that reward levels are raised per hundred points and saved as
 * five ints in the "rewardlv" store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import com.dobetter.client.PhonixMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu entries 2 to 7; the last one quits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void launch() {
        start();
        toMainMenu();
    }

    @Test
    public void a_rewardsShowAndTheRightSoftKeyReturns() {
        openEntry(2);
        assertEquals(3, MainScreen.state);
        // SELECT is expected to leave the rewards screen open; only the right soft key returns
        // from it.
        tap(SELECT);
        assertEquals(3, MainScreen.state);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void b_pointsRaiseTheLowestLevelsAndAreSavedInOrder() throws IOException {
        int[] levels = {1, 0, 2, 0, 0};
        // Writes into the existing static array rather than replacing it, so the app sees these
        // starting levels.
        System.arraycopy(levels, 0, RewardManager.rewardLevels, 0, levels.length);
        RewardManager.addReward(250);
        // 250 points give two raises, each to the first of the lowest levels: index 1 goes 0 to 1,
        // then index 3 goes 0 to 1. Index 4 stays 0, and the remaining 50 raise nothing.
        assertArrayEquals("two full hundreds, the lowest first", new int[]{1, 1, 2, 1, 0}, RewardManager.rewardLevels);
        // Record 1 must hold the five levels as DataOutput ints in array order; available() being
        // 0 proves nothing trails them.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(SaveStore.load("rewardlv", 1)));
        for (int level : RewardManager.rewardLevels) {
            assertEquals(level, saved.readInt());
        }
        assertEquals(0, saved.available());
    }

    @Test
    public void c_soundSettingsToggleTheMusicAndEitherSoftKeyReturns() {
        openEntry(3);
        assertEquals(4, MainScreen.state);
        tap(SELECT);
        assertTrue(MainScreen.soundOff);
        // Cleared so the next assertion proves that key 53 starts the music, not that a value was
        // left over.
        GameDirector.currentMusic = null;
        // 53 is the '5' digit key; here it is expected to turn the sound back on and start
        // "/music/2.mid".
        tap(53);
        assertFalse(MainScreen.soundOff);
        assertEquals("/music/2.mid", GameDirector.currentMusic);
        tap(SOFT_LEFT);
        assertEquals(-1, MainScreen.state);
        // Reopened so that the other soft key is checked as a way back too.
        openEntry(3);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void d_helpOpensATopicAndScrollsWithinItsText() {
        openEntry(4);
        assertEquals(5, MainScreen.state);
        assertEquals(0, GameMenu.page);
        // From topic 0, LEFT wraps to 5, the last of six topics. The two RIGHT steps then go 5, 0,
        // 1.
        tap(LEFT);
        assertEquals("the topics wrap", 5, GameMenu.selection);
        tap(RIGHT, 2);
        assertEquals(1, GameMenu.selection);
        tap(SELECT);
        assertEquals(1, GameMenu.page);
        TextBox text = canvas.mainScreen.gameMenu.textBox;
        // Topic 1 is expected to show exactly the lines read from "/text/help2.txt".
        assertArrayEquals(canvas.mainScreen.readTextLines("/text/help2.txt"), text.lines);
        // Scrolling can only be tested when the text is longer than the box.
        assertTrue(text.lines.length > text.visibleLines);
        tap(UP);
        assertEquals(0, text.scroll);
        tap(DOWN);
        assertEquals(1, text.scroll);
        // This presses DOWN more times than there are lines, so scroll stops at lines minus
        // visible. For example, 12 lines with 8 visible stop at 4.
        tap(DOWN, text.lines.length);
        assertEquals("stops at the last page", text.lines.length - text.visibleLines, text.scroll);
        // The first right soft key closes the topic back to the list, and the second leaves help.
        tap(SOFT_RIGHT);
        assertEquals(0, GameMenu.page);
        assertEquals(5, MainScreen.state);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void e_aboutReturnsOnSelect() {
        openEntry(5);
        assertEquals(6, MainScreen.state);
        tap(SELECT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void f_moreGamesNoReturns() {
        openEntry(6);
        assertEquals(13, MainScreen.state);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
    }

    @Test
    public void z_exitCancelsThenOnItsSecondPageQuits() {
        openEntry(7);
        assertEquals(8, MainScreen.state);
        tap(SOFT_RIGHT);
        assertEquals(-1, MainScreen.state);
        openEntry(7);
        tap(SELECT);
        assertEquals(8, MainScreen.state);
        // tap is not used here because it waits for the loop to take the key. Instead the test
        // waits for the canvas to become null, which marks the MIDlet ending.
        canvas.keyPressed(SOFT_RIGHT);
        canvas.keyReleased(SOFT_RIGHT);
        waitFor(() -> PhonixMidlet.canvas == null, "the MIDlet to end");
    }
}
