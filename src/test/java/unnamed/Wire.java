package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game server stand-in run as its README says, and a second player that speaks its wire
 * protocol: length byte, protocol id 2, code, then strings or raw bytes.
 */
final class Wire {
    static Process server;
    /** What the server printed */
    static final List<String> serverLines = Collections.synchronizedList(new ArrayList<String>());

    static void startServer() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/GameServer.java").redirectErrorStream(true).start();
        // each test class has a JVM of its own; the server ends with it, passed or failed
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    stopServer();
                } catch (InterruptedException e) {
                }
            }
        });
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        if (first == null || !first.contains("listening")) {
            fail("server did not start: " + first);
        }
        new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        serverLines.add(line);
                    }
                } catch (IOException ended) {
                }
            }
        }.start();
    }

    static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    final Socket socket;
    final DataInputStream in;
    final OutputStream out;

    Wire() throws IOException {
        socket = new Socket("gameserver.example", 8765);
        socket.setSoTimeout(15000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** Logs in; returns the server's state byte. */
    static Wire logIn(String name, String password, boolean register) throws IOException {
        Wire player = new Wire();
        player.send(101, "1.0");
        player.expect(116);
        player.send(100, name, password, String.valueOf(register));
        player.expect(115);
        return player;
    }

    /**
     * The server, the phone logged in as a new user, this player as a guest, and a game that the
     * phone asked for: the phone plays first.
     */
    static Wire startGame() throws IOException {
        startServer();
        Phone.start();
        Phone.choose("Play");
        return invitedRival(true);
    }

    /** The phone logs in (registering its account first, or not), invites a guest, plays first. */
    static Wire invitedRival(boolean register) throws IOException {
        final FriendsScreen lobby = Phone.logIn("phone", "secret", register);
        Wire rival = logIn("rival", "", false);
        Phone.waitUntil("rival not listed", () -> Phone.lists(lobby, "rival", 1));
        Phone.talkTo(lobby, "rival");
        assertEquals("phone", MessageCodec.decodeStrings(1, rival.expect(113), 2)[0]);
        rival.expect(106);
        rival.send(119, "true");
        rival.expect(127);
        Phone.waitForBoard();
        return rival;
    }

    void send(int code, String... strings) throws IOException {
        send(MessageCodec.encode((byte) 2, (byte) code, strings));
    }

    void send(byte[] frame) throws IOException {
        out.write(frame.length);
        out.write(frame);
        out.flush();
    }

    byte[] next() throws IOException {
        byte[] frame = new byte[in.readUnsignedByte()];
        in.readFully(frame);
        return frame;
    }

    /** Reads frames until one with this code comes, and returns it. */
    byte[] expect(int code) throws IOException {
        while (true) {
            byte[] frame = next();
            if (frame.length > 1 && frame[1] == (byte) code) {
                return frame;
            }
        }
    }

    void close() throws IOException {
        socket.close();
    }
}
