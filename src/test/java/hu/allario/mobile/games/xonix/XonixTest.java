/*
 * Plays the game through the same entry point the emulator uses and checks moves, area filling,
 * level ends, lost lives, high scores, menu screens, pausing and exit. Each test gets a fresh
 * MIDlet on the "memory" record store, with English chosen and About shown, and it is quit
 * afterwards. Tests mostly drive the game by calling tick() directly, so the outcome does not
 * depend on the timer. They clear the balls and place new ones to set up exact positions.
 * keyPressed and commandAction are called just as the host would call them.
 */
package hu.allario.mobile.games.xonix;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game's jobs, driven through XonixMIDlet started in MicroEmulator as the host starts it.
 * Ticks are called by hand while the timer is stopped.
 */
public class XonixTest {
    XonixMIDlet midlet;
    Xonix game;

    /**
     * Headless.main boots the emulator with the chosen record store kind and the system class
     * loader, and the bridge then gives back the MIDlet it started.
     */
    static XonixMIDlet start(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", XonixMIDlet.class.getName()});
        return (XonixMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits for the host to show d. */
    static void shows(XonixMIDlet m, Displayable d) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart, which is about two seconds, before the assertion
        // fails.
        for (int i = 0; i < 100 && m.disp.getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        assertSame(d, m.disp.getCurrent());
    }

    /** The commands the host offers on d. */
    static Vector commands(Displayable d) throws Exception {
        // getCommands is not public, so it is reached through reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** Picks a language with the list's own command, as the player does. */
    static void choose(Xonix game, int index) throws Exception {
        List list = game.lang.selectLang;
        list.setSelectedIndex(index, true);
        // The first command on the list is the one that confirms the choice, so this follows the
        // path the player takes.
        game.commandAction((Command) commands(list).elementAt(0), list);
    }

    static String text(Form form) {
        // Expects the form's first item to be a StringItem holding the message.
        return ((StringItem) form.get(0)).getText();
    }

    @Before
    public void startInEnglish() throws Exception {
        midlet = start("memory");
        game = midlet.game;
        choose(game, 1);
        shows(midlet, game.aboutForm);
    }

    @After
    public void quit() {
        // Quits only when this test's MIDlet is still current, because the exit test has already
        // ended it.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            game.commandAction(game.quit, game);
        }
    }

    void press(int gameAction) {
        // getKeyCode turns the game action into a key code, so keyPressed sees a real key.
        game.keyPressed(game.getKeyCode(gameAction));
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    void noBalls() {
        // Clears each ball from the field first; the vector is emptied only afterwards, because
        // removing while looping would skip elements.
        for (int i = 0; i < game.balls.size(); i++) {
            Ball b = (Ball) game.balls.elementAt(i);
            game.removeBall(b.x, b.y);
        }
        game.balls.removeAllElements();
    }

    Ball ball(int x, int y, int dx, int dy) {
        // Adding the ball to balls is what lets tick move it.
        Ball b = new Ball(game, x, y, dx, dy);
        game.balls.addElement(b);
        return b;
    }

    /** From the corner: one step right, two down, one back up onto the own line; the next tick takes the life. */
    void runIntoOwnLine() {
        game.commandAction(game.about, game); // stops the clock that the last loss restarted
        press(Canvas.RIGHT);
        ticks(1);
        press(Canvas.DOWN);
        ticks(2);
        press(Canvas.UP);
        ticks(1);
        // The step up lands on the line just drawn, which sets end; the loss itself is handled at
        // the next tick.
        assertTrue(game.end);
    }

    @Test
    public void playing() {
        noBalls();
        ball(12, 10, 1, 1);
        // At the left edge the conqueror cannot move further left.
        press(Canvas.LEFT);
        ticks(1);
        assertEquals(0, game.conq.x);
        press(Canvas.RIGHT);
        ticks(2);
        // FIRE stops it, so the next tick leaves it at x 2.
        press(Canvas.FIRE);
        ticks(1);
        assertEquals(2, game.conq.x);
        assertEquals(0, game.conq.y);
        press(Canvas.DOWN);
        ticks(1);
        // Crossing an empty cell leaves the line mark under the conqueror.
        assertEquals(Xonix.EMPTY | Xonix.LINE | Xonix.CONQ, game.field[2][1]);
        // From row 1, height minus 2 more ticks reach the bottom row, where the conqueror stops.
        ticks(Xonix.height - 2);
        assertEquals(Xonix.height - 1, game.conq.y);
        assertEquals(Conqueror.STOP, game.conq.getDirection());
        // The strip at x 1 to 2 holds no ball and is filled, while the ball at (12,10) keeps the
        // side from x 3 on empty.
        for (int y = 1; y < Xonix.height - 1; y++) {
            assertEquals(Xonix.FILLED, game.field[1][y]);
            assertEquals(Xonix.FILLED, game.field[2][y]);
            assertEquals(Xonix.EMPTY, game.field[3][y]);
        }
    }

    @Test
    public void finishingALevel() throws Exception {
        noBalls();
        press(Canvas.RIGHT);
        ticks(1);
        press(Canvas.DOWN);
        // With no balls, closing the line leaves no region holding a ball, so level 1 is finished.
        ticks(Xonix.height - 1);
        shows(midlet, game.resultsForm);
        assertEquals("Congratulation!\nYou've finished level 1!", text(game.resultsForm));
        game.commandAction(game.next, game.resultsForm);
        shows(midlet, game);
        // Level 2 starts with two balls and the clock running again.
        assertEquals(2, game.level);
        assertEquals(2, game.balls.size());
        assertNotNull(game.timer);
    }

    @Test
    public void losingALife() {
        noBalls();
        press(Canvas.RIGHT);
        ticks(1);
        press(Canvas.DOWN);
        ticks(3);
        ball(3, 1, -1, 1);
        ticks(2); // the ball reaches the line at (1,3)
        assertTrue(game.end);
        // This tick handles the loss: one life fewer, the conqueror back at (0,0), every line mark
        // cleared and the timer restarted.
        ticks(1);
        assertEquals(2, game.lifes);
        assertEquals(0, game.conq.x);
        assertEquals(0, game.conq.y);
        for (int x = 0; x < Xonix.width; x++) {
            for (int y = 0; y < Xonix.height; y++) {
                assertEquals(0, game.field[x][y] & Xonix.LINE);
            }
        }
        assertNotNull(game.timer);
    }

    @Test
    public void gameOverSavesABeatenHighscore() throws Exception {
        noBalls();
        ball(15, 15, 1, 1);
        game.level = 3;
        // Each pass costs one life, so three passes take the lives from 3 down to 0 and end the
        // game.
        for (int lifes = 2; lifes >= 0; lifes--) {
            runIntoOwnLine();
            ticks(1);
            assertEquals(lifes, game.lifes);
        }
        shows(midlet, game.endForm);
        assertEquals("Congratulation!\nYou've reached highscore! Level 3!", text(game.endForm));
        // Level 3 beats the stored value, so it is saved.
        assertEquals(3, HighScore.readHighScore());
        assertFalse(commands(game).contains(game.pause));
        game.commandAction(game.dismiss2, game.endForm);
        shows(midlet, game);
        assertTrue(commands(game).contains(game.newgame));
        game.commandAction(game.toplevel, game);
        shows(midlet, game.scoreForm);
        assertEquals("Reached highest level: 3", text(game.scoreForm));
    }

    @Test
    public void newGameAfterALowGameOver() throws Exception {
        noBalls();
        ball(15, 15, 1, 1);
        // Since highlevel is 5, reaching level 2 is not a new high score.
        game.level = 2;
        game.highlevel = 5;
        for (int lifes = 2; lifes >= 0; lifes--) {
            runIntoOwnLine();
            ticks(1);
        }
        shows(midlet, game.endForm);
        assertEquals("You've reached only level 2\nHighest level is 5!", text(game.endForm));
        // The stored value stays 1, because a lower level is not saved.
        assertEquals(1, HighScore.readHighScore());
        game.commandAction(game.dismiss2, game.endForm);
        game.commandAction(game.newgame, game);
        // New game resets to level 1 with 3 lives and one ball, and Pause replaces New game.
        assertEquals(1, game.level);
        assertEquals(3, game.lifes);
        assertEquals(1, game.balls.size());
        assertNotNull(game.timer);
        assertTrue(commands(game).contains(game.pause));
        assertFalse(commands(game).contains(game.newgame));
    }

    @Test
    public void pauseAndContinue() throws Exception {
        game.commandAction(game.dismiss, game.aboutForm);
        shows(midlet, game);
        press(Canvas.RIGHT);
        game.commandAction(game.pause, game);
        assertNull(game.timer);
        assertTrue(commands(game).contains(game.cont));
        int x = game.conq.x;
        // While paused, the conqueror, already moving right, must not move over 600 ms.
        Thread.sleep(600);
        assertEquals(x, game.conq.x);
        game.commandAction(game.cont, game);
        assertTrue(commands(game).contains(game.pause));
        // After Continue, waits up to two seconds for the running timer to move it.
        for (int i = 0; i < 100 && game.conq.x == x; i++) {
            Thread.sleep(20);
        }
        assertTrue(game.conq.x > x);
        // The host's pauseApp stops the clock as well and marks the game paused.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertNull(game.timer);
        assertTrue(game.paused);
        // a loss still to be handled when the game was paused goes on with it
        noBalls();
        ball(15, 15, 1, 1);
        runIntoOwnLine();
        game.commandAction(game.dismiss, game.aboutForm);
        // After a pending loss, Continue still restarts the clock.
        game.commandAction(game.cont, game);
        assertNotNull(game.timer);
    }

    @Test
    public void aboutHelpAndResultsReturnToTheGame() throws Exception {
        game.commandAction(game.dismiss, game.aboutForm);
        shows(midlet, game);
        assertNotNull(game.timer);
        // Pairs each command with the screen it opens; every screen stops the clock and dismissing
        // it restarts it.
        Object[][] screens = {{game.about, game.aboutForm}, {game.help, game.helpForm}, {game.toplevel, game.scoreForm}};
        for (int i = 0; i < screens.length; i++) {
            game.commandAction((Command) screens[i][0], game);
            shows(midlet, (Displayable) screens[i][1]);
            assertNull(game.timer);
            game.commandAction(game.dismiss, (Displayable) screens[i][1]);
            shows(midlet, game);
            assertNotNull(game.timer);
        }
        assertEquals("Reached highest level: 1", text(game.scoreForm));
        // a loss still to be handled when About opened goes on with the game
        noBalls();
        ball(15, 15, 1, 1);
        runIntoOwnLine();
        game.commandAction(game.dismiss, game.aboutForm);
        assertNotNull(game.timer);
        // a paused game stays paused
        game.commandAction(game.pause, game);
        game.commandAction(game.help, game);
        game.commandAction(game.dismiss, game.helpForm);
        assertNull(game.timer);
    }

    @Test
    public void exit() throws Exception {
        game.commandAction(game.dismiss, game.aboutForm);
        game.commandAction(game.quit, game);
        assertNull(game.timer);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // the host's destroyApp ends it too
        XonixMIDlet other = start("memory");
        // destroyApp(true) from the host ends the MIDlet as the quit command does.
        MIDletBridge.getMIDletAccess(other).destroyApp(true);
        assertNotSame(other, MIDletBridge.getCurrentMIDlet());
    }

    static void steps(Ball b, int x, int y) {
        b.step();
        assertEquals(x, b.x);
        assertEquals(y, b.y);
    }

    @Test
    public void ballsBounceOffFilledCellsAndCorners() {
        noBalls();
        Ball corner = ball(1, 1, -1, -1);
        // Moving into the corner flips both directions, so the first step keeps the ball at (1,1)
        // and the next reaches (2,2).
        steps(corner, 1, 1);
        steps(corner, 2, 2);

        Ball wall = ball(1, 5, -1, 1);
        // Against the left wall only dx flips, so the ball slides down to (1,6) and the BALL mark
        // moves with it.
        steps(wall, 1, 6);
        assertEquals(Xonix.EMPTY | Xonix.BALL, game.field[1][6]);
        assertEquals(Xonix.EMPTY, game.field[1][5]);

        // Only the diagonal cell is filled, and both directions flip: the ball stays at (10,10),
        // then goes to (9,9).
        game.field[11][11] = Xonix.FILLED;
        Ball diagonal = ball(10, 10, 1, 1);
        steps(diagonal, 10, 10);
        steps(diagonal, 9, 9);
    }

    @Test
    public void runningIntoABallCostsALife() {
        noBalls();
        ball(2, 4, -1, -1);
        press(Canvas.RIGHT);
        ticks(1);
        press(Canvas.DOWN);
        ticks(2); // the conqueror steps on the ball at (1,2)
        assertTrue(game.end);
        // The loss is handled at the next tick, as with a ball hitting the line.
        ticks(1);
        assertEquals(2, game.lifes);
    }
}
