package unnamed;

/**
 * Receives what a MessageReceiver reads: each message, and the error that ends the reading.
 */
public interface ConnectionContext
{
    public boolean handleMessage(byte[] msg, int len);

    public void onError(Exception e);
}
