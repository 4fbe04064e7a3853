/*
 * Plays one game across four tests that run in name order, because each test starts on the screen
 * the previous one left. t1 forces half time, t2 plays two defensive downs, t3 forces game over
 * and enters initials, and t4 opens the rematch prompt again. All tests share the one MIDlet
 * started in the class setup and the game's static fields.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A whole game: the last play of the first half, the second half on defense, game over and the rematch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridironGameTest {

    @BeforeClass
    public static void start() throws Exception {
        Gridiron.startToMenu();
        Gridiron.newGame();
    }

    static void assertContains(String part, String text) {
        assertTrue(text, text.contains(part));
    }

    @Test
    public void t1_halfTimeShowsScoringAndStatsThenSidesSwitch() throws Exception {
        Gridiron.toPlaySelect(); // the first down builds the field and resets the game
        // With 9 plays already counted, the down about to be played ends the half, as the
        // half-time screen checked below shows.
        GameMIDlet.playCount = 9;
        Gridiron.snap();
        // Key 5 throws the ball away, which gives the 0-yard incomplete pass seen in the stats.
        Gridiron.key('5');
        Gridiron.finishDown();
        Gridiron.waitScreen(37);
        String scoring = Gridiron.screenText();
        assertContains("IT'S HALF TIME!", scoring);
        // The expected text is built from the live scores, so it holds whatever the earlier downs
        // scored.
        assertContains("You - " + GameMIDlet.userScore + " pts.\nOpponent - " + GameMIDlet.cpuScore + " pts.\n**Game pts**", scoring);
        assertContains("Sacks: 0-0 pts.\nIntrcptns:", scoring);
        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(7);
        assertEquals("Half Time stats", Gridiron.current().getTitle());
        assertContains("Pass: 0 of 1 for 0y", Gridiron.screenText());
        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(12);
        assertFalse(GameMIDlet.userOnOffense);
        // Half time moves the user's pass attempts into the saved set and starts a fresh count.
        assertEquals(1, GameMIDlet.savedPassAttempts);
        assertEquals(0, GameMIDlet.passAttempts);
        // Defense begins at the 80 with a first down and 10 to go.
        Gridiron.assertStatus("Defense", 80, 0, 10);
        assertContains("10 plays until game over", Gridiron.screenText());
    }

    @Test
    public void t2_defenseCallsSuperblitzAndDoubleCover() throws Exception {
        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(32);
        // State 23 is the defense's play select, where offense uses state 9.
        Emulator.waitFor(() -> Sprite.state == 23 && GameMIDlet.helpShown);
        Gridiron.key('1');
        assertTrue(GameMIDlet.superBlitzUsed);
        // On defense, key 1 calls SUPERBLITZ and records it as play 2.
        assertEquals(2, GameMIDlet.selectedPlay);
        GameMIDlet.gameCanvas.keyPressed(-6);
        Emulator.waitFor(() -> Sprite.state == 12);
        Gridiron.finishDown();

        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(32);
        Emulator.waitFor(() -> Sprite.state == 23 && GameMIDlet.helpShown);
        Gridiron.key('1'); // SUPERBLITZ only once a game
        // The second time, key 1 leaves the selection at 0.
        assertEquals(0, GameMIDlet.selectedPlay);
        GameMIDlet.gameCanvas.keyPressed(-6);
        // Without the blitz, the snap leads to state 11, where a number key names the receiver to
        // double cover. Key 2 gives index 1.
        Emulator.waitFor(() -> Sprite.state == 11);
        Gridiron.key('2');
        assertEquals(1, GameMIDlet.coveredReceiver);
        Gridiron.finishDown();
    }

    @Test
    public void t3_gameOverRecordsInitialsThenOffersARematch() throws Exception {
        // Forces the last play again, and in the second half this ends the game.
        GameMIDlet.playCount = 9;
        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(32);
        Emulator.waitFor(() -> Sprite.state == 23 && GameMIDlet.helpShown);
        GameMIDlet.gameCanvas.keyPressed(-6);
        Gridiron.finishDown();
        Gridiron.waitScreen(37);
        assertContains("GAME OVER!", Gridiron.screenText());
        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(8);
        assertEquals("Game stats", Gridiron.current().getTitle());
        Gridiron.command(GameMIDlet.okCommand);
        // Screen 50 is the initials entry. The expected score is read from the slot the game chose
        // for it.
        Gridiron.waitScreen(50);
        int score = Gridiron.midlet.scores[Gridiron.midlet.selectedSlot];
        GameMIDlet.initialsField.setString("ABC");
        Gridiron.command(GameMIDlet.doneCommand);
        Gridiron.waitScreen(51);
        // Each high-score row is the initials, six spaces and then the score.
        assertContains("ABC      " + score, Gridiron.screenText());
        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(23);
        assertEquals("Rematch?", Gridiron.current().getTitle());
        RecordStore store = RecordStore.openRecordStore("hiscore", false);
        // Record 1 holds the score as decimal text and record 2 holds the initials.
        assertEquals(String.valueOf(score), new String(store.getRecord(1)));
        assertEquals("ABC", new String(store.getRecord(2)));
        store.closeRecordStore();

        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(12);
        // The title changes after the screen state does, so the test waits for it separately.
        Emulator.waitFor(() -> "Offense".equals(Gridiron.current().getTitle()));
        assertTrue(GameMIDlet.userOnOffense);
        Gridiron.assertStatus("Offense", 80, 0, 10);
        assertContains("10 plays until Half Time", Gridiron.screenText());
    }

    @Test
    public void t4_noAtTheRematchReturnsToTheMenu() throws Exception {
        // The prompt is reopened directly rather than by playing a second full game.
        Gridiron.midlet.showRematch();
        Gridiron.waitScreen(23);
        Gridiron.command(GameMIDlet.noCommand);
        Gridiron.waitScreen(25);
        Emulator.waitFor(() -> Gridiron.current() instanceof List);
        assertEquals("Gridiron Challenge", ((List) Gridiron.current()).getTitle());
    }
}
