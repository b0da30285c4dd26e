/*
 * Walks the main menu of a freshly started MIDlet: Help, About and Play each open their screen and
 * lead back to the menu titled MillGame. Exit ends the MIDlet, so the emulator's current MIDlet is
 * no longer this one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void mainMenuOpensHelpAboutAndPlayWithWaysBackAndExitEndsTheMidlet() {
        MillGame game = Phone.start();
        assertEquals(game.startScreen, Phone.current());

        Phone.choose("Help");
        Phone.waitFor("Help");
        Phone.press("Menu");
        Phone.waitFor("MillGame");

        Phone.choose("About");
        Phone.waitFor("About");
        Phone.press("Menu");
        Phone.waitFor("MillGame");

        Phone.choose("Play");
        Phone.waitFor("Select connection type");
        Phone.press("Back");
        Phone.waitFor("MillGame");

        Phone.choose("Exit");
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
