package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RobotsStartTest {

    @Test
    public void startReachesMainMenu() throws Exception {
        GameMIDletRBT midlet = (GameMIDletRBT) Emulator.start("com.ixvovio.game.GameMIDletRBT");
        Emulator.waitFor(() -> midlet.state == 3);
        assertSame(midlet.gameScreen, Emulator.current(midlet));
        assertTrue(midlet.gameScreen.isListDialog());
        assertArrayEquals(new String[] { "Play", "Collector Cards", "High Scores", "Options", "Help", "Legal", "Exit" },
                (String[]) Emulator.field(midlet.gameScreen, "listItems"));
    }
}
