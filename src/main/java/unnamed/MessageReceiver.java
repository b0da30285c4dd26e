package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class to receive messages from the opponent
 */
public final class MessageReceiver extends Thread {
	/**
	 * The connection context to handle received messages
	 */
	private ConnectionContext handler = null;

	/**
	 * The input stream
	 */
	private InputStream input = null;

	/**
	 * Whether this thread is running
	 */
	public boolean running = true;

	/**
	 * Whether errors are reported or not
	 */
	public boolean reportErrors = true;

	/**
	 * The number of consecutive closed reads
	 */
	public int closedReads = 0;

	/**
	 * Constructs a new message receiver
	 * 
	 * @param context
	 *            The connection context
	 * @param in
	 *            The input stream
	 */
	public MessageReceiver(final ConnectionContext context,
			final InputStream in) {
		this.handler = context;
		this.input = in;
	}

	/**
	 * Receives messages until this thread is halted or the handler stops it
	 */
	@Override
	public final void run() {
		if (this.input == null) {
			Log.write("No connection to receive from!");
			return;
		}
		try {
			while (this.running) {
				byte[] buffer = null;
				byte length = 0;
				// closedReads counts reads in a row that returned -1. It is cleared after every
				// byte received, so only 50 consecutive -1 results end the connection.
				this.closedReads = 0;
				try {
					int bytesRead = 0;
					// read the length prefix, giving up after 50 reads of -1
					do {
						bytesRead = this.input.read();
						length = (byte) bytesRead;

						if (bytesRead == -1) {
							this.closedReads++;
						}
					} while (bytesRead == -1 && this.closedReads < 50);

					if (this.closedReads >= 50) {
						throw new IOException("-1 IO closed!");
					}

					this.closedReads = 0;
					// The length is a signed byte, so prefixes 128 to 255 turn negative and are
					// rejected. A message carries 0 to 127 bytes, and 0 gives the handler an empty
					// buffer.
					if (length < 0) {
						throw new IOException("Invalid message length: "
								+ (length & 0xFF));
					}
					buffer = new byte[length];
					for (int i = 0; i < length; i++) {
						byte value;
						// read the next byte of the message the same way
						do {
							bytesRead = this.input.read();
							value = (byte) bytesRead;

							if (bytesRead == -1) {
								this.closedReads++;
							}
						} while (bytesRead == -1 && this.closedReads < 50);

						if (this.closedReads >= 50) {
							throw new IOException("-1 IO closed!");
						}

						this.closedReads = 0;
						buffer[i] = value;
					}
				} catch (IOException e) {
					Log.write("receive failed" + e);
					if (this.reportErrors) {
						this.handler.onError(e);
					}
					// Any read failure ends the thread. onError is skipped once halt has cleared
					// reportErrors.
					return;
				}
				// call the handler for the message read
				this.running = this.handler.handleMessage(buffer, length);
				Log.write("cont = " + this.running);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Halts this thread
	 */
	public final synchronized void halt() {
		Log.write("Thread stopped");
		// The loop tests running only between messages, so a read already in progress still
		// finishes first.
		this.running = false;
		this.reportErrors = false;
	}
}
