/*
 * Starts a fresh midlet and polls its shown screen every millisecond until the game reaches menu
 * state 3. It records whether a loading form ending in a Gauge with "Initializing..." text
 * appeared, and whether gameScreen was shown in mode 2 for the fading splash. It then checks that
 * the menu is a list dialog on gameScreen with the seven main-menu entries in order.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;

public class RobotsStartTest {

    @Test
    public void startLoadsWithAGaugeFadesTheSplashThenShowsTheMenu() throws Exception {
        GameMIDletRBT midlet = (GameMIDletRBT) Emulator.start("com.ixvovio.game.GameMIDletRBT");
        boolean loading = false, splash = false;
        while (midlet.state != 3) {
            Displayable shown = Emulator.current(midlet);
            // The size check skips forms with fewer than two items before the last item is read.
            if (shown instanceof Form && ((Form) shown).size() > 1) {
                Form form = (Form) shown;
                // The |= keeps a flag true once its screen has been seen, even after later polls
                // show other screens.
                loading |= form.get(form.size() - 1) instanceof Gauge && Gridiron.text(form).contains("Initializing...");
            }
            splash |= shown == midlet.gameScreen && (Integer) Emulator.field(midlet.gameScreen, "mode") == 2;
            Thread.sleep(1);
        }
        assertTrue("loading form with its gauge", loading);
        assertTrue("splash fading", splash);
        assertSame(midlet.gameScreen, Emulator.current(midlet));
        assertTrue(midlet.gameScreen.isListDialog());
        assertArrayEquals(new String[] { "Play", "Collector Cards", "High Scores", "Options", "Help", "Legal", "Exit" }, Robots.lines(midlet));
    }
}
