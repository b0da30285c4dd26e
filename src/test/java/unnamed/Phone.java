package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The MIDlet started in MicroEmulator as the host starts it, used through the display's own
 * entry points: the commands a screen offers, list choices and keys.
 */
final class Phone {
    static MillGame game;

    static MillGame start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.MillGame"});
        waitFor("MillGame");
        game = (MillGame) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the emulator or the screen is still on its way
            }
            pause(50);
        }
        fail(what + "; shown: " + current().getTitle());
    }

    /** Waits until the screen with this title is shown. */
    static Displayable waitFor(final String title) {
        waitUntil("'" + title + "' not shown", () -> title.equals(current().getTitle()));
        return current();
    }

    static GameCanvas waitForBoard() {
        waitUntil("no board", () -> current() == game.canvas);
        return game.canvas;
    }

    static void waitForTurn() {
        waitUntil("not our turn", () -> game.canvas.myTurn);
    }

    /** New, confirmed: back to the connection menu. */
    static void startAgain() {
        press("New");
        waitFor("New Game?");
        press("Yes");
        waitFor("Select connection type");
    }

    /** From the connection menu to the log-in. */
    static void connect() {
        waitFor("Select connection type");
        choose("Internet");
        waitUntil("no log-in", () -> offers("Ok"));
    }

    /** From the connection menu into the Internet lobby. */
    static FriendsScreen logIn(String name, String password, boolean register) {
        connect();
        type(1, name);
        type(2, password);
        ((ChoiceGroup) ((Form) current()).get(3)).setSelectedIndex(0, register);
        press("Ok");
        final FriendsScreen lobby = (FriendsScreen) current();
        waitUntil("not logged in", () -> lobby.get(0) == lobby.friendList);
        return lobby;
    }

    static boolean lists(FriendsScreen lobby, String name, int flags) {
        Sprite user = lobby.findFriend(name);
        return user != null && user.flags == flags && lobby.indexOfFriend(name) < lobby.friendList.size();
    }

    /** Selects the user in the lobby's list. */
    static void pick(FriendsScreen lobby, String name) {
        lobby.friendList.setSelectedIndex(lobby.indexOfFriend(name), true);
    }

    /** Invites the user, once the lobby offers Talk (it follows the list's update). */
    static void talkTo(FriendsScreen lobby, String name) {
        pick(lobby, name);
        waitUntil("no Talk", () -> offers("Talk"));
        press("Talk");
    }

    /** Runs the input on the emulator's event thread, as the emulator delivers it, and waits. */
    static void onEventThread(final Runnable input) {
        final boolean[] handled = {false};
        display().getDisplay().callSerially(() -> {
            input.run();
            handled[0] = true;
        });
        waitUntil("input not handled", () -> handled[0]);
    }

    /** Chooses the command with this label among those the current screen offers. */
    static void press(String label) {
        final Displayable shown = current();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            final Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                onEventThread(() -> display().commandAction(command, shown));
                return;
            }
        }
        fail("no '" + label + "' on " + shown.getTitle());
    }

    static boolean offers(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Chooses an entry of the current implicit list. */
    static void choose(String entry) {
        final List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                onEventThread(() -> display().commandAction(List.SELECT_COMMAND, list));
                return;
            }
        }
        fail("no '" + entry + "' in " + list.getTitle());
    }

    static void type(int item, String text) {
        ((TextField) ((Form) current()).get(item)).setString(text);
    }

    static String text(Displayable form, int item) {
        return ((StringItem) ((Form) form).get(item)).getText();
    }

    /** Presses the key and waits until the event thread has handled it. */
    static void key(int code) {
        display().keyPressed(code);
        onEventThread(() -> { });
    }

    /** Walks the cursor along the board's lines to x, y with the arrow keys. */
    static void go(int x, int y) {
        BoardGame board = game.board;
        int[] keys = {-4, -2, -3, -1};  // right, down, left, up: neighbour index 0 to 3
        Point start = new Point(board.cursorX, board.cursorY);
        Map<Point, Point> from = new HashMap<Point, Point>();
        Map<Point, Integer> by = new HashMap<Point, Integer>();
        ArrayDeque<Point> queue = new ArrayDeque<Point>();
        from.put(start, start);
        queue.add(start);
        while (!queue.isEmpty()) {
            Point at = queue.poll();
            Point[] next = board.neighbours.get(at);
            for (int i = 0; i < 4; i++) {
                if (next[i] != null && !from.containsKey(next[i])) {
                    from.put(next[i], at);
                    by.put(next[i], keys[i]);
                    queue.add(next[i]);
                }
            }
        }
        LinkedList<Integer> path = new LinkedList<Integer>();
        for (Point at = new Point(x, y); !at.equals(start); at = from.get(at)) {
            path.addFirst(by.get(at));
        }
        for (int k : path) {
            key(k);
        }
    }

    /** Moves to x, y and presses fire there. */
    static void fire(int x, int y) {
        go(x, y);
        key(-5);
    }

    static int cell(int x, int y) {
        return game.board.cells[x][y] & 0x30;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
