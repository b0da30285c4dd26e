/*
 * Plays one started game against a second connection: a chat line typed on the phone must reach
 * the rival as the protocol's encoding of it, a line the rival sends must show under the enemy
 * label, and feedback must reach the server's printed log. One game serves the whole class and
 * test order is not fixed, so each test ends back on the board.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class InGameTest {
    private static Wire rival;

    @BeforeClass
    public static void startGame() throws Exception {
        rival = Wire.startGame();
    }

    @Test
    public void chatLinesReachTheOtherSide() throws Exception {
        // The pound key opens the chat form from the board.
        Phone.key(javax.microedition.lcdui.Canvas.KEY_POUND);
        ChatForm chat = (ChatForm) Phone.waitFor("Chat with opponent!");
        Phone.type(0, "hello");
        Phone.press("Send");
        // The rival skips frames until one with code 111, and it must equal, byte for byte, what
        // the protocol encodes for the line.
        assertArrayEquals(Phone.game.protocol.encode("hello"), rival.expect(111));
        assertEquals("hello", Phone.text(chat, 0));
        Phone.press("Back");
        Phone.waitForBoard();

        rival.send(Phone.game.protocol.encode("hi there"));
        Phone.waitFor("Chat with opponent!");
        // The line arrives on another thread, so the test waits on the form's item count; the
        // enemy's line is then item 1.
        Phone.waitUntil("no line", () -> chat.size() == 3);
        assertEquals("Enemy: ", chat.get(1).getLabel());
        assertEquals("hi there", Phone.text(chat, 1));
        Phone.press("Back");
        Phone.waitForBoard();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Phone.press("Feedback");
        ((TextBox) Phone.waitFor("Send feedback")).setString("nice game");
        Phone.press("Send");
        Phone.waitForBoard();
        // The server's output is collected line by line on its own thread, so the line can appear
        // only after the phone is back on the board.
        Phone.waitUntil("no feedback", () -> Wire.serverLines.contains("Feedback from phone: nice game"));
    }
}
