/*
 * Timer job: each run makes the given SocketClient check its timeout, so the timer's rate sets how
 * often.
 */
package unnamed;

import hu.allario.mobile.connection.socket.SocketClient;

import java.util.TimerTask;

public final class KeepAliveTask extends TimerTask {
    private SocketClient client;

    public KeepAliveTask(SocketClient client) {
        this.client = client;
    }

    public final void run() {
        client.checkTimeout();
    }
}
