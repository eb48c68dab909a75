package hu.allario.mobile.games.xonix;

import static hu.allario.mobile.games.xonix.XonixTest.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * Choosing the language, through XonixMIDlet started in MicroEmulator as the host starts it.
 */
public class LanguageTest {

    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @Test
    public void firstChoiceIsStoredAndAppliedAtTheNextStart() throws Exception {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        XonixMIDlet midlet = start("file");
        Xonix xx = midlet.xx;
        shows(midlet, xx.lang.selectLang);
        String[] names = {"Magyar", "English", "Deutsch", "Česky"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], xx.lang.selectLang.getString(i));
        }
        choose(xx, 2);
        shows(midlet, xx.aboutForm);
        assertEquals(3, xx.lang.readLanguage());
        assertEquals("Infos", xx.aboutForm.getTitle());
        assertEquals("Beenden", xx.quit.getLabel());
        assertEquals("Hilfe", xx.help.getLabel());
        assertTrue(commands(xx).contains(xx.quit));
        xx.commandAction(xx.quit, xx);

        midlet = start("file");
        xx = midlet.xx;
        shows(midlet, xx.aboutForm);
        assertTrue(xx.lang.initialized);
        assertEquals("Infos", xx.aboutForm.getTitle());
        assertEquals("Weiter", xx.cont.getLabel());
        xx.commandAction(xx.quit, xx);
    }

    @Test
    public void languageMidGameReturnsToTheGame() throws Exception {
        XonixMIDlet midlet = start("memory");
        Xonix xx = midlet.xx;
        choose(xx, 1);
        xx.commandAction(xx.dismiss, xx.aboutForm);
        xx.commandAction(xx.language, xx);
        shows(midlet, xx.lang.selectLang);
        assertNull(xx.timer);
        choose(xx, 3);
        shows(midlet, xx);
        assertEquals(4, xx.lang.readLanguage());
        assertEquals("Konec", xx.quit.getLabel());
        assertTrue(commands(xx).contains(xx.pause));
        assertNotNull(xx.timer);

        // a paused game stays paused, with Continue in the new language
        xx.commandAction(xx.pause, xx);
        xx.commandAction(xx.language, xx);
        choose(xx, 0);
        shows(midlet, xx);
        assertNull(xx.timer);
        assertTrue(commands(xx).contains(xx.cont));
        assertEquals("Folytatás", xx.cont.getLabel());
        xx.commandAction(xx.quit, xx);
    }
}
