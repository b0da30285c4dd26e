/*
 * Keeps the list of other users and friends for the socket connection. Sprite records live in the
 * friends Vector, and their rows live in friendList at the same indices. Status updates add or
 * update records and rows, and removals either drop them or redraw them. refreshList shows Talk
 * only while some record has flag 1. The Add, Remove, Get users, Get user and Talk commands build
 * messages through the client's session and send them through the SocketClient set by setClient.
 */
package unnamed;

import hu.allario.mobile.connection.socket.SocketClient;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class FriendsScreen extends BaseForm {

    public ChoiceGroup friendList;
    /**
     * Parallel to friendList: element i is the record for row i, and every removal here deletes
     * both at the same index.
     */
    public Vector friends;
    public Object lock;
    public Command talkCommand;
    public boolean needsRefresh;
    public Command addFriendCommand;
    public Command removeFriendCommand;
    public Command getUsersCommand;
    public Command getUserCommand;
    /**
     * A reused search key. Its name is set, and Vector.indexOf compares it with each record
     * through Sprite.equals, so lookups that touch it hold lock.
     */
    public Sprite probe;
    public TextBox userNameBox;

    public FriendsScreen() {
        new TextField("Friend name:", "", 10, TextField.ANY);
        friendList = new ChoiceGroup("Others:", ChoiceGroup.EXCLUSIVE);
        friends = new Vector();
        lock = new Object();
        talkCommand = new Command("Talk", Command.OK, 1);
        needsRefresh = true;
        addFriendCommand = new Command("Add friend", Command.ITEM, 1);
        removeFriendCommand = new Command("Remove friend", Command.ITEM, 2);
        getUsersCommand = new Command("Get users", Command.OK, 2);
        getUserCommand = new Command("Get user...", Command.OK, 3);
        probe = new Sprite("dummy");
        userNameBox = new TextBox("Get User", "", 15, TextField.ANY);

        userNameBox.addCommand(okCommand);
        userNameBox.addCommand(cancelCommand);
        userNameBox.setCommandListener(this);
    }

    public final void setClient(SocketClient socketClient) {
        super.client = socketClient;
    }

    public void show(byte type) {
        // The superclass sets the screen up first. The next line replaces form item 0 with
        // friendList, so the form must already hold at least one item.
        super.show(type);
        set(0, friendList);

        addCommand(getUsersCommand);
        addCommand(getUserCommand);

        // The friend commands appear only when feature 2 is on.
        if (super.features.hasFeature(2)) {
            addCommand(addFriendCommand);
            addCommand(removeFriendCommand);
        }

        if (needsRefresh) {
            super.refresher.refresh();
        }
    }

    public final Sprite findFriend(String name) {
        synchronized (lock) {
            probe.name = name;
            // indexOf runs twice against the same probe. Holding lock stops another caller from
            // renaming the probe in between.
            if (friends.indexOf(probe) == -1) {
                return null;
            }
            return (Sprite) friends.elementAt(friends.indexOf(probe));
        }
    }

    public final int indexOfFriend(String name) {
        synchronized (lock) {
            probe.name = name;
            return friends.indexOf(probe);
        }
    }

    public final void updateFriend(Sprite friend) {
        int index = indexOfFriend(friend.name);
        // A record just appended to friends has an index equal to the row count. With 3 rows, the
        // new record at index 3 fails index < 3 and gets a new row, which keeps both lists
        // aligned.
        if (index != -1 && index < friendList.size()) {
            friendList.set(index, friend.name, Sprite.getImage(friend.flags));
        } else {
            friendList.append(friend.name, Sprite.getImage(friend.flags));
        }
    }

    public final void setStatus(String name, byte status) {
        if (!super.active) {
            return;
        }

        // Bit 8 is split off as actual and then cleared, so status 9 gives actual true and status
        // 1.
        boolean actual = (status & 8) > 0;
        status &= 247;
        Sprite friend = new Sprite(name, status);
        // With flag 1 and actual both set, only a name already listed is updated and an unknown
        // name is ignored. Otherwise an unknown name is added as a new record.
        if (friend.hasFlag(1) && actual) {
            int index = friends.indexOf(friend);
            if (index == -1) {
                return;
            }
            friend = (Sprite) friends.elementAt(index);
            friend.addFlag(status);
        } else {
            int index = friends.indexOf(friend);
            if (index != -1) {
                friend = (Sprite) friends.elementAt(index);
                friend.addFlag(status);
            } else {
                friends.addElement(friend);
            }
        }
        updateFriend(friend);
        refreshList();
    }

    public void removeFriend(String name) {
        Sprite friend = new Sprite(name);
        int index = friends.indexOf(friend);
        Sprite listed;
        if (index != -1) {
            listed = (Sprite) friends.elementAt(index);
            // A record with flag 4 stays listed with flag 1 cleared. Any other record is removed
            // from both lists.
            if (listed.hasFlag(4)) {
                listed.removeFlag(1);
                updateFriend(listed);
            } else {
                friendList.delete(index);
                friends.removeElementAt(index);
            }
        }
        refreshList();
    }

    public void refreshList() {
        if (friends.size() == 0) {
            removeCommand(talkCommand);
            return;
        }
        boolean online = false;
        // Stops at the first record with flag 1.
        for (int i = 0; i < friends.size(); i++) {
            if (((Sprite) friends.elementAt(i)).hasFlag(1)) {
                online = true;
                break;
            }
        }
        if (!online) {
            removeCommand(talkCommand);
        } else {
            addCommand(talkCommand);
        }
    }

    public final void removeSelected() {
        int index = friendList.getSelectedIndex();
        // -1 means no row is selected, as happens when the list is empty.
        if (index == -1) {
            return;
        }
        Sprite friend = (Sprite) friends.elementAt(index);
        boolean remove = false;
        // Flag 5 clears flag 4 and keeps the row; otherwise flag 4 drops the row and the record.
        // Both cases send the remove message, and a record with neither flag sends nothing.
        if (friend.hasFlag(5)) {
            friend.removeFlag(4);
            remove = true;
            updateFriend(friend);
        } else if (friend.hasFlag(4)) {
            remove = true;
            friendList.delete(index);
            friends.removeElementAt(index);
        }
        if (remove) {
            // The session must be a MessageBuilder, or the cast throws.
            super.client.send(
                    ((MessageBuilder) super.client.session).buildRemoveFriend(friend.name));
        }
    }

    public final void addSelected() {
        int index = friendList.getSelectedIndex();
        if (index == -1) {
            return;
        }
        Sprite friend = (Sprite) friends.elementAt(index);
        // Only a record with flag 2 can be added. It gets flag 4, and the server is told.
        if (friend.hasFlag(2)) {
            friend.addFlag(4);
            updateFriend(friend);
            super.client.send(
                    ((MessageBuilder) super.client.session).buildAddFriend(friend.name));
        }
    }

    public final String[] takeUnfriended() {
        Vector unfriended = new Vector();
        // Walks backwards so deleting row i does not shift rows not yet visited. With A (flag 4),
        // B and C, C is removed first, then B, so the result is {"C", "B"}.
        for (int i = friendList.size() - 1; i >= 0; i--) {
            if (!((Sprite) friends.elementAt(i)).hasFlag(4)) {
                unfriended.addElement(((Sprite) friends.elementAt(i)).name);
                friendList.delete(i);
                friends.removeElementAt(i);
            }
        }
        String[] unfriendedNames = new String[unfriended.size()];
        for (int i = 0; i < unfriended.size(); i++) {
            unfriendedNames[i] = (String) unfriended.elementAt(i);
        }
        return unfriendedNames;
    }

    public final void talkToAll(String title, String prompt) {
        // For the title "Message", the chat title becomes "Message to All!".
        super.chat.setTitle(title + " to All!");
        super.chat.show(prompt);
        ScreenManager.showScreen(super.chat);
    }

    public void clearAll() {
        super.clearAll();
        removeCommand(addFriendCommand);
        removeCommand(removeFriendCommand);
        removeCommand(getUsersCommand);
        removeCommand(getUserCommand);
        removeCommand(talkCommand);
        // Both lists are emptied together so they stay aligned.
        friends.removeAllElements();
        friendList.deleteAll();
    }

    public void commandAction(Command command, Displayable screen) {
        // The superclass handles the shared commands first; the checks below still run afterwards.
        super.commandAction(command, screen);
        if (command == addFriendCommand) {
            addSelected();
        } else if (command == removeFriendCommand) {
            removeSelected();
        } else if (command == getUsersCommand) {
            // Records without flag 4 are removed locally, and their names go into the request.
            super.client.send(
                    ((MessageBuilder) super.client.session).buildGetUsers(takeUnfriended()));
        } else if (command == getUserCommand) {
            ScreenManager.showScreen(userNameBox);
        } else if (command == okCommand && screen == userNameBox) {
            ScreenManager.goBack(userNameBox);
            // An empty name only closes the box. Otherwise the name is sent and the box is cleared
            // for the next use.
            if (userNameBox.getString().length() > 0) {
                super.client.send(
                        ((MessageBuilder) super.client.session).buildGetUser(
                        userNameBox.getString()));
                userNameBox.setString("");
            }
        } else if (command == cancelCommand && screen == userNameBox) {
            ScreenManager.goBack(userNameBox);
        } else if (command == talkCommand) {
            // The selected row's name is looked up again through findFriend. The invite then goes
            // out with the session's own user name.
            if (friendList.getSelectedIndex() == -1) {
                return;
            }
            super.client.send(super.client.session.buildInvite(super.client.session.userName,
                    findFriend(
                    ((Sprite) friends.elementAt(
                    friendList.getSelectedIndex())).name).name));
        }
    }
}
