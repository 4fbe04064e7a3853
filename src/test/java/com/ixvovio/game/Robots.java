package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/** Drives Robots as a player does: the D-pad, OK and the soft keys on its canvas. */
final class Robots {

    /**
     * All helpers share this midlet. startToMenu replaces it.
     */
    static GameMIDletRBT midlet;

    static GameMIDletRBT startToMenu() throws Exception {
        midlet = (GameMIDletRBT) Emulator.start("com.ixvovio.game.GameMIDletRBT");
        // State 3 is the main menu.
        waitState(3);
        return midlet;
    }

    static void waitState(int state) throws Exception {
        Emulator.waitFor(() -> midlet.state == state);
    }

    static Displayable current() {
        return Emulator.current(midlet);
    }

    /**
     * This press and release happen at once. Moves that need a held key call keyPressed and
     * keyReleased directly.
     */
    static void press(int action) {
        int code = midlet.gameScreen.getKeyCode(action);
        midlet.gameScreen.keyPressed(code);
        midlet.gameScreen.keyReleased(code);
    }

    /** The soft key under the OK-type command (left) or under the others: Back, Options, Quit (right). */
    static void softKey(boolean left) {
        // Only a press is sent, never a release.
        midlet.gameScreen.keyPressed(left ? -6 : -7);
    }

    /** Moves the list's highlight to an entry and presses OK. */
    static void choose(int entry) {
        // Ten UPs reach the top from anywhere in a list of up to 11 entries, as long as the
        // highlight stops at the top and does not wrap.
        for (int i = 0; i < 10; i++)
            press(Canvas.UP);
        for (int i = 0; i < entry; i++)
            press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    static String[] lines() throws Exception {
        return lines(midlet);
    }

    static String[] lines(GameMIDletRBT midlet) throws Exception {
        return (String[]) Emulator.field(midlet.gameScreen, "listItems");
    }

    static String text() throws Exception {
        StringBuffer sb = new StringBuffer();
        // Null lines become empty strings, so the text never contains "null".
        for (String line : lines())
            sb.append(line == null ? "" : line).append(' ');
        return sb.toString();
    }

    static String[] titles() throws Exception {
        return (String[]) Emulator.field(midlet.gameScreen, "dialogLines");
    }

    /** Steers the Robot Finder with the D-pad until it is over a marker of the city (0 Rodney, 1 Fender, 2 Piper & Crank). */
    static void steerTo(int marker, int hit) throws Exception {
        GameScene scene = midlet.game;
        // The loop gives up after 300 steps of about 60 ms each, roughly 18 s.
        for (int i = 0; i < 300 && scene.lastHitIndex != hit; i++) {
            // Shifting right by 8 drops the low 8 bits of the positions. For example, 0x1280 gives
            // 18.
            int x = (scene.finderX + scene.offsetX) >> 8, y = (scene.finderY + scene.offsetY) >> 8;
            int dx = scene.markerPositions[2 * marker] - x, dy = scene.markerPositions[2 * marker + 1] - y;
            // The city repeats every tileWidth across, so dx is folded into half a tile either
            // way. With tileWidth 200, a dx of 150 becomes -50.
            if (dx > scene.tileWidth / 2)
                dx -= scene.tileWidth;
            if (dx < -scene.tileWidth / 2)
                dx += scene.tileWidth;
            // Steering is horizontal until within 5 pixels, then vertical.
            int action = Math.abs(dx) > 5 ? (dx < 0 ? Canvas.LEFT : Canvas.RIGHT) : dy < 0 ? Canvas.UP : Canvas.DOWN;
            midlet.gameScreen.keyPressed(midlet.gameScreen.getKeyCode(action));
            Thread.sleep(60);
            midlet.gameScreen.keyReleased(0);
        }
        if (scene.lastHitIndex != hit)
            throw new AssertionError("the finder did not reach marker " + marker);
    }

    /** From the city: over a marker, OK: the mini-game's intro (101). */
    static void enterMarker(int marker, int hit) throws Exception {
        // The city moves under the finder, so an OK can miss the marker. Each try waits 1 s for
        // state 101, with five tries in all.
        for (int tries = 0; midlet.state != 101; tries++) { // the city drifts on under the finder
            if (tries == 5)
                throw new AssertionError("marker " + marker + " not started");
            steerTo(marker, hit);
            press(Canvas.FIRE);
            Emulator.within(() -> midlet.state == 101, 1000);
        }
    }

    /** From the city: over a marker, OK, its intro (101), its level text (102), OK: the mini-game plays. */
    static void startMiniGame(int marker, int hit) throws Exception {
        enterMarker(marker, hit);
        press(Canvas.FIRE);
        waitState(102);
        press(Canvas.FIRE);
        waitState(23);
    }
}
