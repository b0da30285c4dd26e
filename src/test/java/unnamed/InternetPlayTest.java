/*
 * Logs the phone into the lobby next to two other connections, refuses the first invitation and
 * accepts the second, then checks that the invited phone plays second: its board is flipped and it
 * waits for the rival's placement before placing in reply. Exit in mid-game sends a surrender, and
 * the rival's pairing ends.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InternetPlayTest {

    @Test
    public void theInvitedPhoneRefusesOrAcceptsAndThenPlaysSecond() throws Exception {
        Wire.startServer();
        Phone.start();
        Phone.choose("Play");
        FriendsScreen lobby = Phone.logIn("phone", "secret", true);
        Wire other = Wire.logIn("other", "", false);
        Wire rival = Wire.logIn("rival", "pw", true);
        Phone.waitUntil("rival not listed", () -> Phone.lists(lobby, "rival", 3));

        other.send(109, "other", "phone");
        assertEquals("other invites you to a game!", Phone.text(Phone.waitFor("Invitation"), 0));
        Phone.press("Cancel");
        // A refusal reaches the inviter as a code 115 frame whose first body byte, frame[2], is
        // 16.
        assertEquals(16, other.expect(115)[2]);
        Phone.waitFor("Internet");

        rival.send(109, "rival", "phone");
        Phone.waitFor("Invitation");
        Phone.press("Ok");
        rival.expect(127);
        GameCanvas board = Phone.waitForBoard();
        assertTrue(board.flipped);
        assertFalse(board.myTurn);
        rival.send(Protocol.buildPlace(0, 0));
        Phone.waitForTurn();
        // On a flipped board the rival's piece reads 0x10, the value the phone's own pieces have
        // in an unflipped game.
        assertEquals(0x10, Phone.cell(0, 0));
        Phone.fire(3, 0);
        assertArrayEquals(Protocol.buildPlace(3, 0), rival.expect(1));

        // leaving in the middle of the game surrenders it
        Phone.press("Exit");
        // The surrender is the bare frame of protocol id 2 and code 8; 124 follows, which the
        // server sends to a partner whose pair ends because the other connection closed.
        assertArrayEquals(new byte[] {2, 8}, rival.expect(8));
        rival.expect(124);
    }
}
