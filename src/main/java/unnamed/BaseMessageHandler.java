package unnamed;

public class BaseMessageHandler extends MessageHandler
{
    public BaseMessageHandler(ConnectionListener connection, byte protocolType)
    {
        super(connection, protocolType);
    }
}
