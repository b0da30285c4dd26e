package hu.allario.mobile.connection;

import unnamed.ConnectionListener;

/**
 * A link to the opponent. getType tells the kind: 1 talk, 2 Bluetooth, 3 socket.
 */
public interface Connection {

	public void setListener(ConnectionListener listener);

	public void begin();

	public void restart(boolean autoReconnect);

	public boolean isReady();

	public void send(byte[] data);

	public void close();

	public void disconnect();

	public int getType();
}
