/*
 * Checks the language choice by starting XonixMIDlet in MicroEmulator with the helpers from
 * XonixTest. The first test clears the emulator's folder and uses the "file" record store, so a
 * choice made at one start must be read back at the next. The second test uses the "memory" store
 * and opens the list from a running game, then checks that the game resumes, or stays paused, with
 * the new labels.
 */
package hu.allario.mobile.games.xonix;

import static hu.allario.mobile.games.xonix.XonixTest.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * Choosing the language, through XonixMIDlet started in MicroEmulator as the host starts it.
 */
public class LanguageTest {

    /**
     * Deletes depth first, because a directory can only be removed once it is empty; listFiles
     * gives null for a plain file or a missing path, and the loop guard covers that.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @Test
    public void firstChoiceIsStoredAndAppliedAtTheNextStart() throws Exception {
        // With no earlier choice stored, the first start must show the language list.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        XonixMIDlet midlet = start("file");
        Xonix game = midlet.game;
        shows(midlet, game.lang.selectLang);
        String[] names = {"Magyar", "English", "Deutsch", "Česky"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], game.lang.selectLang.getString(i));
        }
        // Index 2 is Deutsch, and readLanguage then gives 3, so the stored value is the list index
        // plus one.
        choose(game, 2);
        shows(midlet, game.aboutForm);
        assertEquals(3, game.lang.readLanguage());
        assertEquals("Infos", game.aboutForm.getTitle());
        assertEquals("Beenden", game.quit.getLabel());
        assertEquals("Hilfe", game.help.getLabel());
        assertTrue(commands(game).contains(game.quit));
        game.commandAction(game.quit, game);

        // This second start uses the same file store, so the saved German choice skips the list
        // and goes straight to About.
        midlet = start("file");
        game = midlet.game;
        shows(midlet, game.aboutForm);
        assertTrue(game.lang.initialized);
        assertEquals("Infos", game.aboutForm.getTitle());
        assertEquals("Weiter", game.cont.getLabel());
        game.commandAction(game.quit, game);
    }

    @Test
    public void languageMidGameReturnsToTheGame() throws Exception {
        XonixMIDlet midlet = start("memory");
        Xonix game = midlet.game;
        choose(game, 1);
        game.commandAction(game.dismiss, game.aboutForm);
        game.commandAction(game.language, game);
        shows(midlet, game.lang.selectLang);
        // While the list is open, the game clock is stopped.
        assertNull(game.timer);
        choose(game, 3);
        shows(midlet, game);
        assertEquals(4, game.lang.readLanguage());
        assertEquals("Konec", game.quit.getLabel());
        assertTrue(commands(game).contains(game.pause));
        assertNotNull(game.timer);

        // a paused game stays paused, with Continue in the new language
        game.commandAction(game.pause, game);
        game.commandAction(game.language, game);
        // Index 0 is Magyar, so Continue must read in Hungarian after the switch.
        choose(game, 0);
        shows(midlet, game);
        assertNull(game.timer);
        assertTrue(commands(game).contains(game.cont));
        assertEquals("Folytatás", game.cont.getLabel());
        game.commandAction(game.quit, game);
    }
}
