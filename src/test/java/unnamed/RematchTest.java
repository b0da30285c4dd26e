/*
 * Loses five blocked games in a row against one rival and answers each rematch a different way.
 * The phone asks and the rival agrees; the rival asks and the phone agrees; the phone asks and is
 * refused; the rival asks and the phone refuses; the phone asks and then cancels. Each agreed
 * rematch, and each new game against the rival invited again from the lobby, must start on an
 * empty board with the phone to move.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class RematchTest {
    // Blue's nine pieces end up surrounded by yellow's, so blue cannot move and loses.
    private static final int[][] BLUE = {{1, 1}, {5, 1}, {5, 5}, {1, 5}, {4, 2}, {4, 3}, {3, 4}, {2, 4}, {2, 3}};
    private static final int[][] YELLOW = {{0, 3}, {6, 3}, {3, 1}, {3, 5}, {2, 2}, {4, 4}, {1, 3}, {5, 3}, {3, 2}};
    /**
     * Rematch frames have no body: protocol id 2 with code 4 asks or agrees, and with code 5
     * refuses.
     */
    private static final byte[] AGAIN = {2, 4};
    private static final byte[] NOT_AGAIN = {2, 5};

    /**
     * The phone and the rival place nine pieces each, in turn; blue is then left without a move,
     * the Lost screen shows, and Play returns to the board.
     */
    private static void loseBlockedGame(Wire rival) throws IOException {
        for (int i = 0; i < 9; i++) {
            Phone.waitForTurn();
            Phone.fire(BLUE[i][0], BLUE[i][1]);
            // Waits for the phone's placement, code 1, before the rival answers, so the placements
            // stay in turn.
            rival.expect(1);
            rival.send(Protocol.buildPlace(YELLOW[i][0], YELLOW[i][1]));
        }
        Phone.waitFor("Lost");
        Phone.press("Play");
        Phone.waitForBoard();
    }

    private static void assertNewGame() {
        Phone.waitForBoard();
        Phone.waitForTurn();
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                assertEquals(0, Phone.cell(x, y));
            }
        }
    }

    /**
     * After a refusal the pair is gone. The phone goes to the lobby, the rival sends code 102,
     * which clears its partner at the server, and the phone invites it again; 119 with "true"
     * accepts.
     */
    private static void playAgain(Wire rival) throws IOException {
        Phone.press("Other opponent");
        FriendsScreen lobby = (FriendsScreen) Phone.waitFor("Internet");
        rival.send(102);
        Phone.waitUntil("rival not listed", () -> Phone.lists(lobby, "rival", 1));
        Phone.talkTo(lobby, "rival");
        rival.expect(106);
        rival.send(119, "true");
        assertNewGame();
    }

    @Test
    public void rematchesStartOnAnEmptyBoardAndEachAnswerIsHeard() throws Exception {
        Wire rival = Wire.startGame();

        loseBlockedGame(rival);
        Phone.press("Restart");
        Phone.waitFor("Restarting");
        assertArrayEquals(AGAIN, rival.expect(4));
        rival.send(AGAIN);
        Phone.waitFor("Notification");
        Phone.press("Play");
        assertNewGame();

        loseBlockedGame(rival);
        // This time the rival asks first, without Restart being pressed on the phone.
        rival.send(AGAIN);
        Phone.waitFor("Another game?");
        Phone.press("Yes");
        assertArrayEquals(AGAIN, rival.expect(4));
        assertNewGame();

        loseBlockedGame(rival);
        Phone.press("Restart");
        rival.expect(4);
        rival.send(NOT_AGAIN);
        assertEquals("Opponent doesn't want to play with you again!", Phone.text(Phone.waitFor("Notification"), 0));
        // Waits until the phone has handled the refusal, so that Restart is no longer offered when
        // it is checked.
        Phone.waitUntil("refusal not handled", () -> !Phone.game.restartPending);
        Phone.press("Ok");
        Phone.waitForBoard();
        assertFalse(Phone.offers("Restart"));
        playAgain(rival);

        loseBlockedGame(rival);
        rival.send(AGAIN);
        Phone.waitFor("Another game?");
        Phone.press("No");
        assertArrayEquals(NOT_AGAIN, rival.expect(5));
        Phone.waitForBoard();
        playAgain(rival);

        loseBlockedGame(rival);
        Phone.press("Restart");
        Phone.waitFor("Restarting");
        // Cancelling the pending request goes out as a refusal, code 5.
        Phone.press("Cancel");
        assertArrayEquals(NOT_AGAIN, rival.expect(5));
        Phone.waitForBoard();
        // New stays offered on the board after the cancel, and it leads back to the connection
        // menu.
        assertTrue(Phone.offers("New"));
        Phone.startAgain();
        // the refusal went once: what comes next is the phone leaving
        assertEquals(110, rival.next()[1]);
    }
}
