/*
 * Connects to the host and port held in Settings over a MIDP socket and sends messages to it, each
 * with a length prefix. begin() starts a thread that gets a protocol handler from the listener and
 * passes it to openSession. openSession attaches the handler to the screen and opens the socket
 * once; connect() then starts a MessageReceiver on the input stream and a keep-alive timer. send()
 * moves a deadline two minutes ahead, and checkTimeout() sends an empty message once that deadline
 * has passed. close() stops the timer, then the reader, then the streams, and lets the next
 * openSession connect again.
 */
package hu.allario.mobile.connection.socket;

import hu.allario.mobile.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

import unnamed.BaseForm;
import unnamed.ConnectionContext;
import unnamed.ConnectionListener;
import unnamed.KeepAliveTask;
import unnamed.Log;
import unnamed.MessageHandler;
import unnamed.MessageReceiver;
import unnamed.ScreenManager;
import unnamed.Settings;

/**
 * Socket connection to the game server. Each message is sent with a one-byte length prefix.
 */

public final class SocketClient implements Connection {

	private StreamConnection connection = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private String host = null;
	private int port = 0;
	
	/**
	 * Set by openSession. connect() hands it to the MessageReceiver, so it must be set before the
	 * socket opens.
	 */
	public MessageHandler session = null;
	public BaseForm screen;

	/**
	 * Time in milliseconds after which checkTimeout sends an empty message. It starts at 0, so a
	 * check before the first send always sends one.
	 */
	private long deadline;

	private KeepAliveTask keepAlive;

	private Timer timer;

	private MessageReceiver reader = null;
	/**
	 * Set only after connect() succeeds in openSession and cleared by close(). While it is true,
	 * openSession does not connect again.
	 */
	private boolean connected = false;

	public boolean ready = false;
	public ConnectionListener listener;
	public boolean autoReconnect;

	public SocketClient() {
		this.autoReconnect = true;
	}

	public final void setListener(ConnectionListener listener) {
		this.listener = listener;

	}

	/**
	 * screen and listener must both be set before this call, because both are used here or on the
	 * new thread. The connection is made off the calling thread, so begin returns before connect()
	 * has finished.
	 */
	public final void begin() {
		screen.setClient(this);
		new Thread() {
			public final void run() {
				openSession(listener.createProtocol(3));
			}
		}.start();

		if (autoReconnect)
			ScreenManager.showScreen(screen);
	}

	public final void restart(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
		screen.onDisconnect();
		begin();
	}

	public final boolean isReady() {
		return ready;
	}

	/**
	 * Connect to server using the connection defined in the settings.
	 */
	public final void openSession(ConnectionContext session) {
		// The cast throws ClassCastException unless the context is a MessageHandler.
		this.session = (MessageHandler) session;
		this.session.attachLobby(screen);
		// Once connected, later calls only replace and attach the handler. They do not reconnect
		// until close().
		if (!connected) {
			host = Settings.get("host");
			port = Settings.getInt("port");

			// On failure connected stays false, so the next openSession tries again.
			if (connect()) {
				screen.onConnected();
				Log.write("Successful connection");
				connected = true;
			} else {
				screen.onConnectFailed();
				listener.showConnectionError();
				Log.write("Cannot connect");
			}
		}
	}

	public final void send(byte[] message) {
		byte[] data = new byte[1];
		if (outputStream == null) {
			Log.write("No connection to send!");
			return;
		}

		// one-byte length prefix
		data[0] = (byte) message.length;
		try {
			// A 5-byte message goes out as 6 bytes: the value 5, then the payload. An empty
			// message is the single byte 0.
			outputStream.write(data);
			outputStream.write(message);
			outputStream.flush();
			// Only a completed write moves the deadline. A failed write leaves it in place, so the
			// next checkTimeout sends an empty message.
			deadline = System.currentTimeMillis() + 120000;
			// The log joins the byte values in decimal with no separator, so {1, 23} logs as
			// "123".
			String str = "";
			for (int i = 0; i < message.length; i++) {
				str += message[i];
			}

			Log.write("Sent client " + str);
		} catch (IOException e) {
			Log.write("Can't send data: " + e);
		}
	}

	public final boolean connect() {
		SocketConnection sConnection;

		try {
			sConnection = (SocketConnection) Connector.open("socket://" + host + ":" + port);
			// The socket lingers up to 5 seconds on close.
			sConnection.setSocketOption(SocketConnection.LINGER, 5);
			connection = sConnection;

			inputStream = sConnection.openInputStream();
			outputStream = sConnection.openOutputStream();
			reader = new MessageReceiver(session, inputStream);
			reader.start();
		} catch (IOException e) {
			Log.write("Socket connection not succeeded!");
			return false;
		} catch (SecurityException e) {
			Log.write("Socket connection not allowed!");
			return false;
		}

		// The timer is created only after the streams and the reader are up. It first runs 160
		// seconds after connecting, then every 160 seconds.
		timer = new Timer();
		keepAlive = new KeepAliveTask(this);
		timer.scheduleAtFixedRate(keepAlive, 160000L, 160000L);

		return true;
	}

	/**
	 * Stops the keep-alive and the reader before closing the streams. Clearing outputStream makes
	 * later send() calls log and return, and a later begin() connects again.
	 */
	public final void close() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (reader != null) {
			reader.halt();
			reader = null;
		}

		if (outputStream != null) {
			try {
				outputStream.close();
				outputStream = null;
			} catch (IOException e) {
			}
		}

		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
			}
		}

		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (IOException e) {
			}
		}
		connected = false;
	}

	public final void disconnect() {
		close();
	}

	public final void checkTimeout() {
		// Example: after a send at time T the deadline is T + 120000. A check at T + 160000 sends
		// one empty message, which moves the deadline to T + 280000.
		if (deadline < System.currentTimeMillis()) {
			send(new byte[0]);
		}
	}

	public final int getType() {
		return 3;
	}
}
