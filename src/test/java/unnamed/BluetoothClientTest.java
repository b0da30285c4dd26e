/*
 * Plays the Bluetooth client against a game server on an in-process BlueCove emulator: the phone
 * searches and finds one device, starts a Connect and cancels it, connects again, and then one
 * placement goes each way. Both sides frame a message as a length byte followed by the message, as
 * BTLink does.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

import hu.allario.mobile.connection.bluetooth.BTLink;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.Test;

public class BluetoothClientTest {
    private static StreamConnection link;
    /**
     * Keeps the server from accepting until the phone has cancelled its first attempt, so the
     * first accepted link is the dropped one.
     */
    private static final CountDownLatch cancelled = new CountDownLatch(1);

    @Test
    public void theClientFindsTheGameConnectsAndPlaysFirst() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        // the phone's device: the one of every thread that has none of its own
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        // the opponent: a game's server on a device of its own
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector.open(
                        "btspp://localhost:" + BTLink.GAME_UUID + ";name=MillGame");
                // the phone's first Connect is cancelled before this side accepts
                cancelled.await();
                // The cancelled attempt's link is accepted and closed at once; the next accept
                // gets the real game.
                notifier.acceptAndOpen().close();
                link = notifier.acceptAndOpen();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        Phone.start();
        Phone.choose("Play");
        Phone.waitFor("Select connection type");
        Phone.choose("Bluetooth client");
        ConnectionScreen screen = (ConnectionScreen) Phone.waitFor("Connection");
        Phone.press("Search");
        Phone.waitUntil("no opponent", () -> Phone.offers("Connect"));
        assertEquals(1, screen.deviceList.size());
        Phone.press("Connect");
        // Taken before Cancel so the test can wait for that attempt's thread to end.
        Thread attempt = screen.connectThread;
        Phone.press("Cancel");
        cancelled.countDown();
        attempt.join(15000);
        // An empty task on the event thread lets queued screen updates run before the checks.
        Phone.onEventThread(() -> { });
        assertSame(screen, Phone.current());
        // After the cancel, the device list is again the form's second item.
        assertSame(screen.deviceList, screen.get(1));
        Phone.press("Connect");

        GameCanvas board = Phone.waitForBoard();
        // The client's board is not flipped, since it plays first.
        assertFalse(board.flipped);
        Phone.waitForTurn();
        Phone.fire(0, 0);
        DataInputStream in = new DataInputStream(link.openInputStream());
        byte[] frame = new byte[in.readUnsignedByte()];
        in.readFully(frame);
        assertArrayEquals(Protocol.buildPlace(0, 0), frame);

        OutputStream out = link.openOutputStream();
        byte[] place = Protocol.buildPlace(3, 0);
        out.write(place.length);
        out.write(place);
        out.flush();
        // The opponent's placement shows at (3,0) as 0x20.
        Phone.waitUntil("no yellow piece", () -> Phone.cell(3, 0) == 0x20);
        Phone.waitForTurn();
    }
}
