/*
 * Checks the main menu's entries other than Play, together with the in-game quit dialog. One
 * MIDlet and its record stores are shared by all tests. Every test must return to the menu,
 * because the per-test setup waits for the menu before each test, whatever order the tests run in.
 * The sound tests read the soundState record directly to check what was saved.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's entries other than Play, and the quit dialog; each test starts and ends on the menu. */
public class GridironMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Gridiron.startToMenu();
    }

    @Before
    public void onMenu() throws Exception {
        // The state number alone is not enough. The titled List must also be showing before a test
        // starts choosing entries.
        Emulator.waitFor(() -> GameMIDlet.screenState == 25 && Gridiron.current() instanceof List
                && "Gridiron Challenge".equals(Gridiron.current().getTitle()));
    }

    static String soundRecord() throws Exception {
        // Record 1 holds the sound setting as the text "0" or "1".
        RecordStore store = RecordStore.openRecordStore("soundState", false);
        String value = new String(store.getRecord(1));
        store.closeRecordStore();
        return value;
    }

    @Test
    public void highScoresListTheFiveKeptInTheStore() throws Exception {
        // Writes five score-and-name pairs as records 1 to 10: scores 500 down to 100, each
        // followed by its initials. This is the same layout the game test reads back.
        RecordStore store = RecordStore.openRecordStore("hiscore", true);
        String[] names = { "AAA", "BBB", "CCC", "DDD", "EEE" };
        for (int i = 0; i < 5; i++) {
            byte[] score = String.valueOf(500 - 100 * i).getBytes();
            store.addRecord(score, 0, score.length);
            store.addRecord(names[i].getBytes(), 0, 3);
        }
        store.closeRecordStore();
        Gridiron.choose("High Scores");
        Gridiron.waitScreen(51);
        assertEquals("High Scores", Gridiron.current().getTitle());
        String text = Gridiron.screenText();
        for (int i = 0; i < 5; i++)
            assertTrue(text, text.contains(names[i] + "      " + (500 - 100 * i) + "\n"));
        Gridiron.command(GameMIDlet.okCommand);
        Gridiron.waitScreen(25);
    }

    @Test
    public void rulesShowFiveTopicsEachWithItsText() throws Exception {
        Gridiron.choose("Rules");
        Gridiron.waitScreen(30);
        List topics = (List) Gridiron.current();
        // Topics are opened by index and compared with menuHelpTexts[i], so the list order must
        // match that array.
        assertEquals(5, topics.size());
        for (int i = 0; i < 5; i++) {
            String topic = topics.getString(i);
            Gridiron.choose(topic);
            Gridiron.waitScreen(35);
            assertEquals(topic, Gridiron.current().getTitle());
            assertEquals(GameMIDlet.menuHelpTexts[i], Gridiron.screenText());
            Gridiron.command(GameMIDlet.backCommand);
            Gridiron.waitScreen(30);
        }
        assertEquals("Navigation Tips", topics.getString(4));
        Gridiron.command(GameMIDlet.backCommand);
        Gridiron.waitScreen(25);
    }

    @Test
    public void soundsOnOffIsKeptForTheNextStart() throws Exception {
        Gridiron.choose("Options");
        Gridiron.waitScreen(13);
        assertEquals("Sounds", Gridiron.current().getTitle());
        Gridiron.choose("OFF");
        Gridiron.waitScreen(25);
        assertFalse(GameMIDlet.soundOn);
        // Choosing OFF saves the setting at once, before the game is restarted.
        assertEquals("0", soundRecord());
        // The flag is set to the opposite value first, so the load below has to change it.
        GameMIDlet.soundOn = true;
        Gridiron.midlet.loadSoundState(); // what startApp reads on the next start
        assertFalse(GameMIDlet.soundOn);

        Gridiron.choose("Options");
        Gridiron.waitScreen(13);
        Gridiron.choose("ON");
        Gridiron.waitScreen(25);
        assertEquals("1", soundRecord());
        Gridiron.midlet.loadSoundState();
        assertTrue(GameMIDlet.soundOn);
    }

    @Test
    public void hashTogglesSoundsInPlay() throws Exception {
        Gridiron.newGame();
        Gridiron.toPlaySelect();
        boolean on = GameMIDlet.soundOn;
        // Pressing # on the game canvas flips the sound flag and saves the new value straight
        // away.
        GameMIDlet.gameCanvas.keyPressed('#');
        assertEquals(!on, GameMIDlet.soundOn);
        assertEquals(on ? "0" : "1", soundRecord());
        GameMIDlet.gameCanvas.keyPressed('#');
        assertEquals(on, GameMIDlet.soundOn);
        // Quitting returns to the menu for the next test.
        quitToMenu();
    }

    static void quitToMenu() throws Exception {
        // This opens the Quit Game? dialog, screen 33, the same dialog the back command opens.
        Gridiron.midlet.leaveToQuit(false);
        Gridiron.waitScreen(33);
        Gridiron.choose("Yes");
        Gridiron.waitScreen(25);
    }

    @Test
    public void creditsLegalAndAboutShowTheirText() throws Exception {
        // Each row lists a menu entry, the title of its page and the start of its text.
        String[][] pages = { { "Credits", "Credits", "Apex Sports Football '04\nconceived by" },
                { "Legal", "Legal notice", "Terms of use" }, { "About", "About", "Gridiron Challenge v. 1.0_11." } };
        for (String[] page : pages) {
            Gridiron.choose(page[0]);
            // These pages are matched by title, not by screen number.
            Emulator.waitFor(() -> page[1].equals(Gridiron.current().getTitle()));
            assertTrue(Gridiron.screenText().startsWith(page[2]));
            Gridiron.command(GameMIDlet.backCommand);
            // onMenu is reused to wait until Back has returned to the menu.
            onMenu();
        }
    }

    @Test
    public void backInPlayAsksToQuitNoResumesYesLeaves() throws Exception {
        Gridiron.newGame();
        Gridiron.command(GameMIDlet.backToMenuCommand);
        Gridiron.waitScreen(33);
        assertEquals("Quit Game?", Gridiron.current().getTitle());
        Gridiron.choose("No");
        // No resumes the status screen that was showing before.
        Gridiron.waitScreen(12);
        assertEquals("Offense", Gridiron.current().getTitle());
        Gridiron.command(GameMIDlet.backToMenuCommand);
        Gridiron.waitScreen(33);
        Gridiron.choose("Yes");
        Gridiron.waitScreen(25);
    }
}
