/*
 * Drives the phone's lobby against the server, with accounts prepared over raw connections, and
 * checks each user's flags as status frames change them: 1 online, 2 registered, 4 friend, so 6 is
 * an offline registered friend and 7 the same friend online. It covers a refused log-in, a guest
 * and a friend arriving and leaving, removing a friend, looking one up by name and adding it back,
 * and a full refresh of the list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class LobbyTest {

    @Test
    public void theListsFollowWhatTheServerSays() throws Exception {
        Wire.startServer();
        // Registers the account the phone will befriend; closing the connection leaves the name
        // registered but offline.
        Wire.logIn("friend", "f", true).close();
        Wire account = Wire.logIn("phone", "secret", true);
        account.send(104, "friend");
        // The status frame answering the add, code 112, has 6 as its first body byte: registered
        // and friend, not online.
        assertEquals(6, account.expect(112)[2]);
        account.close();
        Wire guest = Wire.logIn("guest", "", false);

        Phone.start();
        Phone.choose("Play");
        Phone.connect();
        // Items 1 and 2 of the log-in form are the name and password; item 3, the register choice,
        // is not touched here.
        Phone.type(1, "phone");
        Phone.type(2, "wrong");
        Phone.press("Ok");
        assertEquals("Log-in refused!", Phone.text(Phone.waitFor("Notification"), 0));
        Phone.press("Ok");
        Phone.waitFor("Internet");
        // Only the password is typed again; the test relies on the name still being there after
        // the refusal.
        Phone.type(2, "secret");
        Phone.press("Ok");
        // The cast holds because Ok on a good log-in shows the lobby at once; its list fills
        // later, hence the waits below.
        final FriendsScreen lobby = (FriendsScreen) Phone.current();
        // the friend is shown at log-in, offline
        Phone.waitUntil("friend not listed offline", () -> Phone.lists(lobby, "friend", 6));
        Phone.waitUntil("guest not listed", () -> Phone.lists(lobby, "guest", 1));
        assertTrue(Phone.offers("Add friend"));

        Wire friend = Wire.logIn("friend", "f", false);
        Phone.waitUntil("friend not online", () -> Phone.lists(lobby, "friend", 7));
        guest.close();
        // A guest that leaves is dropped from the list entirely, while a friend going offline
        // stays, with its flags back at 6.
        Phone.waitUntil("guest still listed", () -> lobby.findFriend("guest") == null);
        friend.close();
        Phone.waitUntil("friend not offline", () -> Phone.lists(lobby, "friend", 6));

        Phone.pick(lobby, "friend");
        Phone.press("Remove friend");
        Phone.waitUntil("friend still listed", () -> lobby.findFriend("friend") == null);
        Wire late = Wire.logIn("late", "", false);
        Phone.waitUntil("late not listed", () -> Phone.lists(lobby, "late", 1));

        Phone.press("Get user...");
        ((TextBox) Phone.waitFor("Get User")).setString("friend");
        Phone.press("Ok");
        // A looked-up user is listed with flags 2: registered, not online, and no longer a friend.
        Phone.waitUntil("friend not found", () -> Phone.lists(lobby, "friend", 2));
        Phone.pick(lobby, "friend");
        Phone.press("Add friend");
        // Checked without waiting, so the flags are already 6 once the command has been handled.
        assertEquals(6, lobby.findFriend("friend").flags);

        // late, first in the list and no friend, is dropped and listed again after the friend
        Phone.press("Get users");
        Phone.waitUntil("late not listed again", () -> Phone.lists(lobby, "late", 1) && lobby.indexOfFriend("late") == 1);
        // Only friend and late remain in the list.
        assertEquals(2, lobby.friendList.size());
        late.close();
    }
}
