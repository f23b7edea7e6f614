package unnamed;

import static org.junit.Assert.fail;

import com.dobetter.client.PhonixMidlet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator without a window, once a test JVM, and presses its keys. */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static GameView canvas;

    static void start() {
        Headless.main(new String[]{"--appclassloader", "system", "--device",
                "org/microemu/device/large/device.xml", "com.dobetter.client.PhonixMidlet"});
        waitFor(() -> PhonixMidlet.canvas != null, "the canvas");
        canvas = PhonixMidlet.canvas;
    }

    /** The way a new user gets there: logo, sound on, intro skipped with 0, title. */
    static void toMainMenu() {
        waitFor(() -> canvas.mainScreen.tickCount > 40, "the logo screen to settle");
        tap(SELECT);
        waitFor(() -> MainScreen.state == -3, "the sound choice");
        tap(SELECT);
        waitFor(() -> MainScreen.state == -2, "the intro");
        tap(48);
        tap(SELECT);
        waitFor(() -> MainScreen.state == -1, "the main menu");
    }

    /** Opens main menu entry n once the panel has slid in. */
    static void openEntry(int n) {
        pause(2000);
        tap(RIGHT, (n - field(MainScreen.class, "menuIndex") + 8) % 8);
        tap(SELECT);
    }

    /** From a running stage: pause menu, option 3 (back to the main menu), OK. */
    static void backToMainMenu() {
        tap(SOFT_RIGHT);
        pause(2000);
        tap(RIGHT, (3 - field(MainScreen.class, "optionIndex") + 4) % 4);
        tap(SELECT);
        tap(SELECT);
        waitFor(() -> MainScreen.state == -1, "the main menu");
    }

    /** Press and release between two ticks; returns once the loop has handed it over and drawn. */
    static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        waitFor(() -> GameDirector.keyCode == 0, "the key to be taken");
        pause(150);
    }

    static void tap(int keyCode, int times) {
        for (int i = 0; i < times; ++i) {
            tap(keyCode);
        }
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A private number field of MainScreen (or a static one of another class). */
    static int field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return ((Number) f.get(Modifier.isStatic(f.getModifiers()) ? null : canvas.mainScreen)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
