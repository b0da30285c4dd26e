/*
 * Builds the game's messages and dispatches received ones to MillGame. Each message starts with id
 * 2 and a command byte: 1 place, 2 remove, 3 move, 4 restart request, 5 refusal, 7 jump, 8
 * surrender, followed by coordinates where needed. Chat encoding is handed to the NameMessage held
 * as context.
 */
package unnamed;

public final class Protocol {
    public MillGame controller;
    public ConnectionContext context;

    public Protocol(MillGame controller) {
        this.controller = controller;
    }

    public final void setContext(ConnectionContext context) {
        this.context = context;
    }

    public final ConnectionContext getContext() {
        return this.context;
    }

    public final byte[] encode(String text) {
        // The context must be a NameMessage, or this cast throws ClassCastException.
        return ((NameMessage) this.context).encode(text);
    }

    /**
     * Coordinates are cast to single bytes, so values outside -128..127 wrap.
     */
    public static byte[] buildPlace(int x, int y) {
        byte[] b = new byte[4];
        b[0] = 2;
        b[1] = 1;
        b[2] = (byte) x;
        b[3] = (byte) y;
        return b;
    }

    public static byte[] buildRemove(int x, int y) {
        byte[] b = new byte[4];
        b[0] = 2;
        b[1] = 2;
        b[2] = (byte) x;
        b[3] = (byte) y;
        return b;
    }

    /**
     * Move and jump share one layout: from-x, from-y, to-x, to-y after the two header bytes.
     */
    public static byte[] buildMove(int x, int y, int toX, int toY) {
        byte[] b = new byte[6];
        b[0] = 2;
        b[1] = 3;
        b[2] = (byte) x;
        b[3] = (byte) y;
        b[4] = (byte) toX;
        b[5] = (byte) toY;
        return b;
    }

    public final byte[] buildRestartRequest() {
        byte[] b = new byte[2];
        b[0] = 2;
        b[1] = 4;
        return b;
    }

    public final byte[] buildRefusal() {
        byte[] b = new byte[2];
        b[0] = 2;
        b[1] = 5;
        return b;
    }

    public static byte[] buildJump(int x, int y, int toX, int toY) {
        byte[] b = new byte[6];
        b[0] = 2;
        b[1] = 7;
        b[2] = (byte) x;
        b[3] = (byte) y;
        b[4] = (byte) toX;
        b[5] = (byte) toY;
        return b;
    }

    public final byte[] buildSurrender() {
        byte[] b = new byte[2];
        b[0] = 2;
        b[1] = 8;
        return b;
    }

    /**
     * Returns false for any message whose first byte is not 2; every other message returns true,
     * even an unknown command, which is only logged.
     */
    public final boolean handleResult(byte[] data) {
        if (data[0] != 2) {
            Log.log("Bad protocol ID");
            return false;
        }
        switch (data[1]) {
            case 1:
                this.controller.placePiece(data[2], data[3]);
                break;

            case 2:
                this.controller.removePiece(data[2], data[3]);
                break;

            case 3:
                this.controller.movePiece(data[2], data[3],
                    data[4], data[5]);
                break;

            case 4:
                this.controller.askPlayAgain();
                break;

            case 5:
                this.controller.declineAgain();
                break;

            default:
                Log.log("Unknown result received!");
                break;

            // Jumps are applied through movePiece like ordinary moves; case order does not matter,
            // so the default in the middle catches only codes not listed.
            case 7:
                this.controller.movePiece(data[2], data[3],
                    data[4], data[5]);
                break;

            case 8:
                this.controller.showOpponentClosed();
                break;
        }

        return true;
    }
}
