/*
 * Drives the running game through each main-menu entry except Play. The shared Robots helpers pick
 * rows, press keys and wait for the game's state number, and the tests read text, images and
 * fields back from one midlet started for the whole class. Tests run in name order and share that
 * midlet, so t2's unlocked cards stay set for the tests after it. Each test must return to state
 * 3, which the @Before waits for; a test that stops elsewhere makes the next one fail at its first
 * wait. t7 quits the game, so it has to be the last in name order.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's entries other than Play; each test starts and ends on the menu (state 3). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RobotsMenuTest {

    /**
     * The one midlet every test in the class drives, started once before any of them run.
     */
    static GameMIDletRBT midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Robots.startToMenu();
    }

    @Before
    public void onMenu() throws Exception {
        // A wait rather than an assert, so a screen that is still closing after the previous test
        // has time to reach the menu.
        Robots.waitState(3);
    }

    static void assertContains(String part, String text) {
        assertTrue(text, text.contains(part));
    }

    /**
     * Leaves the current screen with softKey(false), which every test uses as Back, and blocks
     * until the game reports the given state, so each caller states where Back must land.
     */
    static void back(int state) throws Exception {
        Robots.softKey(false);
        Robots.waitState(state);
    }

    @Test
    public void t1_collectorCardsWithNoneUnlockedSayHowToEarnThem() throws Exception {
        // Row 1 of the menu is Collector Cards and state 200 is its list; this test expects no
        // card to be unlocked yet.
        Robots.choose(1);
        Robots.waitState(200);
        assertContains("Complete game levels to earn Collector Cards", Robots.text());
        back(3);
    }

    @Test
    public void t2_collectorCardsListOnlyTheUnlockedEachWithItsPage() throws Exception {
        // Cards are unlocked by writing the array directly. The list shows only unlocked cards in
        // index order, so row 0 is card 1 (Fender) and row 1 is card 3 (Crank).
        midlet.cardsUnlocked[1] = 1;
        midlet.cardsUnlocked[3] = 1;
        Robots.choose(1);
        Robots.waitState(200);
        assertArrayEquals(new String[] { "Fender", "Crank" }, Robots.lines());
        Robots.choose(1);
        // Page states follow the card index here: card 3 opens state 204 and card 1 below opens
        // 202, 201 plus the index in both cases.
        Robots.waitState(204);
        assertSame(midlet.getImage(5, 0), midlet.gameScreen.getContentImage());
        // The page's background fill comes from characterColors at the card's index, 3 for Crank.
        assertEquals(GameText.characterColors[3], midlet.gameScreen.fillColor);
        assertContains("Crank Casey is a bit cranky.", Robots.text());
        // Back from a card page returns to the list in state 200, not to the menu, so two Backs
        // are needed to reach state 3.
        back(200);
        Robots.choose(0);
        Robots.waitState(202);
        assertSame(midlet.getImage(7, 0), midlet.gameScreen.getContentImage());
        assertContains("Fender's head, arms, and legs", Robots.text());
        back(200);
        back(3);
    }

    @Test
    public void t3_highScoresShowFiveNamesAndScores() throws Exception {
        Robots.choose(2);
        Robots.waitState(302);
        assertEquals("High Scores", Robots.titles()[0]);
        String text = Robots.text();
        // Each pass removes one default entry. Ending with nothing left proves there are exactly
        // five such entries and no other body text; the title is read separately through titles().
        for (int i = 0; i < 5; i++)
            text = text.replaceFirst("XXX 0 ----------", "");
        assertEquals("", text.trim());
        back(3);
    }

    @Test
    public void t4_optionsToggleWithLeftRightOkKeepsIt() throws Exception {
        Robots.choose(3);
        Robots.waitState(5);
        // Options is state 5 and shows a single line for the sound setting.
        assertArrayEquals(new String[] { "Sounds: On" }, Robots.lines());
        // No wait follows the press: the line must change as soon as the key is handled.
        Robots.press(Canvas.RIGHT);
        assertArrayEquals(new String[] { "Sounds: Off" }, Robots.lines());
        Robots.press(Canvas.LEFT);
        Robots.press(Canvas.LEFT);
        assertArrayEquals(new String[] { "Sounds: Off" }, Robots.lines());
        Robots.press(Canvas.FIRE);
        Robots.waitState(3);
        // FIRE keeps the shown choice and returns to the menu, with Off stored as 0.
        assertEquals(0, midlet.optionValues[0]);
        Robots.choose(3);
        Robots.waitState(5);
        // The second visit turns sound back On, stored as 1, so the option ends as the test found
        // it.
        Robots.press(Canvas.RIGHT);
        Robots.press(Canvas.FIRE);
        Robots.waitState(3);
        assertEquals(1, midlet.optionValues[0]);
    }

    @Test
    public void t5_helpShowsFourTopicsEachWithItsText() throws Exception {
        Robots.choose(4);
        // Help is state 301 and lists levelTitles; topic i opens state 311 + i, so topic 2 opens
        // 313.
        Robots.waitState(301);
        assertArrayEquals(GameText.levelTitles, Robots.lines());
        for (int topic = 0; topic < 4; topic++) {
            Robots.choose(topic);
            Robots.waitState(311 + topic);
            // Only the first shown line is checked, trimmed, as a prefix of the topic's intro
            // text, because the page wraps the text across several lines.
            assertTrue(Robots.lines()[0], GameText.levelIntroTexts[topic].startsWith(Robots.lines()[0].trim()));
            back(301);
        }
        back(3);
    }

    @Test
    public void t6_legalShowsTheNotice() throws Exception {
        Robots.choose(5);
        // Legal is state 7.
        Robots.waitState(7);
        assertContains("ROBOTS: the movie(c) Copyright 2004", Robots.text());
        back(3);
    }

    @Test
    public void t7_exitAsksNoReturnsYesQuits() throws Exception {
        Robots.choose(6);
        // Exit asks for confirmation in state 2, with quitConfirmLines as its titles.
        Robots.waitState(2);
        assertArrayEquals(GameText.quitConfirmLines, Robots.titles());
        Robots.choose(1); // No
        Robots.waitState(3);
        Robots.choose(6);
        Robots.waitState(2);
        Robots.choose(0); // Yes
        // Quitting is confirmed by the midlet clearing network and its private resources field.
        // The test waits for this because shutdown does not finish within the choose call.
        Emulator.waitFor(() -> midlet.network == null);
        assertNull(Emulator.field(midlet, "resources"));
    }
}
