/*
 * Checks the Bluetooth server twice: with no Bluetooth stack running, choosing it shows the game's
 * btErrorMessage; with the emulator started, a client on its own stack finds the game's service
 * and connects. The phone then waits for the client's first placement and answers with its own,
 * each framed as a length byte and the message.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

import hu.allario.mobile.connection.bluetooth.BTLink;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.StreamConnection;

import org.junit.Test;

public class BluetoothServerTest {
    private static StreamConnection link;

    @Test
    public void withoutARadioTheServerFailsElseAClientFindsItAndPlaysFirst() throws Exception {
        MillGame game = Phone.start();
        Phone.choose("Play");
        Phone.waitFor("Select connection type");
        Phone.choose("Bluetooth server");
        assertEquals(game.btErrorMessage, Phone.text(Phone.waitFor("Connection error"), 0));
        Phone.startAgain();

        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        // Threads without a stack of their own, such as the server's accept thread, use this one.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        Phone.choose("Bluetooth server");
        // the opponent: a client on a device of its own
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                // Looks for GAME_UUID, which the phone offers once its server is waiting.
                String url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
                        BTLink.GAME_UUID, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                link = (StreamConnection) MicroeditionConnector.open(url);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        GameCanvas board = Phone.waitForBoard();
        // The server plays second, so its board is flipped and it may not move yet.
        assertTrue(board.flipped);
        assertFalse(board.myTurn);
        OutputStream out = link.openOutputStream();
        byte[] place = Protocol.buildPlace(0, 0);
        out.write(place.length);
        out.write(place);
        out.flush();
        Phone.waitForTurn();
        // The client's first piece shows at (0,0) as 0x10.
        assertEquals(0x10, Phone.cell(0, 0));

        Phone.fire(3, 0);
        DataInputStream in = new DataInputStream(link.openInputStream());
        byte[] frame = new byte[in.readUnsignedByte()];
        in.readFully(frame);
        assertArrayEquals(Protocol.buildPlace(3, 0), frame);
    }
}
