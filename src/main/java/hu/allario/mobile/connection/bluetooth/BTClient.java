/*
 * Runs the Bluetooth client side: begin fetches the discovery agent and shows one
 * ConnectionScreen, which then drives the rest. startDiscovery fills devices through
 * deviceDiscovered, runSearch asks each found device in turn for the game's service and collects
 * the connection URLs into opponents, and connectTo opens one of those URLs and hands the stream
 * to the shared BTLink, which does all sending and closing. The screen gets each device and
 * opponent as it is found, and the result or status at the end of each phase.
 */
package hu.allario.mobile.connection.bluetooth;

import hu.allario.mobile.connection.Connection;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import unnamed.ConnectionListener;
import unnamed.ConnectionScreen;
import unnamed.Log;
import unnamed.ScreenManager;

/**
 * Finds the devices around, then the game's servers on them, and connects to the one the user
 * selects on the ConnectionScreen. The client plays first.
 */
public final class BTClient implements Connection, DiscoveryListener {

	/**
	 * Holds the open stream once connectTo succeeds; send and close both go through it.
	 */
	public BTLink connection = new BTLink();

	private ConnectionListener listener;
	private ConnectionScreen screen = null;
	private DiscoveryAgent agent;
	/**
	 * Filled by deviceDiscovered and cleared by each startDiscovery; runSearch reads it by index.
	 */
	private Vector devices = new Vector();
	/**
	 * Connection URLs in the order servicesDiscovered added them; connectTo's index counts in this
	 * order.
	 */
	private Vector opponents = new Vector();
	/**
	 * Lets runSearch wait for serviceSearchCompleted before it searches the next device, so only
	 * one service search runs at a time.
	 */
	private Object searchLock = new Object();

	public final void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public final void begin() {
		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		} catch (BluetoothStateException e) {
			Log.write("Bluetooth failed: " + e);
			listener.showConnectionError();
			return;
		}
		// The screen is made once and shown again on each later begin, so a restart with
		// autoReconnect comes back to the same screen.
		if (screen == null) {
			screen = new ConnectionScreen();
			screen.btClient = this;
		}
		ScreenManager.showScreen(screen);
	}

	public final boolean startDiscovery() {
		devices.removeAllElements();
		try {
			// GIAC finds all discoverable devices; false means the inquiry did not start, also
			// when the stack refuses it.
			return agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException e) {
			return false;
		}
	}

	public final void stopDiscovery() {
		agent.cancelInquiry(this);
	}

	public final void deviceDiscovered(RemoteDevice device, DeviceClass type) {
		devices.addElement(device);
		screen.addDevice(device.getBluetoothAddress(), friendlyName(device));
	}

	public final void inquiryCompleted(int type) {
		screen.onSearchResult(type == INQUIRY_COMPLETED);
	}

	/**
	 * Searches the devices found for the game's service, one device at a time.
	 */
	public final void runSearch() {
		UUID[] services = {BTLink.GAME_UUID};
		opponents.removeAllElements();
		for (int i = 0; i < devices.size(); i++) {
			// searchServices is called while holding the lock, and serviceSearchCompleted needs
			// that lock to notify, so the notify cannot come before the wait starts; if
			// searchServices throws, the wait is skipped and the loop moves on.
			synchronized (searchLock) {
				try {
					agent.searchServices(null, services, (RemoteDevice) devices.elementAt(i), this);
					searchLock.wait();
				} catch (Exception e) {
					Log.write("Service search failed: " + e);
				}
			}
		}
		// Runs once, after every device has been searched.
		screen.updateStatus();
	}

	public final void servicesDiscovered(int transID, ServiceRecord[] records) {
		for (int i = 0; i < records.length; i++) {
			// Asks for a URL with no authentication or encryption, and false means this side need
			// not be master.
			opponents.addElement(records[i].getConnectionURL(
					ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
			RemoteDevice device = records[i].getHostDevice();
			screen.addFoundOpponent(device.getBluetoothAddress(), friendlyName(device));
		}
	}

	public final void serviceSearchCompleted(int transID, int respCode) {
		synchronized (searchLock) {
			searchLock.notify();
		}
	}

	private static String friendlyName(RemoteDevice device) {
		try {
			// false lets the stack answer from its cache instead of asking the device; on failure
			// the screen gets null as the name.
			return device.getFriendlyName(false);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Opens the link to the opponent at this index of the list, then the game starts, unless
	 * Cancel was chosen while the link opened: then the link is closed again.
	 */
	public final boolean connectTo(int index) {
		try {
			StreamConnection stream = (StreamConnection) Connector.open((String) opponents.elementAt(index));
			// The attempt is kept only while this thread is still the screen's connectThread; any
			// other value means it was dropped during the blocking open.
			if (screen.connectThread != Thread.currentThread()) {
				stream.close();
				return false;
			}
			// The same argument BTServer passes; BTLink.open also starts the reader thread.
			connection.open(stream, listener.createProtocol(3));
		} catch (IOException e) {
			Log.write("Cannot connect: " + e);
			return false;
		}
		listener.reset();
		return true;
	}

	/**
	 * Drops the opponent. With autoReconnect the opponents are offered again.
	 */
	public final void restart(boolean autoReconnect) {
		close();
		if (autoReconnect) {
			begin();
		}
	}

	public final boolean isReady() {
		return false;
	}

	public final void send(byte[] data) {
		connection.send(data);
	}

	public final void close() {
		connection.cancel();
	}

	public final void disconnect() {
		close();
	}

	public final int getType() {
		// 2 is the Bluetooth kind in Connection's numbering.
		return 2;
	}
}
