/*
 * Lets the user find Bluetooth devices and opponents through btClient and pick one to connect to.
 * Search clears the list and starts discovery, swapping the idle commands for Stop. addDevice and
 * addFoundOpponent append entries, and onSearchResult(true) runs the opponent search on its own
 * thread. Connect takes the device list off the form and connects on another thread. Cancel, or
 * the end of that thread, puts the list back and restores the idle Search and Back commands.
 * connectThread is shared between the UI and that thread so a cancelled attempt can tell it was
 * replaced.
 */
package unnamed;

import hu.allario.mobile.connection.bluetooth.BTClient;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConnectionScreen extends Form implements CommandListener {

    public StringItem statusItem = new StringItem("", "Enemy selection");
    public ChoiceGroup deviceList = new ChoiceGroup("Devices", ChoiceGroup.EXCLUSIVE);
    public Command searchCommand = new Command("Search", Command.SCREEN, 2);
    public Command historyCommand = new Command("History", Command.SCREEN, 3);
    public Command stopCommand = new Command("Stop", Command.STOP, 1);
    public Command connectCommand = new Command("Connect", Command.SCREEN, 1);
    public Command logCommand = new Command("Log", Command.HELP, 1);
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public Command backCommand = new Command("Back", Command.BACK, 1);
    public BTClient btClient;
    public Thread connectThread;
    public boolean opponentsFound = false;

    public ConnectionScreen() {
        super("Connection");
        addCommand(searchCommand);
        addCommand(backCommand);
        append(statusItem);
        append(deviceList);
        setCommandListener(this);
    }

    public final void showReady() {
        statusItem.setText("Enemy selection!");
        // The form holds statusItem at index 0 and deviceList at index 1. A size of 1 means
        // connectSelected removed the list, so it is put back.
        if (size() == 1) {
            append(deviceList);
        }
        resetCommands();
    }

    public final void addDevice(String name, String alias) {
        // The alias is shown when one is given, otherwise the plain name. Both get the device icon
        // scaled for choice elements.
        if (alias != null) {
            deviceList.append(alias, Images.scaled(Images.deviceImage, Display.CHOICE_GROUP_ELEMENT));
        } else {
            deviceList.append(name, Images.scaled(Images.deviceImage, Display.CHOICE_GROUP_ELEMENT));
        }
    }

    public final void onSearchResult(boolean success) {
        // true clears the list and starts the opponent search; false returns to the idle commands.
        if (success) {
            startSearch();
        } else {
            Log.write("Device search was not succeeded");
            statusItem.setText("Enemy selection");
            resetCommands();
        }
    }

    /**
     * opponentsFound becomes true once addFoundOpponent has listed an opponent, and a new discovery
     * resets it.
     */
    public final void updateStatus() {
        String text;
        if (opponentsFound) {
            text = "Select opponent";
        } else {
            text = "Enemy selection";
        }
        statusItem.setText(text);
        resetCommands();
    }

    public final void addFoundOpponent(String name, String friend) {
        if (friend != null) {
            deviceList.append(friend, Images.scaled(Images.opponentImage, Display.CHOICE_GROUP_ELEMENT));
        } else {
            deviceList.append(name, Images.scaled(Images.opponentImage, Display.CHOICE_GROUP_ELEMENT));
        }
        opponentsFound = true;
        // Adding Connect again has no effect, because MIDP ignores adding a command the screen
        // already has.
        addCommand(connectCommand);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == searchCommand) {
            clearDevices();
            // The flag and the commands change only when discovery starts. Otherwise the list is
            // left cleared and the idle commands stay.
            if (btClient.startDiscovery()) {
                opponentsFound = false;
                removeCommand(searchCommand);
                removeCommand(connectCommand);
                removeCommand(backCommand);
                addCommand(stopCommand);
                statusItem.setText("Searching for devices");
            } else {
                Log.write("Discovery is not supported...");
            }
        } else if (command == historyCommand) {
        } else if (command == stopCommand) {
            btClient.stopDiscovery();
        } else if (command == logCommand) {
            ScreenManager.showScreen(Log.screen);
        } else if (command == connectCommand) {
            connectSelected();
        } else if (command == cancelCommand) {
            // Puts the list back and, through resetCommands, clears connectThread. The running
            // connect thread then finds itself replaced and leaves the screen alone.
            addCommand(connectCommand);
            statusItem.setText("Enemy selection!");
            append(deviceList);
            resetCommands();
        } else if (command == backCommand) {
            btClient.connection.cancel();
            ScreenManager.goBack(this);
        }
    }

    private void clearDevices() {
        // Always deletes index 0, since each delete shifts the remaining entries down.
        while (deviceList.size() > 0) {
            deviceList.delete(0);
        }
    }

    private void startSearch() {
        clearDevices();
        statusItem.setText("Searching for opponents");
        new Thread() {

            public final void run() {
                btClient.runSearch();
            }
        }.start();
    }

    private void resetCommands() {
        // Clearing connectThread marks any running connect attempt as abandoned. Adding commands
        // already present or removing absent ones has no effect, so this can run from any state.
        connectThread = null;
        addCommand(searchCommand);
        addCommand(backCommand);
        removeCommand(stopCommand);
        removeCommand(cancelCommand);
    }

    private void connectSelected() {
        addCommand(cancelCommand);
        removeCommand(connectCommand);
        // The status shows the selected index, for example "Connecting to 2", not the device name.
        statusItem.setText("Connecting to " + deviceList.getSelectedIndex());
        // Removes deviceList (item 1) while connecting. showReady, Cancel and the connect thread
        // each add it back.
        delete(1);
        connectThread = new Thread() {

            public final void run() {
                // The index is read when the thread runs. The list is off the form by then, so the
                // user cannot change the selection.
                if (btClient.connectTo(deviceList.getSelectedIndex())) {
                    btClient.connection.isReady();
                } else {
                    Log.write("Cannot connect to " + deviceList.getSelectedIndex() + " device");
                }
                // Cancel has already re-added the device list and dropped this thread.
                if (connectThread != this) {
                    return;
                }
                // Otherwise, whatever the outcome, the thread re-adds the device list and restores
                // the idle commands.
                statusItem.setText("Enemy selection!");
                append(deviceList);
                resetCommands();
            }
        };
        connectThread.start();
    }
}
