package hu.allario.mobile.games.xonix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class.
 *
 */
public class XonixMIDlet extends MIDlet {
   Display disp = Display.getDisplay(this);

   // csinal egy jatek objektumot
   Xonix game = new Xonix(disp, this);

   /**
    * Called by the environment.
    */
   public void startApp() {
      // If a language was already chosen, the app opens on the about form; otherwise selection
      // comes first.
      if (game.lang.initialized) {
         disp.setCurrent(game.aboutForm);
      } else {
         disp.setCurrent(game.lang.selectLang);
      }
   }

   /**
    * Called by the environment.
    */
   public void pauseApp() {
      // Going through the pause command stops the timer and shows Continue.
      game.commandAction(game.pause, game);
      notifyPaused();
   }

   /**
    * Called by the environment.
    *
    * @param unconditional Ignored.
    */
   public void destroyApp(boolean unconditional) {
      notifyDestroyed();
   }
}
