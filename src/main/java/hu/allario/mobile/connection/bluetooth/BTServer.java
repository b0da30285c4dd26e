package hu.allario.mobile.connection.bluetooth;

import hu.allario.mobile.connection.Connection;

import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import unnamed.ConnectionListener;
import unnamed.Log;

/**
 * Offers the game's service and waits for one client. The server plays second.
 */
public final class BTServer implements Connection {

	private ConnectionListener listener;
	private StreamConnectionNotifier notifier = null;
	private BTLink link = new BTLink();

	public final void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Waits on a new thread. A failure shows the Bluetooth error, unless close() ended the wait.
	 */
	public final void begin() {
		new Thread() {
			public final void run() {
				StreamConnectionNotifier waiting = null;
				try {
					LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
					waiting = (StreamConnectionNotifier) Connector.open("btspp://localhost:"
							+ BTLink.GAME_UUID + ";name=MillGame");
					notifier = waiting;
					StreamConnection client = waiting.acceptAndOpen();
					closeNotifier();
					link.open(client, listener.createProtocol(3));
					listener.reset();
				} catch (IOException e) {
					Log.write("Bluetooth server failed: " + e);
					if (waiting == notifier) {
						listener.showConnectionError();
					}
				}
			}
		}.start();
	}

	private void closeNotifier() {
		StreamConnectionNotifier closing = notifier;
		notifier = null;
		if (closing != null) {
			try {
				closing.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Drops the opponent. With autoReconnect the server waits for the next one.
	 */
	public final void restart(boolean autoReconnect) {
		close();
		if (autoReconnect) {
			begin();
		}
	}

	public final boolean isReady() {
		return true;
	}

	public final void send(byte[] data) {
		link.send(data);
	}

	public final void close() {
		closeNotifier();
		link.cancel();
	}

	public final void disconnect() {
		close();
	}

	public final int getType() {
		return 2;
	}
}
