/*
 * Acts as a Connection that shows each outgoing message to the user as its byte values on a form
 * instead of sending it. The sending thread then blocks until the user presses Send. The setup,
 * listener and close methods do nothing, and getType reports 1.
 */
package hu.allario.mobile.connection.talk;

import hu.allario.mobile.connection.Connection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import unnamed.ConnectionListener;
import unnamed.ScreenManager;

public final class Talk implements Connection, CommandListener {
	
	private Form form;
	private StringItem output;
	private Command sendCommand;
	private boolean ready;
	private Object lock;

	public Talk() {
		form = new Form("Talk");
		output = new StringItem("", "");
		sendCommand = new Command("Send", Command.OK, 1);
		lock = new Object();
		form.append(output);
		form.addCommand(sendCommand);
		form.setCommandListener(this);
	}

	public final void setListener(ConnectionListener listener) {
		

	}

	public final void begin() {
		

	}

	public final void restart(boolean autoReconnect) {
		

	}

	public final boolean isReady() {
		return ready;
	}

	public final void send(byte[] data) {
		// Bytes are joined in decimal without separators, so {1, 12} shows as "112", and negative
		// bytes keep their minus sign.
		String s = "";
		for (int i = 0; i < data.length; i++) {
			s += data[i];
		}
		
		output.setText(s);
		
		ScreenManager.showScreen(form);
		
		// wait for ok
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public final void close() {
		

	}

	public final void disconnect() {
		
	}

	public final int getType() {
		return 1;
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == sendCommand) {
			// notify and do nothing
			synchronized (lock) {
				// Wakes one thread blocked in send. With no sender waiting, the notify has no
				// effect.
				lock.notify();
			}
			
			return;
		}
	}

}
