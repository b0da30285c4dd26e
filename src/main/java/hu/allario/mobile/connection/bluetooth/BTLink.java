package hu.allario.mobile.connection.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

import unnamed.ConnectionContext;
import unnamed.Log;
import unnamed.MessageReceiver;

/**
 * The open Bluetooth link to the opponent. Each message is sent with a one-byte length prefix, as
 * SocketClient sends it, and a MessageReceiver reads the incoming ones.
 */
public final class BTLink {

	/**
	 * The service that the game's server offers and its client searches for
	 */
	public static final UUID GAME_UUID = new UUID("4D696C6C47616D650000000000000001", false);

	private StreamConnection stream = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private MessageReceiver reader = null;

	public final void open(StreamConnection stream, ConnectionContext session) throws IOException {
		this.stream = stream;
		inputStream = stream.openInputStream();
		outputStream = stream.openOutputStream();
		reader = new MessageReceiver(session, inputStream);
		reader.start();
	}

	public final boolean isReady() {
		return outputStream != null;
	}

	public final void send(byte[] message) {
		if (outputStream == null) {
			Log.write("No connection to send!");
			return;
		}
		try {
			outputStream.write(message.length);
			outputStream.write(message);
			outputStream.flush();
		} catch (IOException e) {
			Log.write("Can't send data: " + e);
		}
	}

	/**
	 * Stops the reader, then closes the streams and the connection.
	 */
	public final void cancel() {
		if (reader != null) {
			reader.halt();
			reader = null;
		}
		try {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
		}
		outputStream = null;
		inputStream = null;
		stream = null;
	}
}
