/*
 * Passes the listener and protocol type to MessageHandler, adding nothing.
 */
package unnamed;

public class BaseMessageHandler extends MessageHandler
{
    public BaseMessageHandler(ConnectionListener listener, byte protocolType)
    {
        super(listener, protocolType);
    }
}
