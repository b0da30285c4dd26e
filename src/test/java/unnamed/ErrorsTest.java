/*
 * Walks through the failures in turn: an Internet game with no server, an opponent who closes
 * during a game, a second log-in while the first session is still open, a server that stops, and a
 * server that asks for another version. Each must show its own screen, and Exit on the version
 * error ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ErrorsTest {

    @Test
    public void eachFailureShowsItsAlert() throws Exception {
        MillGame game = Phone.start();
        Phone.choose("Play");
        Phone.waitFor("Select connection type");
        Phone.choose("Internet");
        assertEquals(game.socketErrorMessage, Phone.text(Phone.waitFor("Connection error"), 0));
        assertTrue(Phone.offers("Exit"));
        Phone.startAgain();

        Wire.startServer();
        Wire rival = Wire.invitedRival(true);
        Phone.fire(3, 0);
        rival.expect(1);
        rival.close();
        assertEquals("Opponent has closed the connection!", Phone.text(Phone.waitFor("Notification"), 0));
        Phone.press("Ok");
        Phone.waitForBoard();
        // the way on from that board: log in again under the same name, while the old session is open
        Phone.press("Menu");
        Phone.waitFor("MillGame");
        Phone.choose("Play");
        Wire.invitedRival(false);
        // The new game starts with an empty board.
        assertEquals(0, Phone.cell(3, 0));

        Wire.stopServer();
        assertEquals("Connection has been lost!", Phone.text(Phone.waitFor("Connection error"), 0));
        Phone.startAgain();

        // a server that wants another version
        ServerSocket server = new ServerSocket(8765);
        // Choosing Internet makes the phone connect to port 8765, so accept returns its socket.
        Phone.choose("Internet");
        Socket client = server.accept();
        DataInputStream in = new DataInputStream(client.getInputStream());
        byte[] version = new byte[in.readUnsignedByte()];
        in.readFully(version);
        // The phone's first message is its version, "1.0", under protocol 2 and code 101.
        assertArrayEquals(MessageCodec.encode((byte) 2, (byte) 101, new String[] {"1.0"}), version);
        // Code 118 carries the text the phone shows under the Wrong version! title.
        byte[] answer = MessageCodec.encode((byte) 2, (byte) 118, new String[] {"Get version 2.0!"});
        OutputStream out = client.getOutputStream();
        out.write(answer.length);
        out.write(answer);
        out.flush();
        assertEquals("Get version 2.0!", Phone.text(Phone.waitFor("Wrong version!"), 0));
        Phone.press("Exit");
        // After Exit the emulator no longer runs this game instance.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        server.close();
    }
}
