/*
 * Starts the game and samples the display every millisecond until the main menu List appears. On
 * the way it records whether a progress Form ending in a Gauge and the title canvas were seen,
 * then checks the menu's title and its seven entries in order.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class GridironStartTest {

    @Test
    public void startShowsProgressThenTitleThenMainMenu() throws Exception {
        GameMIDlet midlet = (GameMIDlet) Emulator.start("com.ixvovio.game.GameMIDlet");
        boolean progress = false, title = false;
        // The screens are sampled rather than signalled, so a screen shown for less than one
        // sampling interval could be missed.
        while (!(Emulator.current(midlet) instanceof List)) {
            Displayable shown = Emulator.current(midlet);
            if (shown instanceof Form && ((Form) shown).size() > 1 && ((Form) shown).get(((Form) shown).size() - 1) instanceof Gauge
                    && Gridiron.text((Form) shown).contains("Initializing game"))
                progress = true;
            // The title screen is recognised by screen state 11 together with its splash image
            // being the same object as resource image 1.
            if (shown instanceof GameMIDlet.GameCanvas && GameMIDlet.screenState == 11 && Splash.images[0] == GameMIDlet.resources.getImage(1))
                title = true;
            Thread.sleep(1);
        }
        assertTrue("progress form with its gauge", progress);
        assertTrue("title screen", title);
        List menu = (List) Emulator.current(midlet);
        assertTrue("Gridiron Challenge".equals(menu.getTitle()));
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = menu.getString(i);
        assertArrayEquals(new String[] { "Play", "Rules", "Options", "High Scores", "Credits", "Legal", "About" }, items);
    }
}
