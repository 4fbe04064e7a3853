/*
 * Plays two of the city's mini-games end to end on one midlet. The class setup goes through Play
 * and the welcome intro to the city (state 23). It then swaps in a sound player that only records
 * each sound index, so tests can check which events sounded. Tests run in name order and share the
 * midlet, its game and the recorded list; each ends with backToCity so the next starts in the
 * city, and t2 clears the list first. Private game fields are read through Emulator.field to
 * follow each game's progress.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ixvovio.sound.SoundPlayer;

/** Piper & Crank's oil and Fender's dance, and the sounds their events play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RobotsMiniGamesTest {

    static GameMIDletRBT midlet;
    /**
     * Sound indexes in the order they were played. Vector's methods are synchronized, which
     * matters when sounds are added from a thread other than the test's.
     */
    static final Vector<Integer> played = new Vector<Integer>();

    @BeforeClass
    public static void start() throws Exception {
        midlet = Robots.startToMenu();
        Robots.choose(0);
        Robots.waitState(34);
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
        // Installed after the intro, so sounds from before the city are not recorded. The override
        // plays nothing, keeps idx and ignores num.
        midlet.sound = new SoundPlayer(midlet, null) {
            public void play(int idx, int num) {
                played.add(idx);
            }
        };
    }

    /**
     * Reads a private field of the current game by name; the cast fails if that field is not an
     * int.
     */
    static int field(String name) throws Exception {
        return (Integer) Emulator.field(midlet.game, name);
    }

    /** Pause menu, Back to City, the score summary, a name if the total made the list: the city again. */
    static void backToCity() throws Exception {
        Robots.softKey(false);
        Robots.waitState(26);
        Robots.choose(1);
        Robots.waitState(103);
        Robots.press(Canvas.FIRE);
        // The summary leads to the name form (state 20) only when the total made the high-score
        // list; otherwise it goes straight back to the city (state 23).
        Emulator.waitFor(() -> midlet.state == 20 || midlet.state == 23);
        if (midlet.state == 20) {
            Emulator.waitFor(() -> Robots.current() instanceof Form);
            Form form = (Form) Robots.current();
            ((javax.microedition.lcdui.TextField) form.get(1)).setString("TEST");
            // OK is sent straight to commandAction, as the device's command button would send it;
            // state 303 then shows the list.
            midlet.commandAction(midlet.okCommand, form);
            Robots.waitState(303);
            Robots.press(Canvas.FIRE);
            Robots.waitState(23);
        }
    }

    @Test
    public void t1_piperAndCranksOilAimsWithLeftRightAndPoursWithOk() throws Exception {
        Robots.startMiniGame(2, 2);
        assertTrue(played.contains(7)); // the sound of starting Piper & Crank's level
        GameScene game = midlet.game;
        // Piper & Crank's game runs as phase 2 and starts with 3 lives.
        assertEquals(2, game.phase);
        assertEquals(3, game.lives);
        int seconds = game.secondsLeft;
        int target = game.targetWheel;
        // Presses whichever direction moves away from the current target, LEFT from wheel 3 and
        // RIGHT otherwise, so targetWheel has to change.
        Robots.press(target == 3 ? Canvas.LEFT : Canvas.RIGHT);
        Emulator.waitFor(() -> game.targetWheel != target);
        // A drop in secondsLeft shows that the level's timer is running.
        Emulator.waitFor(() -> game.secondsLeft < seconds);
        Robots.press(Canvas.FIRE);
        Emulator.waitFor(() -> field("wheelState") == 6);
        assertTrue(played.contains(6)); // Crank pours
        // A pour may miss, costing a life (state 27 with 2 lives left), or win, starting level 2
        // (state 102). Both outcomes are accepted because the aim is never matched to the target.
        Emulator.waitFor(() -> midlet.state == 27 || midlet.state == 102);
        if (midlet.state == 27)
            assertEquals(2, game.lives);
        else
            assertEquals(2, game.level);
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
        backToCity();
    }

    @Test
    public void t2_fendersDanceRepeatsTheMovesWithTheDpad() throws Exception {
        played.clear();
        Robots.startMiniGame(1, 3);
        GameScene game = midlet.game;
        assertEquals(3, game.phase);
        // keySequence and sequenceLength are read only once danceState is 2.
        Emulator.waitFor(() -> field("danceState") == 2);
        int[] moves = (int[]) Emulator.field(game, "keySequence");
        int length = field("sequenceLength");
        int[] keys = { Canvas.UP, Canvas.LEFT, Canvas.DOWN, Canvas.RIGHT };
        // A move indexes both arrays: move 0 is UP with sound 8, 1 is LEFT with 10, 2 is DOWN with
        // 9, and 3 is RIGHT with 11.
        int[] sounds = { 8, 10, 9, 11 };
        for (int step = 0; step < length; step++) {
            assertTrue(played.contains(sounds[moves[step]])); // each move was shown with its sound
            int done = step;
            // Each key is pressed only once stepMax equals the step. The next wait then requires
            // stepIndex to move past it before the following move.
            Emulator.waitFor(() -> field("stepMax") == done); // Fender has danced the moves so far
            Robots.press(keys[moves[step]]);
            Emulator.waitFor(() -> field("stepIndex") > done);
        }
        Robots.waitState(102);
        assertEquals(2, game.level);
        // Each correct move scores 10, so a sequence of 4 moves gives 40.
        assertEquals(10 * length, game.score);
        assertTrue(Robots.text().contains("Level 2 "));
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
        backToCity();
        // After returning to the city, the dance's result is kept in modeThreeScore.
        assertNotEquals(0, game.modeThreeScore);
    }
}
