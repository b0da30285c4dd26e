/*
 * Tests the board rules directly and through keys. A board is built by moving the cursor and
 * marking yellow pieces; a take calls deselect on the cursor's cell, which must refuse each piece
 * in a mill and accept the one piece outside any. The second test lifts the piece at 3,1 and moves
 * it along its column with the arrow keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    /**
     * The cell bit set for pieces marked with markSelected(true), as the asserts below read it.
     */
    private static final int YELLOW = 0x20;

    private static BoardGame board(int[][] yellow) {
        BoardGame board = new BoardGame();
        for (int[] at : yellow) {
            board.moveCursor(at[0], at[1]);
            board.markSelected(true);
        }
        return board;
    }

    private static boolean take(BoardGame board, int x, int y) {
        board.moveCursor(x, y);
        return board.deselect(true, true);
    }

    @Test
    public void piecesInAMillCannotBeTakenEvenWhenNoOtherIsLeft() {
        // a row, a column, and one piece on no line of three
        BoardGame board = board(new int[][] {{0, 0}, {3, 0}, {6, 0}, {6, 3}, {6, 6}, {1, 1}});
        for (int[] inMill : new int[][] {{0, 0}, {3, 0}, {6, 0}, {6, 3}, {6, 6}}) {
            assertFalse(take(board, inMill[0], inMill[1]));
            assertEquals(YELLOW, board.cells[inMill[0]][inMill[1]] & YELLOW);
        }
        assertTrue(board.hasPieceOutsideMill(true));
        assertTrue(take(board, 1, 1));
        assertEquals(0, board.cells[1][1] & YELLOW);
        assertFalse(board.hasPieceOutsideMill(true));
    }

    @Test
    public void aLiftedPieceMovesAlongTheUpAndDownArrows() {
        MillGame game = Phone.start();
        game.board.moveCursor(3, 1);
        game.board.markSelected(false);
        // The canvas phase and the turn are set by hand instead of by play, so the fire key acts
        // on the piece under the cursor.
        game.canvas.phase = 0x24;
        game.canvas.myTurn = true;
        ScreenManager.showScreen(game.canvas);
        Phone.waitForBoard();

        Phone.key(-5);
        // -2 is down and -1 is up, as Phone.go maps the keys: the piece goes from 3,1 to 3,2 and
        // back.
        Phone.key(-2);
        assertEquals(new Point(3, 2), new Point(game.board.cursorX, game.board.cursorY));
        Phone.key(-1);
        assertEquals(new Point(3, 1), new Point(game.board.cursorX, game.board.cursorY));
    }
}
