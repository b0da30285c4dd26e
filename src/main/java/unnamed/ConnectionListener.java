/*
 * Callbacks through which a connection context reports errors and version mismatches to the
 * interface and gets a protocol built by type.
 */
package unnamed;

public interface ConnectionListener
{
    public void reset();

    public void onError(Exception err);

    public ConnectionContext createProtocol(int protocolType);

    public void showConnectionError();

    public String getVersion();

    public void onConnectionMenuBack();

    public boolean isClosed();

    public void showWrongVersion(String text);


}
