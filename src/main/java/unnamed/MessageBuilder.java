/*
 * Encodes the lobby's user and friend requests as codes 102 to 105, each with its string
 * arguments, under this handler's protocolId, and decodes two server messages for the lobby before
 * leaving every other code to MessageHandler.
 */
package unnamed;

/**
 * Adds the lobby's requests, and hands the server's user messages to the lobby: 112 a user's
 * status, 110 a user gone.
 */
public class MessageBuilder extends MessageHandler
{
    public MessageBuilder(ConnectionListener listener, byte protocolType)
    {
        super(listener, protocolType);
    }

    public final byte[] buildGetUsers(String[] dropped)
    {
        // BaseForm.refresh passes an empty array, so no names go with that request.
        return MessageCodec.encode(protocolId, (byte) 102, dropped);
    }

    public final byte[] buildGetUser(String name)
    {
        String[] data = {name};
        return MessageCodec.encode(protocolId, (byte) 103, data);
    }

    public final byte[] buildAddFriend(String name)
    {
        String[] data = {name};
        return MessageCodec.encode(protocolId, (byte) 104, data);
    }

    public final byte[] buildRemoveFriend(String name)
    {
        String[] data = {name};
        return MessageCodec.encode(protocolId, (byte) 105, data);
    }

    public boolean dispatchCode(byte[] msg, int off, int len)
    {
        // Needs at least the code byte at off; shorter messages go straight to the parent.
        if (len > off)
        {
            switch (msg[off])
            {
                case 112:
                    // the status byte comes before the name
                    ((FriendsScreen) lobby).setStatus(
                            MessageCodec.decodeStrings(1, msg, off + 2)[0], msg[off + 1]);
                    return true;

                // Here the name starts right after the code byte, with no status byte.
                case 110:
                    ((FriendsScreen) lobby).removeFriend(
                            MessageCodec.decodeStrings(1, msg, off + 1)[0]);
                    return true;
            }
        }
        return super.dispatchCode(msg, off, len);
    }
}
