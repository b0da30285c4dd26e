/*
 * Reports whether the javax.bluetooth API exists by trying to load its LocalDevice class.
 */
package unnamed;

public final class BluetoothSupport {

    public static boolean isBluetoothAvailable() {
        try {
            Class.forName("javax.bluetooth.LocalDevice");
        } catch (ClassNotFoundException ex) {
            return false;
        }

        return true;
    }
}
