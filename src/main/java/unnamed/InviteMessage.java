package unnamed;

public final class InviteMessage extends BaseMessageHandler
{
    public InviteMessage(ConnectionListener connection, byte protocolType)
    {
        super(connection, protocolType);
    }
}
