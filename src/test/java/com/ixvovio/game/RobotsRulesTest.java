/*
 * Checks the rules that saving and scoring rest on: RecordStorage reads and writes, ordering in
 * the five-entry high-score list, and the saving and reloading of options, cards and scores.
 * Private GameMIDletRBT methods are invoked by reflection through call, and private arrays are
 * read with Emulator.field, on one midlet started at the menu. The class fixes no test order, so
 * each test sets up what it checks. The reload test leaves optionValues[0] saved as 1, the value
 * the options test asserts when the screen opens.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvovio.util.RecordStorage;

/** The rules Robots' jobs rest on: its record store, the high-score list, the cards and the options. */
public class RobotsRulesTest {

    static GameMIDletRBT midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Robots.startToMenu();
    }

    /**
     * Takes the first declared method with a matching name and argument count; parameter types are
     * not compared. Primitive arguments arrive autoboxed and are unboxed by invoke.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameMIDletRBT.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(midlet, args);
            }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void recordStorageReadsNothingMissingAndWritesAfterADelete() throws Exception {
        // read returns null both when there is no store and when the store lacks the record; write
        // returns true when it succeeds.
        assertNull(RecordStorage.read("rules", 1)); // no store
        assertTrue(RecordStorage.write("rules", 1, new byte[] { 0, 0, 0, 7 }));
        assertNull(RecordStorage.read("rules", 2)); // no record
        assertEquals(7, RecordStorage.read("rules", 1).readInt());
        RecordStorage.delete("rules");
        assertNull(RecordStorage.read("rules", 1));
        // After delete the store starts again: record 3 can be written before record 1, and adding
        // record 1 later leaves record 3 intact.
        assertTrue(RecordStorage.write("rules", 3, new byte[] { 0, 0, 0, 9 }));
        assertEquals(9, RecordStorage.read("rules", 3).readInt());
        assertNull(RecordStorage.read("rules", 1));
        assertTrue(RecordStorage.write("rules", 1, new byte[] { 0, 0, 0, 5 }));
        assertEquals(5, RecordStorage.read("rules", 1).readInt());
        assertEquals(9, RecordStorage.read("rules", 3).readInt());
    }

    @Test
    public void highScoresInsertInOrderAndAreSaved() throws Exception {
        // Every score starts at 0, so the first inserts fill from the top and zeros stay at the
        // bottom; with two zeros left, isHighScore(1) is true.
        java.util.Arrays.fill((int[]) Emulator.field(midlet, "highScores"), 0);
        call("addHighScore", "B", 200);
        call("addHighScore", "A", 300);
        call("addHighScore", "C", 100);
        assertTrue(midlet.isHighScore(1));
        call("addHighScore", "D", 200);
        call("addHighScore", "E", 50);
        // After D the list is 300, 200, 200, 100, 0, and E's 50 replaces the last 0. A total of 50
        // then fails because it does not beat the lowest entry of 50.
        assertTrue(!midlet.isHighScore(50));
        call("addHighScore", "F", 250);
        assertArrayEquals(new int[] { 300, 250, 200, 200, 100 }, (int[]) Emulator.field(midlet, "highScores"));
        // F at 250 pushes E out. D follows B because an equal score goes after the entries already
        // there.
        assertArrayEquals(new String[] { "A", "F", "B", "D", "C" }, (String[]) Emulator.field(midlet, "highScoreNames"));
        // Record 3 of the config store holds the list, starting with the top name and then its
        // score.
        DataInputStream saved = RecordStorage.read("config", 3);
        assertEquals("A", saved.readUTF());
        assertEquals(300, saved.readInt());
    }

    @Test
    public void optionsCardsAndHighScoresSurviveAReload() throws Exception {
        // Each value is saved, then changed in memory, then loaded. The asserts see the saved
        // values only if loading overwrites what is in memory.
        midlet.optionValues[0] = 0;
        call("saveOptions");
        midlet.cardsUnlocked[2] = 1;
        midlet.saveCards();
        call("addHighScore", "KEEP", 999);
        midlet.optionValues[0] = 1;
        midlet.cardsUnlocked[2] = 0;
        ((int[]) Emulator.field(midlet, "highScores"))[0] = 0;
        call("loadOptions"); // what startApp reads on the next start
        midlet.loadCards();
        midlet.loadHighScores();
        assertEquals(0, midlet.optionValues[0]);
        assertEquals(1, midlet.cardsUnlocked[2]);
        assertEquals(999, ((int[]) Emulator.field(midlet, "highScores"))[0]);
        assertEquals("KEEP", ((String[]) Emulator.field(midlet, "highScoreNames"))[0]);
        // Turns sound back on and saves it, so the stored option ends as 1.
        midlet.optionValues[0] = 1;
        call("saveOptions");
    }

    @Test
    public void optionsBackRestoresWhatWasSetWhenTheScreenOpened() throws Exception {
        Robots.choose(3);
        Robots.waitState(5);
        assertEquals(1, midlet.optionValues[0]);
        Robots.press(Canvas.RIGHT);
        assertEquals(0, midlet.optionValues[0]);
        // A toggle on the options screen is saved at once to record 1.
        assertEquals(0, RecordStorage.read("config", 1).readInt());
        Robots.softKey(false); // Back
        Robots.waitState(3);
        assertEquals(1, midlet.optionValues[0]);
        // Back restores the value the option had when the screen opened, and saves that value
        // again.
        assertEquals(1, RecordStorage.read("config", 1).readInt());
    }
}
