/*
 * Shows an implicit list of connection kinds, creates the chosen Connection by class name, links
 * it to the owner listener and starts it. The Bluetooth entries are added only when
 * BluetoothSupport finds the API, so what each list index means depends on that same check in
 * commandAction. For the Internet entry the SocketClient also gets a form chosen by
 * connectionType. Back returns to the previous screen and tells the owner instead.
 */
package unnamed;

import hu.allario.mobile.connection.Connection;
import hu.allario.mobile.connection.socket.SocketClient;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ConnectionMenu
    extends List
    implements CommandListener {
    public Command
        backCommand = new Command("Back", Command.BACK, 1);
    public Connection connection;
    public ConnectionListener owner;
    public int connectionType;

    public ConnectionMenu(ConnectionListener owner, int type) {
        super("Select connection type", Choice.IMPLICIT);
        this.owner = owner;
        this.connectionType = type;

        // With Bluetooth the indices are 0 server, 1 client, 2 Internet; without it the only
        // entry, Internet, is index 0.
        if (BluetoothSupport.isBluetoothAvailable()) {
            append("Bluetooth server", null);
            append("Bluetooth client", null);
        }
        append("Internet", null);

        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable form) {
        if (cmd == SELECT_COMMAND) {
            boolean socket = false;
            String clazz = "";

            if (BluetoothSupport.isBluetoothAvailable()) {
                if (this.getSelectedIndex() == 0) {
                    clazz = "hu.allario.mobile.connection.bluetooth.BTServer";
                } else if (this.getSelectedIndex() == 1) {
                    clazz = "hu.allario.mobile.connection.bluetooth.BTClient";
                } else if (this.getSelectedIndex() == 2) {
                    clazz = "hu.allario.mobile.connection.socket.SocketClient";
                    socket = true;
                }
            } else {
                if (this.getSelectedIndex() == 0) {
                    clazz = "hu.allario.mobile.connection.socket.SocketClient";
                    socket = true;
                }
            }

            try {
                // Loading by name means the Bluetooth classes are loaded only when one of their
                // entries was picked.
                this.connection = (Connection) Class.forName(clazz).newInstance();
                this.connection.setListener(this.owner);

                if (socket) {
                    BaseForm screen = null;
                    SocketClient client = (SocketClient) this.connection;

                    // the form handed to the socket client depends on the connection type
                    if (this.connectionType == 3) {
                        screen = new FriendsScreen();
                    } else if (this.connectionType == 1) {
                        screen = new BaseForm();
                    } else if (this.connectionType == 2) {
                        screen = new SecondTypeForm();
                    }

                    // A connectionType other than 1, 2 or 3 leaves screen null, and the client is
                    // given a null screen.
                    if (screen != null) {
                        screen.listener = this.owner;
                    }
                    client.screen = screen;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ScreenManager.goBack(this);
            this.connection.begin();
        } else if (cmd == this.backCommand) {
            // Back creates no connection; it only closes the menu and calls onConnectionMenuBack.
            ScreenManager.goBack(this);
            this.owner.onConnectionMenuBack();
        }
    }
}
