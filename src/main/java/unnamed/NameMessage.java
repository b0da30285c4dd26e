/*
 * Encodes outgoing chat text and routes incoming packets by their first two bytes, the protocol id
 * and a type byte.
 */
package unnamed;

/**
 * Adds the chat lines (type byte 111) on top of the game commands under the same protocol id.
 */
public final class NameMessage extends ClassicProtocol {

    public NameMessage(GameScreen screen, byte id) {
        super(screen, id);
    }

    /**
     * Layout is protocol id, 111, one length byte, then the text bytes; ASCII text "hi" gives 5
     * bytes.
     */
    public final byte[] encode(String text) {
        byte[] b;
        byte[] data = text.getBytes();

        b = new byte[data.length + 3];
        b[0] = this.protocolId;
        b[1] = 111;
        b[2] = (byte) data.length;
        System.arraycopy(data, 0, b, 3, data.length);

        return b;
    }

    public final boolean handle(byte[] data, int read) {
        if (read == 0) {
            return false;
        }

        // Type bytes of 100 or more go to dispatchCode at offset 1; lower ones go whole to
        // messageListener.handleResult. Packets with another id are logged and still return true.
        if (data[0] == this.protocolId) {
            if (data[1] >= 100) {
                return this.dispatchCode(data, 1, read);
            } else {
                return this.messageListener.handleResult(data);
            }
        } else {
            Log.log("Unknown message");
        }

        return true;
    }

    public final boolean dispatchCode(byte[] data, int offset, int read) {
        if (read <= offset) {
            return false;
        }

        // Only type 111 is handled here; every other type falls through to
        // ClassicProtocol.dispatchCode.
        switch (data[offset]) {
            case 111:
                return this.handleChat(data, 2);

        }

        return super.dispatchCode(data, offset, read);
    }

    private boolean handleChat(byte[] data, int offset) {
        String[] parts = MessageCodec.decodeStrings(1, data, offset);
        ChatForm form = ((GameScreen) this.listener).getChatForm();
        form.addLine("Enemy", parts[0]);
        ScreenManager.showScreen(form);
        return true;
    }
}
