package unnamed;

import hu.allario.mobile.connection.socket.SocketClient;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The Internet lobby: log-in, the users, invitations both ways, and the way back after a game.
 * state holds the server's log-in answer, whose bits are the features (2: friends).
 */
public class BaseForm extends Form implements CommandListener {
    public static String opponentName = "";

    public ConnectionListener listener;
    public ConnectionListener connection;
    public SocketClient client;
    public boolean active = false;
    // The form answers both for its features and for the refresh of the user list.
    public BaseForm features = this;
    public BaseForm refresher = this;
    public ChatForm chat = new ChatForm("Chat");
    public Command okCommand = new Command("Ok", Command.OK, 1);
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public byte state = 0;

    private StringItem message = new StringItem(null, "Connecting...");
    private TextField nameField = new TextField("Name:", "", 15, TextField.ANY);
    private TextField passwordField = new TextField("Password:", "", 15, TextField.PASSWORD);
    private ChoiceGroup registerChoice = new ChoiceGroup(null, Choice.MULTIPLE,
            new String[]{"Register"}, null);
    private AlertScreen notice = new AlertScreen("Notification", null, "");
    private AlertScreen invitation = new AlertScreen("Invitation", null, "");

    public BaseForm() {
        super("Internet");
        append(message);
        setCommandListener(this);
        notice.addCommand(okCommand);
        notice.setCommandListener(this);
        invitation.addCommand(okCommand);
        invitation.addCommand(cancelCommand);
        invitation.setCommandListener(this);
    }

    public static void setOpponentName(String name) {
        opponentName = name;
    }

    public void setClient(SocketClient client) {
        this.client = client;
    }

    public final boolean hasFeature(int feature) {
        return (state & feature) > 0;
    }

    public final void refresh() {
        client.send(((MessageBuilder) client.session).buildGetUsers(new String[0]));
    }

    /**
     * Sends the version, then offers the log-in.
     */
    public final void onConnected() {
        client.send(client.session.buildVersion(listener.getVersion()));
        message.setText("Log in");
        append(nameField);
        append(passwordField);
        append(registerChoice);
        addCommand(okCommand);
    }

    public final void onConnectFailed() {
        ScreenManager.goBack(this);
    }

    /**
     * Back in the lobby after a game, not yet the side that accepted an invitation.
     */
    public final void onDisconnect() {
        client.ready = false;
        show(state);
    }

    /**
     * 0: the log-in was refused, 16: our invitation was refused, else logged in.
     */
    public final void setState(byte state) {
        if (state == 0 || state == 16) {
            notice.setText(state == 0 ? "Log-in refused!" : "The invitation has been refused!");
            ScreenManager.showScreen(notice);
        } else {
            show(state);
        }
    }

    /**
     * The lobby keeps one first item, for subclasses to replace with their list.
     */
    public void show(byte type) {
        state = type;
        clearAll();
        append(message);
        active = true;
    }

    public void clearAll() {
        deleteAll();
        removeCommand(okCommand);
    }

    public final void showInvitation() {
        invitation.setText(opponentName + " invites you to a game!");
        ScreenManager.showScreen(invitation);
    }

    public final void showNewGame() {
        active = false;
        listener.reset();
    }

    public final void showOpponentClosed() {
        ((GameScreen) listener).showOpponentClosed();
    }

    public final void showChat() {
        ScreenManager.showScreen(chat);
    }

    public void commandAction(Command command, Displayable screen) {
        if (screen == this && command == okCommand) {
            client.send(client.session.buildLogIn(nameField.getString(),
                    passwordField.getString(), registerChoice.isSelected(0)));
        } else if (screen == notice) {
            ScreenManager.goBack(notice);
        } else if (screen == invitation) {
            // The side that accepts plays second.
            ScreenManager.goBack(invitation);
            client.ready = command == okCommand;
            client.send(client.session.buildInvitationAnswer(String.valueOf(client.ready)));
        }
    }
}
