/*
 * Builds outgoing messages and dispatches incoming ones for a single protocol id. Each build
 * method passes a fixed message code and its arguments to MessageCodec.encode. handleMessage
 * accepts only messages whose first byte is the protocol id, lets dispatchCode route the code in
 * byte 1 to the lobby or to a handler, and hands anything undispatched to
 * messageListener.handleResult. The handlers set expectingReply, which decides the return value.
 */
package unnamed;

public class MessageHandler implements ConnectionContext
{
    public BaseForm lobby;
    public byte protocolId;
    public ConnectionListener listener;
    public Protocol messageListener;
    public String userName;
    public boolean expectingReply;

    public MessageHandler(ConnectionListener listener, byte protocolType)
    {
        userName = "";
        expectingReply = false;
        lobby = null;
        messageListener = null;
        this.listener = listener;
        protocolId = protocolType;
    }

    public final byte getProtocolId()
    {
        return protocolId;
    }

    /**
     * This also points the lobby's connection at this handler's listener, and it must be called
     * before any message arrives that dispatchCode sends to the lobby.
     */
    public final void attachLobby(BaseForm lobby)
    {
        this.lobby = lobby;
        this.lobby.connection = listener;
    }

    public final void onError(Exception e)
    {
        this.listener.onError(e);
    }

    public final byte[] buildFeedback(String value)
    {
        String[] data = {value};
        return MessageCodec.encode(protocolId, (byte) 120, data);
    }

    public final byte[] buildLogIn(String username, String password, boolean register)
    {
        // The user name is remembered in userName.
        userName = username;
        // register is sent as the text "true" or "false".
        String[] data = {username,
                password,
                String.valueOf(register)
            };
        return MessageCodec.encode(protocolId, (byte) 100, data);
    }

    public final byte[] buildInvite(String user, String opponentName)
    {
        userName = user;
        String[] data = {user, opponentName};
        return MessageCodec.encode(protocolId, (byte) 109, data);
    }

    public final byte[] buildVersion(String value)
    {
        String[] data = {value};
        return MessageCodec.encode(protocolId, (byte) 101, data);
    }

    public final byte[] buildInvitationAnswer(String value)
    {
        String[] data = {value};
        return MessageCodec.encode(protocolId, (byte) 119, data);
    }

    public final boolean handleMessage(byte[] msg, int len)
    {
        boolean keepReading;
        // An empty message returns false; an unknown protocol id is logged and the method returns
        // true.
        if(len==0)
        	{
        		return false;
        	}
        keepReading = true;
        
        if (msg[0] == protocolId)
        {
            expectingReply = false;
            // A dispatched code returns the inverse of expectingReply. An undispatched code goes
            // to messageListener if one is set; otherwise it falls through and returns true.
            if (!dispatchCode(msg, 1, len))
            {
                if (messageListener != null)
                {
                    messageListener.handleResult(msg);
                    return true;
                }
           }
            else
                keepReading = !expectingReply;
        }
        else
        {
            Log.log("Unknown message");
        }
        return keepReading;
    }

    public boolean dispatchCode(byte[] msg, int off, int len)
    {
        // A len of off or less means there is no code byte.
        if(len<=off)
            return false;

        switch (msg[off])
        {
            // The handlers read their payload from index 2, just past the protocol id and code,
            // which matches the off of 1 that handleMessage passes.
            case 115:
                return handleState(msg, 2);

            case 113:
                return handleInviter(msg, 2);

            case 118:
                return handleWrongVersion(msg, 2);

            case 106:
                lobby.showInvitation();
                return true;
            case 124:
                lobby.showOpponentClosed();
                return true;
            case 114:
                lobby.showChat();
                return true;
            // Code 116 is accepted with no action, so it still counts as handled.
            case 116:
                return true;
            case 127:
                lobby.showNewGame();
                return true;
    
        }
        return false;
    }

    public final boolean handleState(byte[] msg, int i)
    {
        lobby.setState(msg[i]);
        expectingReply = false;
        return true;
    }

    public final boolean handleInviter(byte[] msg, int i)
    {
        String[] data = MessageCodec.decodeStrings(1, msg, i);
        // The opponent name is stored statically on BaseForm, not on the attached lobby.
        BaseForm.setOpponentName(data[0]);

        expectingReply = false;
        return true;
    }

    /**
     * The decoded text goes to the listener, and expectingReply makes handleMessage return
     * false.
     */
    public final boolean handleWrongVersion(byte[] msg, int i)
    {
        String[] data = MessageCodec.decodeStrings(1, msg, i);

        listener.showWrongVersion(data[0]);
        expectingReply = true;
        return true;
    }
}
