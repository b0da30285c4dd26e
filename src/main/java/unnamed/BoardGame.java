package unnamed;

import java.util.Hashtable;

/**
 * The game board
 */
public final class BoardGame extends Board {
	// Cell flags:
	// * bit 5 (32) -- the spot is player controlled
	// * bit 4 (16) -- the spot is enemy controlled
	/**
	 * The initial layout of the board cells
	 * 
	 * <pre>
	 *  (0/0) (1/0) (2/0) (3/0) (4/0) (5/0) (6/0)
	 *  (0/1) (1/1) (2/1) (3/1) (4/1) (5/1) (6/1)
	 *  (0/2) (1/2) (2/2) (3/2) (4/2) (5/2) (6/2)
	 *  (0/3) (1/3) (2/3) (3/3) (4/3) (5/3) (6/3)
	 *  (0/4) (1/4) (2/4) (3/4) (4/4) (5/4) (6/4)
	 *  (0/5) (1/5) (2/5) (3/5) (4/5) (5/5) (6/5)
	 *  (0/6) (1/6) (2/6) (3/6) (4/6) (5/6) (6/6)
	 * </pre>
	 */
	public static final int[][] LAYOUT = {{4, 2, 2, 10, 2, 2, 6},
			{3, 4, 2, 1, 2, 6, 3}, {3, 3, 4, 14, 6, 3, 3},
			{8, 1, 12, 0, 13, 1, 9}, {3, 3, 5, 15, 7, 3, 3},
			{3, 5, 2, 1, 2, 7, 3}, {5, 2, 2, 11, 2, 2, 7},};

	/**
	 * The neighbours of each board point, indexed by direction: right, down,
	 * left, up (null where there is none)
	 */
	public Hashtable<Point, Point[]> neighbours = new Hashtable<Point, Point[]>();

	/**
	 * The event listener for this board
	 */
	public GameCanvas listener;

	/**
	 * Constructs a new game board
	 */
	public BoardGame() {
		// set the width and height of this board
		this.resize(7, 7);
		// set the flag marking the cursor
		this.value = 1280;

		// add the cursor flag to the cursor's position
		this.cells[this.cursorX][this.cursorY] |= this.value;

		// add the first point
		this.neighbours.put(new Point(0, 0),
				new Point[]{new Point(3, 0), new Point(0, 3), null, null});
		// add the second point
		this.neighbours.put(new Point(3, 0), new Point[]{new Point(6, 0),
				new Point(3, 1), new Point(0, 0), null});
		// add the third point
		this.neighbours.put(new Point(6, 0), new Point[]{null,
				new Point(6, 3), new Point(3, 0), null});
		// add the fourth point
		this.neighbours.put(new Point(1, 1), new Point[]{new Point(3, 1),
				new Point(1, 3), null, null});
		// add the fifth point
		this.neighbours.put(new Point(3, 1), new Point[]{new Point(5, 1),
				new Point(3, 2), new Point(1, 1), new Point(3, 0)});
		// add the sixth point
		this.neighbours.put(new Point(5, 1), new Point[]{null, new Point(5, 3),
				new Point(3, 1), null});
		// add the seventh point
		this.neighbours.put(new Point(0, 3), new Point[]{new Point(1, 3),
				new Point(0, 6), null, new Point(0, 0)});
		// add the eigth point
		this.neighbours.put(new Point(1, 3), new Point[]{new Point(2, 3),
				new Point(1, 5), new Point(0, 3), new Point(1, 1)});
		// add the ninth point
		this.neighbours.put(new Point(2, 3), new Point[]{null, new Point(2, 4),
				new Point(1, 3), new Point(2, 2)});
		// add the tenth point
		this.neighbours.put(new Point(2, 2), new Point[]{new Point(3, 2),
				new Point(2, 3), null, null});
		// add the eleventh point
		this.neighbours.put(new Point(3, 2), new Point[]{new Point(4, 2), null,
				new Point(2, 2), new Point(3, 1)});
		// add the twelveth point
		this.neighbours.put(new Point(4, 2), new Point[]{null, new Point(4, 3),
				new Point(3, 2), null});
		// add the thirteenth point
		this.neighbours.put(new Point(4, 3), new Point[]{new Point(5, 3),
				new Point(4, 4), null, new Point(4, 2)});
		// add the fourteenth point
		this.neighbours.put(new Point(5, 3), new Point[]{new Point(6, 3),
				new Point(5, 5), new Point(4, 3), new Point(5, 1)});
		// add the fifteenth point
		this.neighbours.put(new Point(6, 3), new Point[]{null, new Point(6, 6),
				new Point(5, 3), new Point(6, 0)});
		// add the sixteenth point
		this.neighbours.put(new Point(2, 4), new Point[]{new Point(3, 4), null,
				null, new Point(2, 3)});
		// add the seventeenth point
		this.neighbours.put(new Point(3, 4), new Point[]{new Point(4, 4),
				new Point(3, 5), new Point(2, 4), null});
		// add the eigthteenth point
		this.neighbours.put(new Point(4, 4), new Point[]{null, null,
				new Point(3, 4), new Point(4, 3)});
		// add the ninteenth point
		this.neighbours.put(new Point(1, 5), new Point[]{new Point(3, 5), null,
				null, new Point(1, 3)});
		// add the tweentieth point
		this.neighbours.put(new Point(3, 5), new Point[]{new Point(5, 5),
				new Point(3, 6), new Point(1, 5), new Point(3, 4)});
		// add the tweentyfirst point
		this.neighbours.put(new Point(5, 5), new Point[]{null, null,
				new Point(3, 5), new Point(5, 3)});
		// add the tweentysecond point
		this.neighbours.put(new Point(0, 6), new Point[]{new Point(3, 6), null,
				null, new Point(0, 3)});
		// add the tweentythird point
		this.neighbours.put(new Point(3, 6), new Point[]{new Point(6, 6), null,
				new Point(0, 6), new Point(3, 5)});
		// add the tweentyforth point
		this.neighbours.put(new Point(6, 6), new Point[]{null, null,
				new Point(3, 6), new Point(6, 3)});
	}

	/**
	 * Restores the initial layout and resets the cursor
	 */
	@Override
	public final void resetCursor() {
		// set the cells to their orignal value
		for (int x = 0; x < width; x++) {
			System.arraycopy(LAYOUT[x], 0, this.cells[x], 0, height);
		}
		// reset the cursor
		super.resetCursor();
	}

	/**
	 * Moves the cursor left on the board
	 */
	@Override
	public final void moveLeft() {
		// get the neighbours of the current cursor position
		final Point[] n = this
				.neighbours.get(new Point(this.cursorX, this.cursorY));
		// if there is a neighbour to the left
		if (n[2] != null) {
			// remove the active flag from the origin position
			this.cells[this.cursorX][this.cursorY] &= ~this.value;
			// set the cursor position to the neighbour position
			this.cursorX = n[2].x;
			// Index 2 is the next point with smaller x, for example from (3,0) to (0,0). Every
			// target comes from the table, so the cursor stays on one of the 24 keyed points as
			// long as it starts on one. Any other position makes the lookup return null and n[2]
			// throw.
			this.cursorY = n[2].y;
			// add the active flag to the target position
			this.cells[this.cursorX][this.cursorY] |= this.value;
		}
	}

	/**
	 * Moves the cursor right on the board
	 */
	@Override
	public final void moveRight() {
		// get the neighbours of the current cursor position
		final Point[] n = this
				.neighbours.get(new Point(this.cursorX, this.cursorY));
		// if there is a neighbour to the right
		if (n[0] != null) {
			// remove the active flag from the origin position
			this.cells[this.cursorX][this.cursorY] &= ~this.value;
			// set the cursor position to the neighbour position
			this.cursorX = n[0].x;
			// Index 0 is the next point with larger x, for example from (0,0) to (3,0). The cursor
			// flag is cleared before the move and set after it, which keeps it on exactly one
			// cell.
			this.cursorY = n[0].y;
			// add the active flag to the target position
			this.cells[this.cursorX][this.cursorY] |= this.value;
		}
	}

	/**
	 * Moves the cursor up on the board
	 */
	@Override
	public final void moveUp() {
		// get the neighbours of the current cursor position
		final Point[] n = this
				.neighbours.get(new Point(this.cursorX, this.cursorY));
		// if there is a neighbour upwards
		if (n[3] != null) {
			// remove the active flag from the origin position
			this.cells[this.cursorX][this.cursorY] &= ~this.value;
			// set the cursor position to the neighbour position
			this.cursorX = n[3].x;
			// Index 3 is the next point with smaller y, for example from (3,1) to (3,0).
			this.cursorY = n[3].y;
			// add the active flag to the target position
			this.cells[this.cursorX][this.cursorY] |= this.value;
		}
	}

	/**
	 * Moves the cursor down on the board
	 */
	@Override
	public final void moveDown() {
		// get the neighbours of the current cursor position
		final Point[] n = this.neighbours.get(new Point(this.cursorX,
				this.cursorY));
		// if there is a neighbour downwards
		if (n[1] != null) {
			// remove the active flag from the origin position
			this.cells[this.cursorX][this.cursorY] &= ~this.value;
			// set the cursor position to the neighbour position
			this.cursorX = n[1].x;
			// Index 1 is the next point with larger y, for example from (0,0) to (0,3).
			this.cursorY = n[1].y;
			// add the active flag to the target position
			this.cells[this.cursorX][this.cursorY] |= this.value;
		}
	}

	/**
	 * Marks the current selection if possible and notifies the listener
	 * 
	 * @param opponent
	 *            Selects the 32 flag when <code>true</code>, the 16 flag
	 *            otherwise
	 * @return <code>true</code> if the selection was successful
	 */
	public final boolean select(final boolean opponent) {
		// if it is possible to select the current piece
		if ((this.cells[this.cursorX][this.cursorY] & 0x20) <= 0
				&& (this.cells[this.cursorX][this.cursorY] & 0x10) <= 0) {
			// mark the current position as selected
			if (opponent) {
				// The owner flag is set before countMills runs, because countMills chooses the
				// flag to match from this cell. Setting it first makes the count include lines
				// this piece has just completed.
				this.cells[this.cursorX][this.cursorY] |= 0x20;
			} else {
				this.cells[this.cursorX][this.cursorY] |= 0x10;
			}
			// pass the number of lines completed at this position
			this.listener.setPending(this.countMills((byte) this.cursorX,
					(byte) this.cursorY));
			// listener must be set before select is used. markSelected does the same marking
			// without notifying it.
			return true;
		}
		// A cell already held by either side is left unchanged.
		return false;
	}

	/**
	 * Marks a cell which is controlled by either player
	 * 
	 * @param opponent
	 *            Selects the 32 flag when <code>true</code>, the 16 flag
	 *            otherwise
	 * @return <code>false</code> if marking was not succesful
	 */
	public final boolean markSelected(final boolean opponent) {
		// if it is possible to mark the current piece
		if ((this.cells[this.cursorX][this.cursorY] & 0x20) <= 0
				&& (this.cells[this.cursorX][this.cursorY] & 0x10) <= 0) {
			// mark the current position as selected
			if (opponent) {
				this.cells[this.cursorX][this.cursorY] |= 0x20;
			} else {
				this.cells[this.cursorX][this.cursorY] |= 0x10;
			}
			return true;
		}
		return false;
	}

	/**
	 * Tests whether a cell is free from all players
	 * 
	 * @param c
	 *            The cell's x position
	 * @param r
	 *            The cell's y position
	 * @return Whether the specified cell is free
	 */
	public final boolean isFree(final byte c, final byte r) {
		// Only the owner bits 0x20 and 0x10 decide this. The cursor flag 1280 (0x500) and the
		// layout values 0 to 15 share no bits with them.
		if ((this.cells[c][r] & 0x20) <= 0 && (this.cells[c][r] & 0x10) <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Unmarks the current selection
	 * 
	 * @param opponent
	 *            Clears the 32 flag when <code>true</code>, the 16 flag
	 *            otherwise
	 * @param keepMills
	 *            Indicates whether a piece on a completed line is kept
	 * @return <code>true</code> If the selection was successful,
	 *         <code>false</code> if the selection could not be unmarked
	 */
	public final boolean deselect(final boolean opponent,
			final boolean keepMills) {
		// a piece on a completed line cannot be deselected
		if (keepMills && this.isInMill((byte) this.cursorX, (byte) this.cursorY)) {
			// The completed-line test runs first, so a protected piece is refused even when it
			// belongs to the requested side.
			return false;
		}
		// if the cell does not carry the requested flag
		if ((this.cells[this.cursorX][this.cursorY] & 0x20) == 0 && opponent) {
			// Clearing is refused when the cell lacks the requested owner bit, whether it is empty
			// or held by the other side.
			return false;
		}
		if ((this.cells[this.cursorX][this.cursorY] & 0x10) == 0 && !opponent) {
			return false;
		}
		// remove the selection marking from the current position
		if (opponent) {
			// Only the requested owner bit is cleared; the cursor and layout bits are kept.
			this.cells[this.cursorX][this.cursorY] &= ~0x20;
		} else {
			this.cells[this.cursorX][this.cursorY] &= ~0x10;
		}
		return true;
	}

	/**
	 * Tests whether a player has a piece that is not on a completed line
	 * 
	 * @param opponent
	 *            Tests the 32 flag when <code>true</code>, the 16 flag
	 *            otherwise
	 * @return true if such a piece exists
	 */
	public final boolean hasPieceOutsideMill(final boolean opponent) {
		// look through all cells of the board
		for (int r = 0; r < height; r++) {
			// A player with no pieces has nothing off a completed line, so this also returns false
			// for them.
			for (int c = 0; c < width; c++) {
				if (opponent) {
					if ((this.cells[c][r] & 0x20) > 0
							&& !this.isInMill((byte) c, (byte) r)) {
						return true;
					}
				} else {
					if ((this.cells[c][r] & 0x10) > 0
							&& !this.isInMill((byte) c, (byte) r)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tests whether moves can be made from a cell or not
	 * 
	 * @param c
	 *            The cell's x position
	 * @param r
	 *            The cell's y position
	 * @return <code>true</code> if moves can be made from the specified cell
	 */
	public final boolean canMoveFrom(final byte c, final byte r) {
		// (c, r) must be a keyed point. For any other cell the lookup returns null and the index
		// below throws.
		final Point[] n = this.neighbours.get(new Point(c, r));
		if (n[0] != null && this.isFree(n[0].x, n[0].y)) {
			return true;
		}
		if (n[1] != null && this.isFree(n[1].x, n[1].y)) {
			return true;
		}
		if (n[2] != null && this.isFree(n[2].x, n[2].y)) {
			return true;
		}
		if (n[3] != null && this.isFree(n[3].x, n[3].y)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether moves can be made from a player's cells or not
	 * 
	 * @param opponent
	 *            Whether the cells with the 32 flag should be tested instead
	 *            of those with the 16 flag
	 * @return <code>true</code> if a move can be made
	 */
	public final boolean hasMove(final boolean opponent) {
		// search through all cells
		for (int r = 0; r < height; r++) {
			// In this class owner bits are only set at the cursor, so only keyed points reach
			// canMoveFrom. A player with no pieces has no move.
			for (int c = 0; c < width; c++) {
				if (opponent) {
					if ((this.cells[c][r] & 0x20) > 0
							&& this.canMoveFrom((byte) c, (byte) r)) {
						return true;
					}
				} else {
					if ((this.cells[c][r] & 0x10) > 0
							&& this.canMoveFrom((byte) c, (byte) r)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the number of completed lines of three through a cell
	 * 
	 * @param c
	 *            The x position of the cell in the matrix
	 * @param r
	 *            The y position of the cell in the matrix
	 * @return The number of lines (0 to 2) whose points all carry the same
	 *         owner flag as the given cell
	 */
	private byte countMills(final byte c, final byte r) {
		// An unowned cell falls back to the 0x20 flag, so the count then reflects that side's
		// pieces around it.
		int mask = 0x20;
		if ((this.cells[c][r] & 0x20) > 0) {
			mask = 0x20;
		} else if ((this.cells[c][r] & 0x10) > 0) {
			mask = 0x10;
		}
		byte count = 0;

		// check the line formed with the neighbours 0 and 2
		final Point[] n = this.neighbours.get(new Point(c, r));
		// Indices 0 and 2 are the larger-x and smaller-x points on the same row, so together they
		// form the horizontal line. Indices 1 and 3 are the vertical pair. A middle point needs
		// both neighbours owned.
		if (n[0] != null && n[2] != null) {
			if ((this.cells[n[0].x][n[0].y] & mask) > 0
					&& ((this.cells[n[2].x][n[2].y] & mask) > 0)) {
				count++;
			}
		} else {
			// the cell is at an end of the line
			if (n[0] != null) {
				// At an end point the line is followed two steps in the same direction: for (0,0),
				// (3,0) and then (6,0) are tested. Every end point's neighbour must therefore have
				// a further point in that direction, or this lookup throws.
				if ((this.cells[n[0].x][n[0].y] & mask) > 0
						&& ((this.cells[this.neighbours.get(n[0])[0].x][this.neighbours
								.get(n[0])[0].y] & mask) > 0)) {
					count++;
				}
			} else if (n[2] != null) {
				if ((this.cells[n[2].x][n[2].y] & mask) > 0
						&& ((this.cells[this.neighbours.get(n[2])[2].x][this.neighbours
								.get(n[2])[2].y] & mask) > 0)) {
					count++;
				}
			}
		}

		// check the line formed with the neighbours 1 and 3
		if (n[1] != null && n[3] != null) {
			if ((this.cells[n[1].x][n[1].y] & mask) > 0
					&& ((this.cells[n[3].x][n[3].y] & mask) > 0)) {
				count++;
			}
		} else {
			// the cell is at an end of the line
			if (n[1] != null) {
				// For (0,0), (0,3) and then (0,6) are tested.
				if ((this.cells[n[1].x][n[1].y] & mask) > 0
						&& (this.cells[this.neighbours.get(n[1])[1].x][this.neighbours
								.get(n[1])[1].y] & mask) > 0) {
					count++;
				}
			} else if (n[3] != null) {
				if ((this.cells[n[3].x][n[3].y] & mask) > 0
						&& (this.cells[this.neighbours.get(n[3])[3].x][this.neighbours
								.get(n[3])[3].y] & mask) > 0) {
					count++;
				}
			}
		}
		// Each keyed point lies on one horizontal and one vertical line, so the count is 0, 1 or
		// 2.
		return count;
	}

	/**
	 * Tests whether the cell is on a completed line
	 * 
	 * @param c
	 *            The x position of the cell in the matrix
	 * @param r
	 *            The y position of the cell in the matrix
	 * @return <code>true</code> if at least one line through the cell is
	 *         completed
	 */
	public final boolean isInMill(final byte c, final byte r) {
		// True means the piece sits on a completed line of the cell's owner, which deselect and
		// hasPieceOutsideMill treat as protected.
		if (this.countMills(c, r) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Moves the cursor to its left neighbour if the given cell is the cursor
	 * or that neighbour and the neighbour is free
	 * 
	 * @param c
	 *            The x position of the cell in the matrix
	 * @param r
	 *            The y position of the cell in the matrix
	 */
	public final void jumpLeft(final byte c, final byte r) {
		// get the neighbours of the current cursor position
		final Point[] n = this.neighbours.get(new Point(this.cursorX,
				this.cursorY));
		// The move happens when (c, r) names either the cursor's cell or its smaller-x neighbour,
		// so a caller may pass the source or the target. Only the cursor flag moves; owner bits
		// stay where they are.
		if (n[2] != null
				&& ((c == this.cursorX && r == this.cursorY) || (c == n[2].x && r == n[2].y))) {
			// if the target is free
			if (this.isFree(n[2].x, n[2].y)) {
				// remove the active flag from the origin position
				this.cells[this.cursorX][this.cursorY] &= ~this.value;
				// set the cursor position to the neighbour position
				this.cursorX = n[2].x;
				this.cursorY = n[2].y;
				// add the active flag to the target position
				this.cells[this.cursorX][this.cursorY] |= this.value;
			}
		}
	}

	/**
	 * Moves the cursor to its right neighbour if the given cell is the cursor
	 * or that neighbour and the neighbour is free
	 * 
	 * @param c
	 *            The x position of the cell in the matrix
	 * @param r
	 *            The y position of the cell in the matrix
	 */
	public final void jumpRight(final byte c, final byte r) {
		// get the neighbours of the current cursor position
		final Point[] n = this
				.neighbours.get(new Point(this.cursorX, this.cursorY));
		// Same rule, using the larger-x neighbour at index 0.
		if (n[0] != null
				&& ((c == this.cursorX && r == this.cursorY) || (c == n[0].x && r == n[0].y))) {
			// if the target is free
			if (this.isFree(n[0].x, n[0].y)) {
				// remove the active flag from the origin position
				this.cells[this.cursorX][this.cursorY] &= ~this.value;
				// set the cursor position to the neighbour position
				this.cursorX = n[0].x;
				this.cursorY = n[0].y;
				// add the active flag to the target position
				this.cells[this.cursorX][this.cursorY] |= this.value;
			}
		}
	}

	/**
	 * Moves the cursor to its upper neighbour if the given cell is the cursor
	 * or that neighbour and the neighbour is free
	 * 
	 * @param c
	 *            The x position of the cell in the matrix
	 * @param r
	 *            The y position of the cell in the matrix
	 */
	public final void jumpUp(final byte c, final byte r) {
		// get the neighbours of the current cursor position
		final Point[] n = this
				.neighbours.get(new Point(this.cursorX, this.cursorY));
		// Same rule, using the smaller-y neighbour at index 3.
		if (n[3] != null
				&& ((c == this.cursorX && r == this.cursorY) || (c == n[3].x && r == n[3].y))) {
			// if the target is free
			if (this.isFree(n[3].x, n[3].y)) {
				// remove the active flag from the origin position
				this.cells[this.cursorX][this.cursorY] &= ~this.value;
				// set the cursor position to the neighbour position
				this.cursorX = n[3].x;
				this.cursorY = n[3].y;
				// add the active flag to the target position
				this.cells[this.cursorX][this.cursorY] |= this.value;
			}
		}
	}

	/**
	 * Moves the cursor to its lower neighbour if the given cell is the cursor
	 * or that neighbour and the neighbour is free
	 * 
	 * @param c
	 *            The x position of the cell in the matrix
	 * @param r
	 *            The y position of the cell in the matrix
	 */
	public final void jumpDown(final byte c, final byte r) {
		// get the neighbours of the current cursor position
		final Point[] n = this.neighbours.get(new Point(this.cursorX,
				this.cursorY));
		// Same rule, using the larger-y neighbour at index 1.
		if (n[1] != null
				&& ((c == this.cursorX && r == this.cursorY) || (c == n[1].x && r == n[1].y))) {
			// if the target is free
			if (this.isFree(n[1].x, n[1].y)) {
				// remove the active flag from the origin position
				this.cells[this.cursorX][this.cursorY] &= ~this.value;
				// set the cursor position to the neighbour position
				this.cursorX = n[1].x;
				this.cursorY = n[1].y;
				// add the active flag to the target position
				this.cells[this.cursorX][this.cursorY] |= this.value;
			}
		}
	}
}
