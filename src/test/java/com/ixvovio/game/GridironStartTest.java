package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class GridironStartTest {

    @Test
    public void startReachesMainMenu() throws Exception {
        GameMIDlet midlet = (GameMIDlet) Emulator.start("com.ixvovio.game.GameMIDlet");
        Emulator.waitFor(() -> Emulator.current(midlet) instanceof List
                && "Gridiron Challenge".equals(Emulator.current(midlet).getTitle()));
        List menu = (List) Emulator.current(midlet);
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = menu.getString(i);
        assertArrayEquals(new String[] { "Play", "Rules", "Options", "High Scores", "Credits", "Legal", "About" }, items);
    }
}
