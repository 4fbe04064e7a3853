package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/** Drives Gridiron Challenge as a player does: menu entries, soft keys and keys. */
final class Gridiron {

    /**
     * Shared by every test in the JVM, so only one started MIDlet is expected.
     */
    static GameMIDlet midlet;

    /** The screen that was showing when the last command was given. */
    static Displayable left;

    static GameMIDlet startToMenu() throws Exception {
        midlet = (GameMIDlet) Emulator.start("com.ixvovio.game.GameMIDlet");
        waitScreen(25);
        return midlet;
    }

    static Displayable current() {
        return Emulator.current(midlet);
    }

    /**
     * Needs the screen number and a newly shown displayable. Only screen 32 may be the game
     * canvas; for every other screen the canvas still showing does not count.
     */
    static void waitScreen(int screen) throws Exception {
        Emulator.waitFor(() -> GameMIDlet.screenState == screen && current() != null && current() != left
                && (screen == 32 || !(current() instanceof GameMIDlet.GameCanvas)));
    }

    /**
     * Remembers the screen before dispatching, for the next waitScreen.
     */
    static void command(Command command) {
        left = current();
        midlet.commandAction(command, left);
    }

    /** Picks an entry of the list on the screen and presses OK. */
    static void choose(String entry) {
        // The screen must be a List, otherwise the cast throws.
        List list = (List) current();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                command(GameMIDlet.okCommand);
                return;
            }
        throw new AssertionError(entry + " not in " + list.getTitle());
    }

    /**
     * Joins only the StringItem texts, in form order; other items are skipped.
     */
    static String text(Form form) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem)
                sb.append(((StringItem) form.get(i)).getText());
        return sb.toString();
    }

    static String screenText() {
        return text((Form) current());
    }

    /** Main menu, Play, the quick guide: the status screen of the first down. */
    static void newGame() throws Exception {
        choose("Play");
        waitScreen(4);
        command(GameMIDlet.okCommand);
        waitScreen(12);
    }

    static void key(int code) {
        GameMIDlet.gameCanvas.keyPressed(code);
        GameMIDlet.gameCanvas.keyReleased(code);
    }

    /** From the status screen: OK, then waits for the offense's play select (state 9). */
    static void toPlaySelect() throws Exception {
        command(GameMIDlet.okCommand);
        waitScreen(32);
        // Also waits for the help to have been shown, so key presses reach the play select.
        Emulator.waitFor(() -> Sprite.state == 9 && GameMIDlet.helpShown);
    }

    /** On the play select screen: OK (left soft key), then waits for the live play (state 12). */
    static void snap() throws Exception {
        GameMIDlet.gameCanvas.keyPressed(-6);
        Emulator.waitFor(() -> Sprite.state == 12);
    }

    /** Waits for the down to end on the next status screen; returns the result the panel showed. */
    static int finishDown() throws Exception {
        // Uses an array so the lambda can write to it. Keeps the last play type seen while the
        // animation runs, or -1 if no animation tick was seen.
        int[] type = { -1 };
        Emulator.waitFor(() -> {
            if (GameMIDlet.animTicks != 0)
                type[0] = GameMIDlet.currentPlayType;
            return (GameMIDlet.screenState == 12 || GameMIDlet.screenState == 37) && current() instanceof Form;
        });
        return type[0];
    }

    static void assertStatus(String side, int yardLine, int down, int toGo) {
        assertEquals(yardLine, GameMIDlet.yardLine);
        assertEquals(down, GameMIDlet.downNumber);
        assertEquals(toGo, GameMIDlet.yardsToFirst);
        String text = screenText();
        assertEquals(side, current().getTitle());
        int distance = yardLine > 50 ? 100 - yardLine : yardLine;
        if (!text.contains("Ball on your " + distance) && !text.contains("Ball on opponent's " + distance)
                && !text.contains("Ball on the 50"))
            throw new AssertionError(text);
        // downNames is indexed by down, with 0 meaning first down.
        if (!text.contains(GameMIDlet.downNames[down]))
            throw new AssertionError(text);
    }
}
