package unnamed;

/**
 * Replays the opponent's moves on the board.
 */
public interface BoardListener {
    public void placePiece(byte x, byte y);

    public void removePiece(byte x, byte y);

    public void movePiece(byte fromX, byte fromY, byte toX, byte toY);
}
