/*
 * Launches a MIDlet through MicroEmulator's headless entry point and polls until the bridge
 * reports a MIDlet of that class as current. It also gives tests the displayed screen,
 * private-field access by reflection, and polling waits. Both start and waitFor rest on within,
 * which checks a condition every 20 ms until a deadline passes.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet as MicroEmulator's headless mode does, with an in-memory record store. */
final class Emulator {

    /**
     * holds may throw, so conditions can read private fields by reflection.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static MIDlet start(String midletClass) throws Exception {
        Headless.main(new String[] { "--usesystemclassloader", "--quiet", midletClass });
        // The class-name check stops an already current MIDlet of another class from ending the
        // wait.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midletClass));
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Reads a private field, for state that the game keeps only there. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void setField(Object owner, String name, int value) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(owner, value);
    }

    static void waitFor(Condition condition) throws Exception {
        // Twenty seconds is allowed before a test fails.
        if (!within(condition, 20000))
            throw new AssertionError("timed out");
    }

    static boolean within(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the clock, so a condition that already holds returns
        // true even with a deadline of 0. Once the deadline has passed, the method returns false
        // without a final check.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
        return true;
    }
}
