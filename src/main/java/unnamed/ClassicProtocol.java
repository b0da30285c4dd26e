/*
 * A MessageBuilder that only forwards its listener and protocol type.
 */
package unnamed;

public class ClassicProtocol extends MessageBuilder
{
    public ClassicProtocol(ConnectionListener listener, byte protocolType)
    {
        super(listener, protocolType);
    }
}
