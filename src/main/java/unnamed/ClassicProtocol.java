package unnamed;

public class ClassicProtocol extends MessageBuilder
{
    public ClassicProtocol(ConnectionListener connection, byte protocolType)
    {
        super(connection, protocolType);
    }
}
