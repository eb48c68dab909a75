/*
 * Runs one Xonix game on a MIDP canvas, keeping the whole board in field as a grid of bit flags
 * for border, filled ground, the line being drawn, balls and the conqueror. A java.util.Timer runs
 * a Clock task built with this object as its Timed target every 250 ms, and tick steps the
 * conqueror and every ball, then redraws. The public setConq, setBall, removeConq and removeBall
 * update cell flags and queue each touched cell in changed, which paintScreen draws into an
 * offscreen image that paint copies to the screen. When a line closes on filled ground, fill
 * claims each ball-free region and hasWon checks the 60 percent goal. Commands and forms switch
 * between play, pause, help, scores and language choice, with stopGame and continueGame stopping
 * and starting the timer.
 */
package hu.allario.mobile.games.xonix;

import hu.allario.mobile.games.common.Clock;
import hu.allario.mobile.games.common.Point;
import hu.allario.mobile.games.common.Timed;

import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Represents one Xonix game field.
 *
 */
public class Xonix extends Canvas implements CommandListener, Timed {
   /// Parent display.
   Display disp;

   // conqueror
   Conqueror conq;

   // Languages
   Languages lang = new Languages();

   // balls
   Vector balls = new Vector();

   // points to redraw
   public Vector changed = new Vector();

   /// Game area length (X).
   public static int width = 20;
   /// Game area degth (Y).
   public static int height = 30;
   /// Conqueror reference.
   public static final int CONQ = 2;
   /// Ball reference.
   public static final int BALL = 8;
   /// Area is filled already.
   public static final int FILLED = 16;
   /// Area is free.
   public static final int EMPTY = 1;
   /// Connector line.
   public static final int LINE = 4;
   /// Mark for marked area.
   public static final int PERHAPS = 32;
   /// Mark for dangerous area.
   public static final int WRONG = 64;

   /// Game field. Contains the status of the whole game area.
   public int field[][];

   /// Conqueror moving timer.
   Clock clock = new Clock(this);
   /**
    * Null whenever the game is not running; stopGame and continueGame use this as the running
    * test, so at most one Timer exists at a time.
    */
   Timer timer = null;

   /// True if drawing a line currently.
   boolean line = false;
   /// Determines if a ball could reach the conq.
   boolean good = true;
   /// Was died or not.
   boolean end = false;
   /// Game is paused.
   boolean paused = false;
   /// Game is over.
   boolean ended = false;
   /// Stores the player life count.
   int lifes = 3;
   /// Stores the level number.
   int level = 1;

   /**
    * These Command objects are rebuilt by updateTexts, and commandAction compares by identity, so
    * every check always uses whatever object the field holds now.
    */
   Command pause = new Command(Languages.Pause, Command.STOP, 1);
   Command next = new Command(Languages.NextLevel, Command.OK, 1);
   Command dismiss = new Command(Languages.Ok, Command.OK, 1);
   /**
    * Kept apart from dismiss so that closing the end form marks the game as ended and offers a new
    * game, instead of resuming play.
    */
   Command dismiss2 = new Command(Languages.Ok, Command.OK, 1);
   Command cont = new Command(Languages.Continue, Command.STOP, 1);
   Command newgame = new Command(Languages.New, Command.OK, 1);
   Command language = new Command(Languages.Language, Command.OK, 4);
   Command about = new Command(Languages.About, Command.OK, 5);
   Command help = new Command(Languages.Help, Command.OK, 4);
   Command toplevel = new Command(Languages.Toplist, Command.OK, 2);
   Command quit = new Command(Languages.Exit, Command.OK, 3);

   /**
    * When true the next paintScreen repaints every cell; otherwise only cells queued in changed
    * are redrawn.
    */
   boolean allpaint = true;

   /// Stores the actual high level.
   int highlevel = 1;
   /**
    * Each form is created here and again in updateTexts, so its text follows the selected
    * language.
    */
   Form aboutForm = null;
   Form helpForm = null;
   Form resultsForm = null;
   Form endForm = null;
   Form scoreForm = null;
   /**
    * Set at the start of a tick's step and cleared at the end of paintScreen, so a tick that
    * arrives while the last one is still drawing does nothing.
    */
   boolean working = false;
   MIDlet parent;

   /**
    * Double buffer: ticks draw into it and paint only copies it, so the canvas never shows a
    * half-drawn board.
    */
   Image offscreen = null;

    /**
     * Constructor. 
     * @param disp Display.
     * @param parent Midlet parent.
     */
    Xonix(Display disp, MIDlet parent) {
        // Language choice lands in commandAction through the d.equals(lang.selectLang) branch.
        lang.selectLang.setCommandListener(this);
        this.disp = disp;
        this.parent = parent;
        // Conqueror.LENGTH is the shared cell size in pixels; it is raised to at least a twentieth
        // of each screen side, so the larger side decides it.
        if (getWidth() / 20 > Conqueror.LENGTH) {
            Conqueror.LENGTH = getWidth() / 20;
        }

        if (getHeight() / 20 > Conqueror.LENGTH) {
            Conqueror.LENGTH = getHeight() / 20;
        }

        // Example on a 240x320 screen with a smaller starting LENGTH: 240/20 = 12, 320/20 = 16, so
        // LENGTH = 16, giving a 15 by 20 grid.
        offscreen = Image.createImage(getWidth(), getHeight());
        width = getWidth() / Conqueror.LENGTH;
        height = getHeight() / Conqueror.LENGTH;
        // The grid size depends on the screen, so width and height, which are static, change with
        // each new Xonix.
        field = new int[width][height];

        addCommand(pause);
        addCommand(toplevel);
        addCommand(help);
        addCommand(about);
        addCommand(language);
        addCommand(quit);

        setCommandListener(this);

        aboutForm = new Form(Languages.About);
        aboutForm.append(Languages.IntroLong);
        aboutForm.addCommand(dismiss);
        aboutForm.setCommandListener(this);

        helpForm = new Form(Languages.Help);
        helpForm.append(Languages.HelpDescription);
        helpForm.addCommand(dismiss);
        helpForm.setCommandListener(this);

        resultsForm = new Form(Languages.Toplist);
        // Only a placeholder item at index 0; setConq replaces it with set(0, ...) when a level is
        // won.
        resultsForm.append(Languages.FinishedLevel + level);
        resultsForm.addCommand(next);
        resultsForm.setCommandListener(this);

        endForm = new Form(Languages.End);
        endForm.append(Languages.ReachedHighscore + level + "!");
        endForm.addCommand(dismiss2);
        endForm.setCommandListener(this);

        scoreForm = new Form(Languages.Highscore);
        scoreForm.addCommand(dismiss);
        scoreForm.setCommandListener(this);
        // The stored best level is read once here and again in updateTexts; died compares the
        // level against it.
        highlevel = HighScore.readHighScore();
        scoreForm.append(Languages.ShowHighscore + highlevel);

        end = false;
        line = false;
        // Builds level 1 without starting the timer; start or continueGame must run before the
        // game moves.
        generateGame(level);
    }

    /**
     * Starts the game from the beginning.
     */
    public void start() {
        // Uses the current level, so after next has increased level the new board gets one more
        // ball.
        generateGame(level);
        restart();
    }

    /**
     * Restarts the game.
     */
    public void restart() {
        // Clearing end must come before the timer restarts, or the first tick would treat the
        // player as dead again.
        end = false;
        line = false;
        continueGame();
    }

    /**
     * Generates a game table, with balls and conquer field. The border is
     * filled, the inner cells are emptied.
     * @param lev Actual level number.
     */
    private void generateGame(int lev) {
        // Old Ball objects are dropped first; the loop below builds a fresh set.
        balls.removeAllElements();

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // The border ring is FILLED without the EMPTY bit, which stops isGood's flood fill
                // before it can leave the array.
                if ((i == 0) || (i == width - 1) || (j == 0) || (j == height - 1)) {
                    this.field[i][j] = this.FILLED;
                } else {
                    this.field[i][j] = this.EMPTY;
                }
            }
        }

        // The conqueror is rebuilt after the grid is reset, so its own setup sees a clean field.
        this.conq = new Conqueror(this);

        Random rand = new Random();
        int nball = 0;

        // One ball per level number; a draw that hits a cell whose BALL bit is set is skipped, so
        // the loop keeps drawing until lev balls exist.
        while (nball < lev) {
            // x is drawn from 1 to width - 2 and y from 1 to height - 2, so balls always start
            // inside the border.
            int x = 1 + Math.abs(rand.nextInt()) % (this.width - 2);
            int y = 1 + Math.abs(rand.nextInt()) % (this.height - 2);

            // Each axis gets speed 1 and a random sign, so every ball starts on one of the four
            // diagonals.
            int dx = 1;

            // pozitiv vagy negativ iranyba
            int signx = Math.abs(rand.nextInt()) % 2;
            int dy = 1;
            int signy = Math.abs(rand.nextInt()) % 2;

            if (signx == 1) {
                dx = -dx;
            }

            if (signy == 1) {
                dy = -dy;
            }

            if ((field[x][y] & this.BALL) == 0) {
                balls.addElement(new Ball(this, x, y, dx, dy));
                nball++;
            }
        }

        allpaint = true;
    }

    /**
     * Marks the empty region reachable from the given cell and clears the
     * good flag if a ball is inside it.
     * @param x X coord.
     * @param y Y coord.
     */
    private void isGood(int x, int y) {
        // Any ball in the region reached so far clears good, and the region is then kept unfilled.
        if ((this.field[x][y] & this.BALL) > 0) {
            good = false;
        }

        // PERHAPS marks a cell as visited, so the recursion never enters a cell twice.
        this.field[x][y] |= this.PERHAPS;

        // A neighbour is entered only if it is EMPTY, not yet marked and not part of the line;
        // border cells lack EMPTY, so x - 1 and x + 1 stay in range.
        if (((this.field[x - 1][y] & this.EMPTY) > 0) && ((this.field[x - 1][y] & this.PERHAPS) == 0) && ((this.field[x - 1][y] & this.LINE) == 0)) {
            isGood(x - 1, y);
        }

        if (((this.field[x + 1][y] & this.EMPTY) > 0) && ((this.field[x + 1][y] & this.PERHAPS) == 0) && ((this.field[x + 1][y] & this.LINE) == 0)) {
            isGood(x + 1, y);
        }

        if (((this.field[x][y + 1] & this.EMPTY) > 0) && ((this.field[x][y + 1] & this.PERHAPS) == 0) && ((this.field[x][y + 1] & this.LINE) == 0)) {
            isGood(x, y + 1);
        }

        if (((this.field[x][y - 1] & this.EMPTY) > 0) && ((this.field[x][y - 1] & this.PERHAPS) == 0) && ((this.field[x][y - 1] & this.LINE) == 0)) {
            isGood(x, y - 1);
        }
    }

    /**
     * Fills in the conqered areas.
     */
    private void fill() {
        // Turns the finished line into filled ground first, so the regions it split apart become
        // separate for the flood fill below.
        for (int i = 0; i < this.width; i++) {
            for (int j = 0; j < this.height; j++) {
                if ((this.field[i][j] & this.LINE) > 0) {
                    this.field[i][j] = this.FILLED;
                    changed.addElement(new Point(i, j));
                }
            }
        }

        for (int i = 0; i < this.width; i++) {
            for (int j = 0; j < this.height; j++) {
                // Each unvisited empty cell seeds one flood fill over its whole region; regions
                // that held a ball are tagged WRONG so later seeds inside them are skipped.
                if (((this.field[i][j] & this.EMPTY) > 0) && ((this.field[i][j] & this.WRONG) == 0) && ((this.field[i][j] & this.PERHAPS) == 0)) {
                    good = true;

                    this.isGood(i, j);

                    if (good) {
                        for (int k = 0; k < this.width; k++) {
                            for (int l = 0; l < this.height; l++) {
                                if ((this.field[k][l] & this.PERHAPS) > 0) {
                                    // Converts a claimed cell to plain FILLED: for EMPTY plus
                                    // PERHAPS (33), dropping PERHAPS gives 1, OR-ing FILLED gives
                                    // 17 and the decrement clears the EMPTY bit, giving 16.
                                    this.field[k][l] -= this.PERHAPS;
                                    this.field[k][l] |= this.FILLED;
                                    this.field[k][l]--;
                                    changed.addElement(new Point(k, l));
                                }
                            }
                        }
                    } else {
                        // A region with a ball stays empty; PERHAPS becomes WRONG so the outer
                        // scan does not seed it again.
                        for (int k = 0; k < this.width; k++) {
                            for (int l = 0; l < this.height; l++) {
                                if ((this.field[k][l] & this.PERHAPS) > 0) {
                                    this.field[k][l] -= this.PERHAPS;
                                    this.field[k][l] += this.WRONG;
                                }
                            }
                        }
                    }
                }
            }
        }

        // WRONG only matters during this call, so it is cleared before returning to keep the field
        // in the same bit state as before.
        for (int i = 0; i < this.width; i++) {
            for (int j = 0; j < this.height; j++) {
                if ((this.field[i][j] & this.WRONG) > 0) {
                    this.field[i][j] -= this.WRONG;
                }
            }
        }
    }

    /**
     * Tests if a level is finished or not.
     * @return True if level is ended.
     */
    private boolean hasWon() {
        // Starts at minus the border size, 2*width + 2*height - 4, so the count below gives only
        // interior filled cells.
        int filled = -2 * this.width + -2 * this.height + 4;

        for (int i = 0; i < this.width; i++) {
            for (int j = 0; j < this.height; j++) {
                if ((this.field[i][j] & this.FILLED) > 0) {
                    filled++;
                }
            }
        }

        // Integer percentage of the interior. On a 20 by 30 grid the interior is 18*28 = 504
        // cells; 307 filled gives 30700/504 = 60, not enough, while 308 gives 61 and wins.
        if ((filled * 100 / ((this.height - 2) * (this.width - 2))) > 60) {
            return true;
        }

        return false;
    }

    /**
     * Painter of double buffer.
     * @param g Graphics object.
     */
    public void paint(Graphics g) {
        // Only copies the buffer; all board drawing happens in paintScreen.
        g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Repaints the whole screen, if required.
     * @param g Graphics object.
     */
    public void paintScreen(Graphics g) {
        // The leftover pixels from the integer division of screen size by LENGTH are split evenly
        // on both sides, so the grid is centred.
        int xdummy = (getWidth() - this.width * Conqueror.LENGTH) / 2;
        int ydummy = (getHeight() - this.height * Conqueror.LENGTH) / 2;

        if (allpaint) {
            // White background (0xFFFFFF) for the full redraw.
            g.setColor(16777215);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(0);

            for (int i = 0; i < this.width; i++) {
                for (int j = 0; j < this.height; j++) {
                    this.paintField(g, i, j, xdummy, ydummy);
                }
            }

            allpaint = false;
        } else {
            // Cells may appear more than once in changed; drawing one twice just paints the same
            // result again.
            for (Enumeration elements = changed.elements(); elements.hasMoreElements();) {
                Point tmp = (Point) elements.nextElement();
                paintField(g, tmp.x, tmp.y, xdummy, ydummy);
            }

            // Emptied after drawing, so the next tick queues only its own changes.
            changed.removeAllElements();
        }

        working = false;
    }

    /**
     * Redraws the given field to buffer.
     * @param g Graphics object.
     * @param i Coord x.
     * @param j Coord y.
     * @param xdummy Buffer left indent.
     * @param ydummy Buffer top indent.
     */
    void paintField(Graphics g, int i, int j, int xdummy, int ydummy) {
        // An empty cell gets a white base, then a red square for the line, a black disc for a ball
        // and a white outline for the conqueror, drawn in that order so later marks sit on top.
        if (((this.field[i][j] & this.EMPTY) > 0) && ((this.field[i][j] & this.FILLED) == 0)) {
            if ((this.field[i][j] & this.EMPTY) > 0) {
                g.setColor(16777215);
                g.fillRect(xdummy + (i * Conqueror.LENGTH), ydummy + (j * Conqueror.LENGTH), Conqueror.LENGTH, Conqueror.LENGTH);
            }

            if ((this.field[i][j] & this.LINE) > 0) {
                g.setColor(16711680);
                g.fillRect(xdummy + (i * Conqueror.LENGTH), ydummy + (j * Conqueror.LENGTH), Conqueror.LENGTH, Conqueror.LENGTH);
            }

            if ((this.field[i][j] & this.BALL) > 0) {
                g.setColor(0);
                g.fillArc(xdummy + (i * Conqueror.LENGTH), ydummy + (j * Conqueror.LENGTH), Conqueror.LENGTH, Conqueror.LENGTH, 0, 360);
            }

            if ((this.field[i][j] & this.CONQ) > 0) {
                g.setColor(16777215);
                g.drawRect(xdummy + (i * Conqueror.LENGTH), ydummy + (j * Conqueror.LENGTH), Conqueror.LENGTH - 1, Conqueror.LENGTH - 1);
            }
        } else if ((this.field[i][j] & this.FILLED) > 0) {
            g.setColor(0);
            g.fillRect(xdummy + (i * Conqueror.LENGTH), ydummy + (j * Conqueror.LENGTH), Conqueror.LENGTH, Conqueror.LENGTH);

            if ((this.field[i][j] & this.CONQ) > 0) {
                g.setColor(16777215);
                g.drawRect(xdummy + (i * Conqueror.LENGTH), ydummy + (j * Conqueror.LENGTH), Conqueror.LENGTH - 1, Conqueror.LENGTH - 1);
            }
        } else {
            // Yellow covers any cell with neither EMPTY nor FILLED set.
            g.setColor(16776960);
            g.fillRect(xdummy + (i * Conqueror.LENGTH), ydummy + (j * Conqueror.LENGTH), Conqueror.LENGTH, Conqueror.LENGTH);
        }
    }

    /**
     * Conqueror moving keyboard handler.
     * @param keyCode Pressed key.
     */
    public void keyPressed(int keyCode) {
        // getGameAction maps device keys to directions; FIRE halts the conqueror and every other
        // key is ignored.
        switch (this.getGameAction(keyCode)) {
            case Canvas.DOWN:
                this.conq.moveDown();

                break;
            case Canvas.FIRE:
                this.conq.moveStop();

                break;
            case Canvas.LEFT:
                this.conq.moveLeft();

                break;
            case Canvas.RIGHT:
                this.conq.moveRight();

                break;
            case Canvas.UP:
                this.conq.moveUp();

                break;

            default:

                // nincs hatasa
                break;
        }
    }

    /**
     * Sets the ball flags on the given field.
     * @param x Coord x.
     * @param y Coord y.
     */
    public void setBall(int x, int y) {
        // A ball landing on the line kills the player; the next tick handles the death.
        if ((this.field[x][y] & this.LINE) > 0) {
            this.end = true;
        }

        this.field[x][y] |= this.BALL;
        changed.addElement(new Point(x, y));
    }

    /**
     * Sets the connector flags on the given field. 
     * @param x Coord x.
     * @param y Coord y.
     */
    public void setConq(int x, int y) {
        // The conqueror on fresh empty ground extends the line and starts line mode.
        if (((this.field[x][y] & this.EMPTY) > 0) && ((this.field[x][y] & this.LINE) == 0) && ((this.field[x][y] & this.BALL) == 0)) {
            this.field[x][y] |= this.LINE;
            this.line = true;
        } else if (((this.field[x][y] & this.BALL) > 0) || ((this.field[x][y] & this.LINE) > 0)) {
            end = true;
        } else if (((this.field[x][y] & this.FILLED) > 0) && this.line) {
            this.line = false;
            this.fill();
            conq.moveStop();

            if (hasWon()) {
                stopGame();
                resultsForm.set(0, new StringItem("", Languages.FinishedLevel + level + "!"));
                disp.setCurrent(resultsForm);
            }
        }

        // The CONQ bit is added in every case so the cell draws with the conqueror's outline.
        this.field[x][y] |= this.CONQ;
        changed.addElement(new Point(x, y));
    }

    /**
     * Removes ball flags.
     * @param x Coord x.
     * @param y Coord y.
     */
    public void removeBall(int x, int y) {
        if ((this.field[x][y] & this.BALL) > 0) {
            // Checked first so that subtracting BALL never hits a cell without that bit.
            this.field[x][y] -= this.BALL;
            changed.addElement(new Point(x, y));
        }
    }

    /**
     * Removes conqueror flags. 
     * @param x Coord x.
     * @param y Coord y.
     */
    public void removeConq(int x, int y) {
        // Subtracts without a check, so callers must only pass the cell that currently holds the
        // CONQ bit.
        this.field[x][y] -= this.CONQ;
        changed.addElement(new Point(x, y));
    }

    /**
     * Clock timer ticker.
     */
    public void tick() {
        // elmozog a teglalap
        if (!end) {
            // A tick that finds the previous one still drawing is dropped rather than queued.
            if (working) {
                // try later
            } else {
                working = true;

                conq.step();

                Enumeration ballenum = balls.elements();

                while (ballenum.hasMoreElements()) {
                    ((Ball) ballenum.nextElement()).step();
                }

                // Redraws into the buffer first, then repaint asks the platform to call paint and
                // copy it.
                this.paintScreen(offscreen.getGraphics());
                this.repaint();
            }
        } else {
            // On death the timer stops first, so no tick runs while the board is being reset.
            stopGame();
            lifes--;

            if (lifes > 0) {
                // Removes the broken line and the conqueror mark everywhere, leaving filled ground
                // and balls as they are.
                for (int k = 0; k < this.width; k++) {
                    for (int l = 0; l < this.height; l++) {
                        if ((this.field[k][l] & this.LINE) > 0) {
                            this.field[k][l] -= this.LINE;
                        }

                        if ((this.field[k][l] & this.CONQ) > 0) {
                            this.field[k][l] -= this.CONQ;
                        }
                    }
                }

                conq.moveStop();
                // The conqueror goes back to the top-left border cell and a full repaint is
                // requested before the timer restarts.
                conq.setCoordinate(0, 0);
                allpaint = true;
                restart();
            } else {
                // With no lives left the end form is shown and pause is removed, so the timer
                // stays stopped until newgame.
                this.died();
                line = false;
                this.removeCommand(pause);
            }
        }
    }

    /**
     * Death handler. Prompts death message.
     */
    public void died() {
        // Only a level above the stored best is saved, cast to a byte.
        if (level > highlevel) {
            highlevel = level;
            endForm.set(0, new StringItem("", Languages.ReachedHighscore + level + "!"));
            HighScore.saveHighScore((byte) highlevel);
        } else {
            endForm.set(0, new StringItem("", Languages.NormalEnd + level + Languages.NormalEnd2 + String.valueOf(highlevel) + "!"));
        }

        disp.setCurrent(endForm);
    }

    /**
     * Command handler.
     * @param c Called command.
     * @param d Displayable. 
     */
    public void commandAction(Command c, Displayable d) {
        // New game resets lives to 3 and level to 1, then builds and starts a fresh board.
        if (c == newgame) {
            allpaint = true;
            paused = false;
            removeCommand(newgame);
            ended = false;
            addCommand(pause);
            lifes = 3;
            level = 1;
            start();
        } else if (c == pause) {
            // Pause stops the timer and swaps the pause command for continue.
            allpaint = true;
            paused = true;
            stopGame();
            removeCommand(pause);
            addCommand(cont);
        } else if (c == cont) {
            paused = false;
            allpaint = true;
            removeCommand(cont);
            addCommand(pause);
            // The timer restarts unless the game is over; a pending death is handled at its tick.
            parent.resumeRequest();

            if (!ended) {
                continueGame();
            }
        } else if (c == next) {
            // Next level adds a ball because start builds the board with the increased level.
            allpaint = true;
            level++;
            disp.setCurrent(this);
            start();
        } else if (c == toplevel) {
            // Showing any info form stops the timer; dismiss restarts it unless the game is paused
            // or over.
            allpaint = true;
            stopGame();
            scoreForm.set(0, new StringItem("", Languages.ShowHighscore + highlevel));
            disp.setCurrent(scoreForm);
        } else if (c == help) {
            allpaint = true;
            stopGame();
            disp.setCurrent(helpForm);
        } else if (c == about) {
            allpaint = true;
            stopGame();
            disp.setCurrent(aboutForm);
        } else if (c == dismiss) {
            disp.setCurrent(this);
            allpaint = true;

            if (!ended && !paused) {
                continueGame();
            }
        } else if (c == dismiss2) {
            // Closing the end form leaves the timer stopped and offers only newgame to start
            // again.
            allpaint = true;
            disp.setCurrent(this);
            ended = true;
            addCommand(newgame);
        } else if (c == quit) {
            stopGame();
            parent.notifyDestroyed();
        } else if (c == language) {
            allpaint = true;
            stopGame();
            disp.setCurrent(lang.selectLang);
        } else if (d.equals(lang.selectLang)) {
            // List positions 0 to 3 are stored as language codes 1 to 4; any other index saves
            // nothing.
            int selected = lang.selectLang.getSelectedIndex();

            if (selected == 0) {
                lang.saveLanguage((byte) 1);
            }

            if (selected == 1) {
                lang.saveLanguage((byte) 2);
            }

            if (selected == 2) {
                lang.saveLanguage((byte) 3);
            }

            if (selected == 3) {
                lang.saveLanguage((byte) 4);
            }

            // Read before replaceLanguage, since that call may set initialized; the first choice,
            // made from startApp, leads to the about form instead of the game.
            boolean firstTime = !lang.initialized;
            lang.replaceLanguage();
            updateTexts();

            if (firstTime) {
                disp.setCurrent(aboutForm);
            } else {
                disp.setCurrent(this);
                allpaint = true;

                if (!paused && !ended) {
                    continueGame();
                }
            }
        }
    }

    /**
     * Updates texts for command buttons on menu.
     */
    public void updateTexts() {
        // Removal mirrors the add logic at the end, because removeCommand needs the current
        // objects before the fields are replaced.
        if (!paused) {
            this.removeCommand(pause);
        } else {
            this.removeCommand(cont);
        }

        if (ended) {
            this.removeCommand(newgame);
        }

        this.removeCommand(toplevel);
        this.removeCommand(help);
        this.removeCommand(about);
        this.removeCommand(quit);
        this.removeCommand(language);

        // Command labels are fixed once built in MIDP, so every command is recreated to pick up
        // the new language strings.
        pause = new Command(Languages.Pause, Command.STOP, 1);
        next = new Command(Languages.NextLevel, Command.OK, 1);
        dismiss = new Command(Languages.Ok, Command.OK, 1);
        dismiss2 = new Command(Languages.Ok, Command.OK, 1);
        cont = new Command(Languages.Continue, Command.STOP, 1);
        newgame = new Command(Languages.New, Command.OK, 1);
        language = new Command(Languages.Language, Command.OK, 4);
        about = new Command(Languages.About, Command.OK, 5);
        help = new Command(Languages.Help, Command.OK, 4);
        toplevel = new Command(Languages.Toplist, Command.OK, 2);
        quit = new Command(Languages.Exit, Command.OK, 3);
        aboutForm = new Form(Languages.About);
        aboutForm.append(Languages.IntroLong);
        aboutForm.addCommand(dismiss);
        aboutForm.setCommandListener(this);

        helpForm = new Form(Languages.Help);
        helpForm.append(Languages.HelpDescription);
        helpForm.addCommand(dismiss);
        helpForm.setCommandListener(this);

        resultsForm = new Form(Languages.Toplist);
        resultsForm.append(Languages.FinishedLevel + level);
        resultsForm.addCommand(next);
        resultsForm.setCommandListener(this);

        endForm = new Form(Languages.End);
        endForm.append(Languages.ReachedHighscore + level + "!");
        endForm.addCommand(dismiss2);
        endForm.setCommandListener(this);

        scoreForm = new Form(Languages.Highscore);
        scoreForm.addCommand(dismiss);
        scoreForm.setCommandListener(this);
        highlevel = HighScore.readHighScore();
        scoreForm.append(Languages.ShowHighscore + highlevel);

        // The game menu gets pause while playing, continue while paused, and newgame once ended.
        if (!paused && !ended) {
            this.addCommand(pause);
        } else if (paused) {
            this.addCommand(cont);
        }

        if (ended) {
            this.addCommand(newgame);
        }

        this.addCommand(toplevel);
        this.addCommand(help);
        this.addCommand(about);
        this.addCommand(language);
        this.addCommand(quit);
    }

    /**
     * Stops the conqueror-movement.
     */
    private void stopGame() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot be reused, so the reference is dropped and
            // continueGame builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Continues the conqueror-movement.
     */
    private void continueGame() {
        // Only starts when no timer runs, so repeated calls never create a second ticking timer.
        if (timer == null) {
            timer = new Timer();
            // A TimerTask can be scheduled only once, so each restart needs a new Clock; the 250
            // ms delay and period give four ticks a second.
            clock = new Clock(this);
            timer.scheduleAtFixedRate(clock, 250, 250);
        }
    }
}
