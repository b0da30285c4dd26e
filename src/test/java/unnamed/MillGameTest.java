/*
 * Replays a whole scripted game between the phone and a rival connection, one GAME entry per step.
 * The phone's steps are keyed on the board, and each must change the cell and also send exactly
 * the frame the protocol builds for it. The rival's steps go out as those frames. The game must
 * end on the Won screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MillGameTest {

    /**
     * Blue (the phone) and yellow (the rival) place nine pieces each, with mills and captures,
     * then move, and yellow jumps with three pieces until blue takes its last but two.
     */
    private static final String[] GAME = {
        "P place 0,0", "R place 3,0", "P place 0,3", "R place 6,0", "P place 0,6", "P take 3,0",
        "R place 6,3", "P place 6,6", "R place 3,1", "P place 1,1", "R place 4,4", "P place 1,5",
        "R place 2,4", "P place 1,3", "P take 3,1", "R place 4,2", "P place 2,2", "R place 5,5",
        "P place 3,6", "P take 4,4", "R place 5,3",
        "P move 1,3 2,3", "R move 4,2 4,3", "R take 2,3", "P move 0,3 1,3", "P take 6,0",
        "R move 5,5 3,5", "P move 1,3 0,3", "P take 2,4", "R move 3,5 3,4", "P move 0,3 1,3",
        "P take 3,4", "R jump 4,3 2,3", "P move 1,3 0,3", "P take 2,3",
    };

    @Test
    public void aWholeGameIsPlayedAndEveryMoveReachesTheOtherSide() throws Exception {
        Wire rival = Wire.startGame();
        // the phone invited, so it plays blue and moves first
        assertFalse(Phone.game.canvas.flipped);
        for (String step : GAME) {
            // A step splits on spaces and commas into player, action, then two or four
            // coordinates: "P move 1,3 2,3" gives P, move, then x 1, y 3 and the target 2, 3.
            String[] part = step.split("[ ,]");
            int x = Integer.parseInt(part[2]);
            int y = Integer.parseInt(part[3]);
            byte[] frame = part[1].equals("place") ? Protocol.buildPlace(x, y)
                    : part[1].equals("take") ? Protocol.buildRemove(x, y)
                    : part[1].equals("move") ? Protocol.buildMove(x, y, Integer.parseInt(part[4]), Integer.parseInt(part[5]))
                    : Protocol.buildJump(x, y, Integer.parseInt(part[4]), Integer.parseInt(part[5]));
            if (part[0].equals("P")) {
                Phone.waitForTurn();
                // A move is keyed as two fires, first on the piece to lift and then on its target,
                // so x, y become the target, which is the cell checked below.
                if (part[1].equals("move")) {
                    Phone.fire(x, y);
                    x = Integer.parseInt(part[4]);
                    y = Integer.parseInt(part[5]);
                }
                Phone.fire(x, y);
                // After a take the cell must be empty; after a place or a move it must hold the
                // phone's piece, 0x10.
                assertEquals(step, part[1].equals("take") ? 0 : 0x10, Phone.cell(x, y));
                // The rival skips frames until one with the built frame's code, frame[1], and that
                // frame must match the built one byte for byte.
                assertArrayEquals(step, frame, rival.expect(frame[1]));
            } else {
                rival.send(frame);
            }
        }
        Phone.waitFor("Won");
        // Yellow's piece at 5,3 was placed and then never moved or taken, so it still reads 0x20,
        // while 2,3, taken in the last step, is empty.
        assertEquals(0x20, Phone.cell(5, 3));
        assertEquals(0, Phone.cell(2, 3));
    }
}
