/*
 * A BaseMessageHandler that only forwards its listener and protocol type.
 */
package unnamed;

public final class InviteMessage extends BaseMessageHandler
{
    public InviteMessage(ConnectionListener listener, byte protocolType)
    {
        super(listener, protocolType);
    }
}
