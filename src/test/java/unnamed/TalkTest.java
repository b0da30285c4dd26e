/*
 * Checks that Talk.send blocks its caller while a screen titled Talk shows the bytes as signed
 * decimal numbers run together, so 1, -2, 30 gives 1-230, and that the call returns only after
 * Send is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.allario.mobile.connection.talk.Talk;

import org.junit.Test;

public class TalkTest {

    @Test
    public void sendShowsTheDigitsAndReturnsOnceSendIsChosen() throws Exception {
        Phone.start();
        final Talk talk = new Talk();
        Thread sender = new Thread() {
            public void run() {
                talk.send(new byte[] {1, -2, 30});
            }
        };
        sender.start();
        assertEquals("1-230", Phone.text(Phone.waitFor("Talk"), 0));
        Phone.pause(200);
        assertTrue(sender.isAlive());

        Phone.press("Send");
        sender.join(5000);
        assertTrue(!sender.isAlive());
    }
}
