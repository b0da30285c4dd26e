/*
 * Holds a grid of int bit masks, indexed cells[x][y], and a cursor whose current mask (value) is
 * ORed into the cell under it. Moving the cursor or changing the mask clears those bits from the
 * old cell before setting them on the new one.
 */
package unnamed;

public class Board {
    /**
     * Grid size is static, so resize on any Board changes the bounds that moveCursor checks for
     * every instance.
     */
    public static int width = 7;
    public static int height = 7;
    public int[][] cells;
    public int cursorX = 0;
    public int cursorY = 0;
    public int value;

    /**
     * The new cells array starts zero-filled, so every mark on the board, the cursor mask
     * included, is gone after a resize.
     */
    public final void resize(int width, int height) {
        Board.width = width;
        Board.height = height;
        this.cells = new int[Board.width][Board.height];
    }

    public void resetCursor() {
        this.cursorX = 0;
        this.cursorY = 0;
        this.cells[this.cursorX][this.cursorY] |= this.value;
    }

    public final void setValue(int i) {
        this.cells[this.cursorX][this.cursorY] &= ~this.value;
        this.value = i;
        this.cells[this.cursorX][this.cursorY] |= this.value;
    }

    /**
     * Targets off the board are ignored.
     */
    public final void moveCursor(int x, int y) {
        if (x >= 0) {
            if (x < width) {
                if (y >= 0) {
                    if (y < height) {
                        this.cells[this.cursorX][this.cursorY] &= ~value;
                        this.cursorX = x;
                        this.cursorY = y;
                        this.cells[this.cursorX][this.cursorY] |= value;
                    }
                }
            }
        }
    }

    /**
     * Each step goes through moveCursor, so at an edge nothing happens; for example moveLeft at
     * cursorX 0 targets -1 and is ignored.
     */
    public void moveLeft() {
        moveCursor(this.cursorX - 1, this.cursorY);
    }

    public void moveUp() {
        moveCursor(this.cursorX, this.cursorY - 1);
    }

    public void moveRight() {
        moveCursor(this.cursorX + 1, this.cursorY);
    }

    public void moveDown() {
        moveCursor(this.cursorX, this.cursorY + 1);
    }
}
