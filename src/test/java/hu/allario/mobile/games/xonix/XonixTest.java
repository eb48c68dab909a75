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
    Xonix xx;

    static XonixMIDlet start(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", XonixMIDlet.class.getName()});
        return (XonixMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits for the host to show d. */
    static void shows(XonixMIDlet m, Displayable d) throws InterruptedException {
        for (int i = 0; i < 100 && m.disp.getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        assertSame(d, m.disp.getCurrent());
    }

    /** The commands the host offers on d. */
    static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** Picks a language with the list's own command, as the player does. */
    static void choose(Xonix xx, int index) throws Exception {
        List list = xx.lang.selectLang;
        list.setSelectedIndex(index, true);
        xx.commandAction((Command) commands(list).elementAt(0), list);
    }

    static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    @Before
    public void startInEnglish() throws Exception {
        midlet = start("memory");
        xx = midlet.xx;
        choose(xx, 1);
        shows(midlet, xx.aboutForm);
    }

    @After
    public void quit() {
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            xx.commandAction(xx.quit, xx);
        }
    }

    void press(int gameAction) {
        xx.keyPressed(xx.getKeyCode(gameAction));
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            xx.tick();
        }
    }

    void noBalls() {
        for (int i = 0; i < xx.balls.size(); i++) {
            Ball b = (Ball) xx.balls.elementAt(i);
            xx.removeBall(b.x, b.y);
        }
        xx.balls.removeAllElements();
    }

    Ball ball(int x, int y, int dx, int dy) {
        Ball b = new Ball(xx, x, y, dx, dy);
        xx.balls.addElement(b);
        return b;
    }

    /** From the corner: one step right, two down, one back up onto the own line; the next tick takes the life. */
    void runIntoOwnLine() {
        xx.commandAction(xx.about, xx); // stops the clock that the last loss restarted
        press(Canvas.RIGHT);
        ticks(1);
        press(Canvas.DOWN);
        ticks(2);
        press(Canvas.UP);
        ticks(1);
        assertTrue(xx.end);
    }

    @Test
    public void playing() {
        noBalls();
        ball(12, 10, 1, 1);
        press(Canvas.LEFT);
        ticks(1);
        assertEquals(0, xx.conq.x);
        press(Canvas.RIGHT);
        ticks(2);
        press(Canvas.FIRE);
        ticks(1);
        assertEquals(2, xx.conq.x);
        assertEquals(0, xx.conq.y);
        press(Canvas.DOWN);
        ticks(1);
        assertEquals(Xonix.EMPTY | Xonix.LINE | Xonix.CONQ, xx.field[2][1]);
        ticks(Xonix.height - 2);
        assertEquals(Xonix.height - 1, xx.conq.y);
        assertEquals(Conqueror.STOP, xx.conq.getDirection());
        for (int y = 1; y < Xonix.height - 1; y++) {
            assertEquals(Xonix.FILLED, xx.field[1][y]);
            assertEquals(Xonix.FILLED, xx.field[2][y]);
            assertEquals(Xonix.EMPTY, xx.field[3][y]);
        }
    }

    @Test
    public void finishingALevel() throws Exception {
        noBalls();
        press(Canvas.RIGHT);
        ticks(1);
        press(Canvas.DOWN);
        ticks(Xonix.height - 1);
        shows(midlet, xx.resultsForm);
        assertEquals("Congratulation!\nYou've finished level 1!", text(xx.resultsForm));
        xx.commandAction(xx.next, xx.resultsForm);
        shows(midlet, xx);
        assertEquals(2, xx.level);
        assertEquals(2, xx.balls.size());
        assertNotNull(xx.timer);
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
        assertTrue(xx.end);
        ticks(1);
        assertEquals(2, xx.lifes);
        assertEquals(0, xx.conq.x);
        assertEquals(0, xx.conq.y);
        for (int x = 0; x < Xonix.width; x++) {
            for (int y = 0; y < Xonix.height; y++) {
                assertEquals(0, xx.field[x][y] & Xonix.LINE);
            }
        }
        assertNotNull(xx.timer);
    }

    @Test
    public void gameOverSavesABeatenHighscore() throws Exception {
        noBalls();
        ball(15, 15, 1, 1);
        xx.level = 3;
        for (int lifes = 2; lifes >= 0; lifes--) {
            runIntoOwnLine();
            ticks(1);
            assertEquals(lifes, xx.lifes);
        }
        shows(midlet, xx.endForm);
        assertEquals("Congratulation!\nYou've reached highscore! Level 3!", text(xx.endForm));
        assertEquals(3, HighScore.readHighScore());
        assertFalse(commands(xx).contains(xx.pause));
        xx.commandAction(xx.dismiss2, xx.endForm);
        shows(midlet, xx);
        assertTrue(commands(xx).contains(xx.newgame));
        xx.commandAction(xx.toplevel, xx);
        shows(midlet, xx.scoreForm);
        assertEquals("Reached highest level: 3", text(xx.scoreForm));
    }

    @Test
    public void newGameAfterALowGameOver() throws Exception {
        noBalls();
        ball(15, 15, 1, 1);
        xx.level = 2;
        xx.highlevel = 5;
        for (int lifes = 2; lifes >= 0; lifes--) {
            runIntoOwnLine();
            ticks(1);
        }
        shows(midlet, xx.endForm);
        assertEquals("You've reached only level 2\nHighest level is 5!", text(xx.endForm));
        assertEquals(1, HighScore.readHighScore());
        xx.commandAction(xx.dismiss2, xx.endForm);
        xx.commandAction(xx.newgame, xx);
        assertEquals(1, xx.level);
        assertEquals(3, xx.lifes);
        assertEquals(1, xx.balls.size());
        assertNotNull(xx.timer);
        assertTrue(commands(xx).contains(xx.pause));
        assertFalse(commands(xx).contains(xx.newgame));
    }

    @Test
    public void pauseAndContinue() throws Exception {
        xx.commandAction(xx.dismiss, xx.aboutForm);
        shows(midlet, xx);
        press(Canvas.RIGHT);
        xx.commandAction(xx.pause, xx);
        assertNull(xx.timer);
        assertTrue(commands(xx).contains(xx.cont));
        int x = xx.conq.x;
        Thread.sleep(600);
        assertEquals(x, xx.conq.x);
        xx.commandAction(xx.cont, xx);
        assertTrue(commands(xx).contains(xx.pause));
        for (int i = 0; i < 100 && xx.conq.x == x; i++) {
            Thread.sleep(20);
        }
        assertTrue(xx.conq.x > x);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertNull(xx.timer);
        assertTrue(xx.paused);
        // a loss still to be handled when the game was paused goes on with it
        noBalls();
        ball(15, 15, 1, 1);
        runIntoOwnLine();
        xx.commandAction(xx.dismiss, xx.aboutForm);
        xx.commandAction(xx.cont, xx);
        assertNotNull(xx.timer);
    }

    @Test
    public void aboutHelpAndResultsReturnToTheGame() throws Exception {
        xx.commandAction(xx.dismiss, xx.aboutForm);
        shows(midlet, xx);
        assertNotNull(xx.timer);
        Object[][] screens = {{xx.about, xx.aboutForm}, {xx.help, xx.helpForm}, {xx.toplevel, xx.scoreForm}};
        for (int i = 0; i < screens.length; i++) {
            xx.commandAction((Command) screens[i][0], xx);
            shows(midlet, (Displayable) screens[i][1]);
            assertNull(xx.timer);
            xx.commandAction(xx.dismiss, (Displayable) screens[i][1]);
            shows(midlet, xx);
            assertNotNull(xx.timer);
        }
        assertEquals("Reached highest level: 1", text(xx.scoreForm));
        // a loss still to be handled when About opened goes on with the game
        noBalls();
        ball(15, 15, 1, 1);
        runIntoOwnLine();
        xx.commandAction(xx.dismiss, xx.aboutForm);
        assertNotNull(xx.timer);
        // a paused game stays paused
        xx.commandAction(xx.pause, xx);
        xx.commandAction(xx.help, xx);
        xx.commandAction(xx.dismiss, xx.helpForm);
        assertNull(xx.timer);
    }

    @Test
    public void exit() throws Exception {
        xx.commandAction(xx.dismiss, xx.aboutForm);
        xx.commandAction(xx.quit, xx);
        assertNull(xx.timer);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // the host's destroyApp ends it too
        XonixMIDlet other = start("memory");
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
        steps(corner, 1, 1);
        steps(corner, 2, 2);

        Ball wall = ball(1, 5, -1, 1);
        steps(wall, 1, 6);
        assertEquals(Xonix.EMPTY | Xonix.BALL, xx.field[1][6]);
        assertEquals(Xonix.EMPTY, xx.field[1][5]);

        xx.field[11][11] = Xonix.FILLED;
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
        assertTrue(xx.end);
        ticks(1);
        assertEquals(2, xx.lifes);
    }
}
