/*
 * GameServer: a stand-in for MillGame's game server, which can't be had. Written from the
 * client's calls (SocketClient, MessageHandler, MessageBuilder, BaseForm, FriendsScreen), it keeps
 * everything in memory: accounts, the users online, friends, invitations, and the pairs of players
 * whose game frames it relays. Run it with: java stubs/GameServer.java [port] (default 8765).
 * A log-in under a name that is online takes it over: the older session is forgotten, not closed.
 *
 * Every frame is one length byte, then protocol id 2, a code byte, then strings of one length
 * byte each (or raw bytes for the game's own codes).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accepts clients on one port and gives each socket its own Player thread, which reads
 * length-prefixed frames and passes those tagged with protocol 2 to handle while holding the
 * server's lock, so passwords, friends and online change under that one lock. A client must send
 * code 100 and be logged in before any other code besides 101 is handled. An invitation stores the
 * inviter in invitedBy, and an accepted answer links both players through partner and sends 127 to
 * each. Game frames go to the partner only while the link points both ways. When a read fails,
 * leave sends 124 to a linked partner and 110 to everyone still online.
 */
public class GameServer {
    static final byte PROTOCOL = 2;
    static final String VERSION = "1.0";
    // status bits of a user, as the client's Sprite flags read them
    static final int ONLINE = 1, REGISTERED = 2, FRIEND = 4;

    final Map<String, String> passwords = new HashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<String, Player> online = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GameServer server = new GameServer();
        try (ServerSocket listener = new ServerSocket(port)) {
            System.out.println("GameServer listening on port " + port);
            while (true) {
                server.new Player(listener.accept()).start();
            }
        }
    }

    static byte[] frame(int code, byte[] body) {
        byte[] frame = new byte[2 + body.length];
        frame[0] = PROTOCOL;
        frame[1] = (byte) code;
        System.arraycopy(body, 0, frame, 2, body.length);
        return frame;
    }

    static byte[] strings(String... values) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    static List<String> decode(byte[] frame) {
        List<String> values = new ArrayList<>();
        int at = 2;
        while (at < frame.length) {
            int length = Math.min(frame[at++] & 0xFF, frame.length - at);
            values.add(new String(frame, at, length, StandardCharsets.UTF_8));
            at += length;
        }
        return values;
    }

    /** One connected client, read on its own thread. */
    class Player extends Thread {
        final Socket socket;
        final OutputStream out;
        String name;
        Player partner;
        String invitedBy;

        Player(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(byte[] frame) {
            try {
                out.write(frame.length);
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                System.out.println("cannot send to " + name + ": " + e);
            }
        }

        /** How the user looks from this player's side. */
        void sendStatus(String user) {
            int status = (online.containsKey(user) ? ONLINE : 0)
                    | (passwords.containsKey(user) ? REGISTERED : 0)
                    | (friendsOf(name).contains(user) ? FRIEND : 0);
            byte[] body = strings(user);
            byte[] withStatus = new byte[body.length + 1];
            withStatus[0] = (byte) status;
            System.arraycopy(body, 0, withStatus, 1, body.length);
            send(frame(112, withStatus));
        }

        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] frame = new byte[in.readUnsignedByte()];
                    in.readFully(frame);
                    // an empty frame only keeps the connection alive
                    if (frame.length >= 2 && frame[0] == PROTOCOL) {
                        synchronized (GameServer.this) {
                            handle(frame[1], frame);
                        }
                    }
                }
            } catch (IOException e) {
                synchronized (GameServer.this) {
                    leave();
                }
            }
        }

        void handle(int code, byte[] frame) {
            List<String> args = decode(frame);
            if (code == 101) {
                send(VERSION.equals(args.get(0)) ? frame(116, new byte[0])
                        : frame(118, strings("Version " + VERSION + " is needed to play!")));
            } else if (code == 100) {
                logIn(args.get(0), args.get(1), "true".equals(args.get(2)));
            } else if (name == null) {
                System.out.println("ignored code " + code + " before log-in");
            } else if (code == 102) {
                // back in the lobby: the last game's pair ends
                partner = null;
                for (String user : users()) {
                    if (!user.equals(name) && (online.containsKey(user) || friendsOf(name).contains(user))) {
                        sendStatus(user);
                    }
                }
            } else if (code == 103) {
                String user = args.get(0);
                if (!user.equals(name) && (online.containsKey(user) || passwords.containsKey(user))) {
                    sendStatus(user);
                }
            } else if (code == 104) {
                String user = args.get(0);
                if (passwords.containsKey(name) && passwords.containsKey(user) && !user.equals(name)) {
                    friends.computeIfAbsent(name, k -> new HashSet<>()).add(user);
                    sendStatus(user);
                }
            } else if (code == 105) {
                String user = args.get(0);
                friendsOf(name).remove(user);
                if (online.containsKey(user)) {
                    sendStatus(user);
                } else {
                    send(frame(110, strings(user)));
                }
            } else if (code == 109) {
                invite(online.get(args.get(1)));
            } else if (code == 119) {
                answer(online.get(invitedBy), "true".equals(args.get(0)));
            } else if (code == 120) {
                System.out.println("Feedback from " + name + ": " + args.get(0));
            } else if (code < 100 || code == 111) {
                // the game's moves, rematch, surrender and chat go to the partner as they are
                if (partner != null && partner.partner == this) {
                    partner.send(frame);
                }
            }
        }

        void logIn(String user, String password, boolean register) {
            String known = passwords.get(user);
            boolean refused = user.isEmpty()
                    || (register ? known != null : known != null && !known.equals(password));
            if (refused) {
                send(frame(115, new byte[] {0}));
                return;
            }
            if (register) {
                passwords.put(user, password);
            }
            Player older = online.get(user);
            if (older != null) {
                // what the older session sends from now on is ignored, as before a log-in
                older.name = null;
            }
            name = user;
            online.put(name, this);
            System.out.println(name + " logged in");
            boolean registered = passwords.containsKey(name);
            send(frame(115, new byte[] {(byte) (registered ? ONLINE | REGISTERED : ONLINE)}));
            for (Player other : online.values()) {
                if (other != this && other.name != null) {
                    other.sendStatus(name);
                }
            }
        }

        void invite(Player invited) {
            // nobody can be invited who is away, or playing
            if (invited == null || invited == this || invited.partner != null) {
                send(frame(115, new byte[] {16}));
                return;
            }
            invited.invitedBy = name;
            invited.send(frame(113, strings(name)));
            invited.send(frame(106, new byte[0]));
        }

        void answer(Player inviter, boolean accepted) {
            invitedBy = null;
            if (inviter == null) {
                return;
            }
            if (!accepted) {
                inviter.send(frame(115, new byte[] {16}));
                return;
            }
            partner = inviter;
            inviter.partner = this;
            System.out.println(inviter.name + " plays " + name);
            inviter.send(frame(127, new byte[0]));
            send(frame(127, new byte[0]));
        }

        void leave() {
            if (partner != null && partner.partner == this) {
                partner.partner = null;
                partner.send(frame(124, new byte[0]));
            }
            if (name != null && online.remove(name, this)) {
                System.out.println(name + " left");
                for (Player other : online.values()) {
                    other.send(frame(110, strings(name)));
                }
            }
        }
    }

    Set<String> friendsOf(String user) {
        Set<String> set = friends.get(user);
        return set == null ? new HashSet<>() : set;
    }

    List<String> users() {
        Set<String> all = new java.util.LinkedHashSet<>(online.keySet());
        all.addAll(passwords.keySet());
        return new ArrayList<>(all);
    }
}
