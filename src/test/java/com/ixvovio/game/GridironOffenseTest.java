/*
 * Plays single offensive downs on one shared game. Each test goes from the status screen to the
 * next one, so the tests can run in any order. The per-test setup clears playCount, so no down
 * ends the half. Expected positions are computed from the yard line, down and goal captured before
 * the snap, together with the playYards the game recorded.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Downs on offense, each from the status screen to the next one. */
public class GridironOffenseTest {

    @BeforeClass
    public static void start() throws Exception {
        Gridiron.startToMenu();
        Gridiron.newGame();
        Gridiron.assertStatus("Offense", 80, 0, 10);
    }

    @Before
    public void firstHalf() {
        // A playCount of 9 makes the next down end the half, so resetting it keeps every test in
        // the first half however many downs came before.
        GameMIDlet.playCount = 0;
    }

    @Test
    public void passMovesTheBallByItsResult() throws Exception {
        Gridiron.toPlaySelect();
        int variant = GameMIDlet.playVariant;
        // RIGHT on the play select moves to another variant of the play.
        Gridiron.key(GameMIDlet.gameCanvas.getKeyCode(Canvas.RIGHT));
        assertNotEquals(variant, GameMIDlet.playVariant);
        int line = GameMIDlet.yardLine, down = GameMIDlet.downNumber, goal = GameMIDlet.yardsToGoal;
        Gridiron.snap();
        // The pass is only thrown once receiver 1 is showing.
        Emulator.waitFor(() -> !GameMIDlet.gameCanvas.receivers[1].hidden);
        Gridiron.key('2');
        Emulator.waitFor(() -> Sprite.state == 15);
        assertEquals(1, GameMIDlet.targetReceiver);
        // A pass to a receiver sets playKind 15, while a hand-off sets 2.
        assertEquals(15, GameMIDlet.playKind);
        int type = Gridiron.finishDown();
        if (type == 4) // intercepted: the other side takes over, the ball returns to the 20
            Gridiron.assertStatus("Offense", 80, 0, 10);
        else if (line - GameMIDlet.playYards <= goal)
            Gridiron.assertStatus("Offense", line - GameMIDlet.playYards, 0, 10);
        else
            Gridiron.assertStatus("Offense", line - GameMIDlet.playYards, down + 1, line - GameMIDlet.playYards - goal);
    }

    @Test
    public void heldKeyThrowsABullet() throws Exception {
        Gridiron.toPlaySelect();
        Gridiron.snap();
        Emulator.waitFor(() -> !GameMIDlet.gameCanvas.receivers[2].hidden);
        GameMIDlet.gameCanvas.keyPressed('3');
        // Holding the key raises passCharge, and releasing it after passCharge passes 12 throws a
        // bullet pass.
        Emulator.waitFor(() -> GameMIDlet.passCharge > 12);
        GameMIDlet.gameCanvas.keyReleased('3');
        Emulator.waitFor(() -> Sprite.state == 15);
        assertTrue(GameMIDlet.bulletPass);
        assertEquals(2, GameMIDlet.targetReceiver);
        Gridiron.finishDown();
    }

    @Test
    public void earlyOneHandsOff() throws Exception {
        Gridiron.toPlaySelect();
        short rushes = GameMIDlet.rushAttempts;
        Gridiron.snap();
        // Right after the snap, receiver 0 is still hidden, so key 1 hands the ball off instead of
        // throwing.
        assertTrue(GameMIDlet.gameCanvas.receivers[0].hidden);
        Gridiron.key('1');
        Emulator.waitFor(() -> Sprite.state == 15);
        assertEquals(2, GameMIDlet.playKind);
        if (Gridiron.finishDown() != 5) // not fumbled
            assertEquals(rushes + 1, GameMIDlet.rushAttempts);
    }

    @Test
    public void fiveThrowsTheBallAway() throws Exception {
        Gridiron.toPlaySelect();
        int line = GameMIDlet.yardLine, down = GameMIDlet.downNumber, toGo = GameMIDlet.yardsToFirst;
        short attempts = GameMIDlet.passAttempts;
        Gridiron.snap();
        Gridiron.key('5');
        // Result 8 is the throw-away. It gains no yards and counts as a pass attempt.
        assertEquals(8, Gridiron.finishDown());
        assertEquals(0, GameMIDlet.playYards);
        assertEquals(attempts + 1, GameMIDlet.passAttempts);
        // A missed fourth down hands the ball back to the 80, so the status is only checked on
        // downs 0 to 2.
        if (down < 3)
            Gridiron.assertStatus("Offense", line, down + 1, toGo);
    }

    @Test
    public void waitingTooLongIsASack() throws Exception {
        // Starting from the first down, a sack leaves the offense on the second down.
        GameMIDlet.downNumber = 0;
        Gridiron.toPlaySelect();
        int line = GameMIDlet.yardLine, points = GameMIDlet.cpuScore;
        Gridiron.snap();
        // With no key pressed, the down ends as result 0, a sack, with negative yards.
        assertEquals(0, Gridiron.finishDown());
        assertTrue(GameMIDlet.playYards < 0);
        Gridiron.assertStatus("Offense", line - GameMIDlet.playYards, 1, line - GameMIDlet.playYards - GameMIDlet.yardsToGoal);
        // Each sack gives the opponent 5 points.
        assertEquals(points + 5, GameMIDlet.cpuScore);
    }

    @Test
    public void pausingTheAppHoldsTheLivePlayUntilItStartsAgain() throws Exception {
        Gridiron.toPlaySelect();
        Gridiron.snap();
        Enemy receiver = GameMIDlet.gameCanvas.receivers[1];
        MIDletBridge.getMIDletAccess(Gridiron.midlet).pauseApp(); // as the window does when it is minimised
        // sackTimer is private, so it is read by reflection and unboxed here.
        int y = receiver.posY, sack = (Integer) Emulator.field(Gridiron.midlet, "sackTimer");
        // During the 2.5-second pause, neither the play state, the receiver's position nor the
        // sack timer may change.
        Thread.sleep(2500);
        assertEquals(12, Sprite.state);
        assertEquals(y, receiver.posY);
        assertEquals(sack, Emulator.field(Gridiron.midlet, "sackTimer"));
        MIDletBridge.getMIDletAccess(Gridiron.midlet).startApp();
        // After the restart, the play must go on: either the receiver moves or the play ends.
        Emulator.waitFor(() -> receiver.posY != y || Sprite.state != 12);
        Gridiron.finishDown();
    }

    @Test
    public void moneyplayOncePerGame() throws Exception {
        Gridiron.toPlaySelect();
        // The first time, key 1 on the play select turns on the moneyplay and goes straight to
        // state 11 without a snap.
        Gridiron.key('1');
        assertTrue(GameMIDlet.moneyplay);
        assertTrue(GameMIDlet.moneyplayUsed);
        assertEquals(11, Sprite.state);
        // The game moves from state 11 to the live play, state 12, on its own.
        Emulator.waitFor(() -> Sprite.state == 12);
        Gridiron.key('5');
        Gridiron.finishDown();
        assertFalse(GameMIDlet.moneyplay);
        Gridiron.toPlaySelect();
        // Once it has been used, key 1 leaves the play select at state 9, and a normal snap is
        // needed.
        Gridiron.key('1');
        assertFalse(GameMIDlet.moneyplay);
        assertEquals(9, Sprite.state);
        Gridiron.snap();
        Gridiron.key('5');
        Gridiron.finishDown();
    }

    @Test
    public void completionIntoTheEndZoneIsATouchdown() throws Exception {
        // A pass can fail, so up to 10 downs are tried. Each try puts the ball at the 1 with its
        // goal 9 yards past the end zone.
        for (int tries = 0; GameMIDlet.touchdowns == 0; tries++) {
            assertTrue(tries < 10);
            GameMIDlet.yardLine = 1;
            GameMIDlet.yardsToGoal = -9;
            GameMIDlet.downNumber = 0;
            Gridiron.toPlaySelect();
            Gridiron.snap();
            Emulator.waitFor(() -> !GameMIDlet.gameCanvas.receivers[1].hidden);
            Gridiron.key('2');
            Gridiron.finishDown();
        }
        // A touchdown from 15 yards or less scores 20, as the points table in the rules test
        // shows.
        assertEquals(20, GameMIDlet.touchdowns);
        // After a touchdown, the offense starts again at the 80 with a first down and 10 to go.
        Gridiron.assertStatus("Offense", 80, 0, 10);
    }
}
