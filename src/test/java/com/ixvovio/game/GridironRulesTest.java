/*
 * Checks the game's rules on one started game. The class setup plays a single throw-away down, so
 * the field exists before any test runs. The tests then either set static fields and call the
 * game's methods directly, or play throw-aways so that only the down and the distance decide the
 * result. They cover downs and distance, touchdown points, score sums and the stat swap,
 * high-score insertion, sound persistence, and the play tables.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the downs rest on, run through the game's own code on a started game. */
public class GridironRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Gridiron.startToMenu();
        Gridiron.newGame();
        Gridiron.toPlaySelect(); // builds the field
        Gridiron.snap();
        Gridiron.key('5');
        Gridiron.finishDown();
    }

    /** A throw-away gains nothing, so only the down and the distance decide what follows. */
    static void throwAway(int yardLine, int down, int toGoal) throws Exception {
        Gridiron.toPlaySelect();
        // Keeps the down in the first half while the test chooses its own position.
        GameMIDlet.playCount = 0;
        GameMIDlet.yardLine = yardLine;
        GameMIDlet.downNumber = down;
        GameMIDlet.yardsToGoal = toGoal;
        Gridiron.snap();
        Gridiron.key('5');
        Gridiron.finishDown();
    }

    @Test
    public void downsCountUpUntilAFirstDownOrTheFourthIsLost() throws Exception {
        // From 60 with goal 50 and no gain, the result is the second down with 60 - 50 = 10 to go.
        throwAway(60, 0, 50);
        Gridiron.assertStatus("Offense", 60, 1, 10);
        throwAway(60, 2, 60); // no yards left to gain: first down
        Gridiron.assertStatus("Offense", 60, 0, 10);
        assertEquals(50, GameMIDlet.yardsToGoal);
        throwAway(60, 3, 55); // fourth down missed: the ball returns to the 20
        Gridiron.assertStatus("Offense", 80, 0, 10);
        // The new goal is 10 yards ahead of the 80, at 70.
        assertEquals(70, GameMIDlet.yardsToGoal);
    }

    @Test
    public void touchdownPointsGrowWithItsLength() {
        // Each pair is a starting yard line and the points expected. Up to 15 scores 20, 16 to 25
        // scores 30, 26 to 40 scores 40, and 41 scores 50.
        int[][] cases = { { 15, 20 }, { 16, 30 }, { 25, 30 }, { 26, 40 }, { 40, 40 }, { 41, 50 } };
        for (int[] c : cases) {
            GameMIDlet.touchdowns = 0;
            GameMIDlet.yardLine = c[0];
            // A gain equal to the yard line takes the ball exactly to the goal line, and
            // tallyYards then adds the touchdown.
            GameMIDlet.playYards = c[0];
            GameMIDlet.gameCanvas.tallyYards();
            assertEquals("from " + c[0], c[1], GameMIDlet.touchdowns);
        }
    }

    @Test
    public void scoreSumsTheSideOwnPointsAndSwapKeepsTheOther() {
        // Reset, swap and reset again clears both the current stats and the saved stats.
        GameMIDlet.resetStats();
        GameMIDlet.swapStats();
        GameMIDlet.resetStats();
        GameMIDlet.firstDowns = 10;
        GameMIDlet.touchdowns = 40;
        GameMIDlet.sackPts = 5;
        GameMIDlet.rushYards = 60;
        GameMIDlet.passYards = 90;
        GameMIDlet.pendingDrivePts = 45;
        Gridiron.midlet.updateCurrentScore(); // bonuses: 5 rushing, 5 passing, 45 drive
        // The total is 10 + 40 + 5 + 5 + 5 + 45 = 110.
        assertEquals(10 + 40 + 5 + 5 + 5 + 45, GameMIDlet.userScore);
        // sumPoints(false) totals the saved set, which is still empty before the swap.
        assertEquals(0, GameMIDlet.gameCanvas.sumPoints(false));
        GameMIDlet.swapStats();
        assertEquals(0, GameMIDlet.firstDowns);
        assertEquals(10, GameMIDlet.savedFirstDowns);
        // The swap moves the user's stats into the saved set, and cpuScore then shows their 110.
        assertEquals(110, GameMIDlet.cpuScore);
        assertEquals(110, GameMIDlet.gameCanvas.sumPoints(false));
        // A second swap restores the user's own set.
        GameMIDlet.swapStats();
        assertEquals(10, GameMIDlet.firstDowns);
    }

    @Test
    public void highScoreInsertKeepsTheListInOrder() {
        GameMIDlet midlet = Gridiron.midlet;
        // Inserting 60 into this descending list goes to slot 2. The lower entries move down and
        // 10 drops off. The name in slot 2 stays as C until initials are entered.
        midlet.scores = new int[] { 90, 70, 50, 30, 10 };
        midlet.scoreNames = new String[] { "A", "B", "C", "D", "E" };
        assertTrue(midlet.insertHighScore(60));
        assertEquals(2, midlet.selectedSlot);
        assertArrayEquals(new int[] { 90, 70, 60, 50, 30 }, midlet.scores);
        assertArrayEquals(new String[] { "A", "B", "C", "C", "D" }, midlet.scoreNames);
        // A score equal to the top entry goes above it, into slot 0.
        assertTrue(midlet.insertHighScore(90));
        assertEquals(0, midlet.selectedSlot);
        // 29 is below the lowest entry of 30, so nothing is inserted and the list is unchanged.
        assertFalse(midlet.insertHighScore(29));
        assertArrayEquals(new int[] { 90, 90, 70, 60, 50 }, midlet.scores);
    }

    @Test
    public void soundIsOnUntilARecordSaysOff() throws Exception {
        // With the store deleted there is no record, so loading falls back to sound on.
        javax.microedition.rms.RecordStore.deleteRecordStore("soundState");
        GameMIDlet.soundOn = false;
        Gridiron.midlet.loadSoundState();
        assertTrue(GameMIDlet.soundOn);
        GameMIDlet.soundOn = false;
        GameMIDlet.saveSoundState();
        GameMIDlet.soundOn = true;
        Gridiron.midlet.loadSoundState();
        assertFalse(GameMIDlet.soundOn);
    }

    @Test
    public void everyPlayThatCanBePickedHasANameAndARoute() {
        // There are 11 formations, each with playCounts variants. Names are stored 3 per
        // formation. playData holds 63 characters per formation, 21 per variant and 7 per
        // receiver, and for each receiver the character at offset 3 must be below the one at
        // offset 1.
        for (int formation = 0; formation < 11; formation++)
            for (int variant = 0; variant < GameMIDlet.playCounts[formation]; variant++) {
                assertNotEquals("", GameMIDlet.formationNames[3 * formation + variant]);
                for (int receiver = 0; receiver < 3; receiver++) {
                    int index = formation * 63 + 21 * variant + 7 * receiver;
                    assertTrue(GameMIDlet.playData.charAt(index + 3) < GameMIDlet.playData.charAt(index + 1));
                }
            }
    }
}
