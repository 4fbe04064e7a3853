/*
 * Follows one play-through in name order on a single midlet. t1 opens Play and the welcome intro,
 * and t2 steers to the three city markers. t3 and t4 play Rodney's dishes, t5 and t6 pause it and
 * take a 150 total through the summary into the high-score list, and t7 quits from the city pause
 * menu. Each test starts where the previous one stopped, so none can run alone or in another
 * order. Fields such as lives, level and score are read or set on midlet.game directly, and
 * private ones through Emulator.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play: the welcome intro, the city, Rodney's dishes, the pause menus and the score summary. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RobotsPlayTest {

    /**
     * The one midlet every test drives, started at the menu by the class setup.
     */
    static GameMIDletRBT midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Robots.startToMenu();
    }

    static void assertContains(String part, String text) {
        assertTrue(text, text.contains(part));
    }

    @Test
    public void t1_firstPlayShowsTheWelcomeIntroThenTheCity() throws Exception {
        Robots.choose(0);
        // Play is row 0; the first time, it opens the welcome intro in state 34, whose picture is
        // image 8.
        Robots.waitState(34);
        assertSame(midlet.getImage(8, 0), midlet.introImages[0]);
        assertContains("Hi, I'm Rodney Copperbottom!", Robots.text());
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
        // FIRE leaves the intro for the city, which is state 23 with the game in phase 0, drawn on
        // gameScreen.
        assertEquals(0, midlet.game.phase);
        assertSame(midlet.gameScreen, Robots.current());
    }

    @Test
    public void t2_theFinderNamesTheMarkersItNears() throws Exception {
        String[] names = { "Rodney", "Fender", "Piper & Crank" };
        int[] hits = { 1, 3, 2 };
        // Visits the markers in the order 2, 1, 0 and checks that the finder's messageText names
        // each one; hits pairs each marker with the value steerTo is given.
        for (int marker = 2; marker >= 0; marker--) {
            Robots.steerTo(marker, hits[marker]);
            assertEquals(names[marker], Emulator.field(midlet.gameScreen, "messageText"));
        }
    }

    @Test
    public void t3_rodneysDishesRunWithTimerAndLives() throws Exception {
        // Entering marker 0 shows Rodney's intro with image 4. FIRE then leads to the level
        // screen, state 102, which gives the level number and time limit.
        Robots.enterMarker(0, 1);
        assertSame(midlet.getImage(4, 0), midlet.introImages[0]);
        assertContains("My Dad is a dishwasher", Robots.text());
        Robots.press(Canvas.FIRE);
        Robots.waitState(102);
        assertContains("Level 1 ", Robots.text());
        assertContains("You have 16 seconds", Robots.text());
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
        GameScene game = midlet.game;
        assertEquals(1, game.phase);
        int seconds = game.secondsLeft;
        int x = (Integer) Emulator.field(game, "cursorX");
        // The key goes to the screen through keyPressed and is released with keyReleased(0); a
        // smaller cursorX shows the cursor moved left.
        midlet.gameScreen.keyPressed(midlet.gameScreen.getKeyCode(Canvas.LEFT));
        Emulator.waitFor(() -> (Integer) Emulator.field(game, "cursorX") < x);
        midlet.gameScreen.keyReleased(0);
        Emulator.waitFor(() -> game.secondsLeft < seconds);

        for (int lives = 2; lives > 0; lives--) { // no plate caught: each one that falls costs a life
            // Each lost plate shows state 27, titled Crash!, with the attempts left. Starting from
            // 3 lives this gives screens for 2 and then 1, and the third loss goes to state 28.
            Robots.waitState(27);
            assertEquals(lives, game.lives);
            assertEquals("Crash!", Robots.titles()[0]);
            assertContains("Attempts left: " + lives, Robots.text());
            Robots.press(Canvas.FIRE);
            Robots.waitState(23);
        }
        Robots.waitState(28);
        // With no lives left, state 28 is titled with the score and asks with yesNoLabels whether
        // to try again.
        assertEquals(game.score + " Points", Robots.titles()[0]);
        assertArrayEquals(GameText.yesNoLabels, Robots.lines());
        Robots.choose(0); // Yes: try again
        Robots.waitState(102);
        // Yes restarts the game at level 1 with 3 lives.
        assertEquals(3, game.lives);
        assertEquals(1, game.level);
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
    }

    @Test
    public void t4_wonLevelUnlocksTheCollectorCardAndGoesOn() throws Exception {
        GameScene game = midlet.game;
        assertEquals(0, midlet.cardsUnlocked[0]);
        game.level = 5; // Rodney's card comes with level 5
        // Sets private game fields so the level ends as a win; the waits and asserts on state 102
        // and level 6 confirm the result.
        Emulator.setField(game, "emitCountdown", 100000);
        Emulator.setField(game, "tailIndex", (Integer) Emulator.field(game, "headIndex"));
        Emulator.setField(game, "timeRemaining", 1);
        Robots.waitState(102);
        // Winning level 5 sets cardsUnlocked[0] and raises level to 6. The card is announced on
        // the next level screen, with image 51.
        assertEquals(1, midlet.cardsUnlocked[0]);
        assertEquals(6, game.level);
        assertSame(midlet.getImage(51, 0), midlet.introImages[0]);
        assertContains("Copper Bolt and unlocked my Collector Card!", Robots.text());
        assertContains("Level 6 ", Robots.text());
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
    }

    @Test
    public void t5_optionsSoftKeyPausesTheMiniGame() throws Exception {
        Robots.softKey(false);
        // In a mini-game the soft key opens state 26 with cityMenuItems and pauses the game;
        // Resume unpauses it.
        Robots.waitState(26);
        assertArrayEquals(GameText.cityMenuItems, Robots.lines());
        assertTrue(midlet.game.isPaused());
        Robots.choose(0); // Resume
        Robots.waitState(23);
        Emulator.waitFor(() -> !midlet.game.isPaused());
        Robots.softKey(false);
        Robots.waitState(26);
        // The score is set just before Back to City, so the summary in state 103 shows a total of
        // exactly 150. t6 relies on that total making the high-score list.
        midlet.game.score = 150;
        Robots.choose(1); // Back to City
        Robots.waitState(103);
        assertEquals("Scores!", Robots.titles()[0]);
        assertContains("Rodney 150 ", Robots.text());
        assertContains("Total 150 ", Robots.text());
    }

    @Test
    public void t6_aHighTotalAsksForANameThenListsTheScores() throws Exception {
        // t6 begins on t5's summary; FIRE leads to the name form in state 20 because 150 made the
        // list.
        Robots.press(Canvas.FIRE);
        Robots.waitState(20);
        Emulator.waitFor(() -> Robots.current() instanceof Form);
        Form form = (Form) Robots.current();
        Form first = form;
        // OK with an empty name shows a message in state 1. Back then builds a new form, so the
        // wait requires a Form other than the first.
        midlet.commandAction(midlet.okCommand, form); // no name
        Robots.waitState(1);
        assertContains("Please choose a name.", Robots.text());
        Robots.softKey(false); // Back
        Robots.waitState(20);
        Emulator.waitFor(() -> Robots.current() instanceof Form && Robots.current() != first);
        form = (Form) Robots.current();
        ((javax.microedition.lcdui.TextField) form.get(1)).setString("ROBO");
        midlet.commandAction(midlet.okCommand, form);
        Robots.waitState(303);
        // After a name is given, state 303 lists the scores, with the new entry holding 150.
        assertContains("ROBO 150 ", Robots.text());
        Robots.press(Canvas.FIRE);
        Robots.waitState(23);
        // Leaving the list returns to the city, back in phase 0.
        assertEquals(0, midlet.game.phase);
    }

    @Test
    public void t7_cityPauseMenuResumesOrQuits() throws Exception {
        Robots.softKey(false);
        // In the city (phase 0) the soft key opens the pause menu in state 24, not the mini-game
        // menu in state 26.
        Robots.waitState(24);
        assertArrayEquals(GameText.pauseMenuItems, Robots.lines());
        Robots.choose(0);
        Robots.waitState(23);
        Robots.softKey(false);
        Robots.waitState(24);
        Robots.choose(1); // Quit Game
        Robots.waitState(3);
        // Quit Game clears game but keeps gameScreen, which the menu goes on using.
        assertNotEquals(null, midlet.gameScreen);
        assertEquals(null, midlet.game);
    }
}
