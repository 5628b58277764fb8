/*
 * A Runnable whose run method does nothing when executed.
 */
package soldarix.com.soldarix_android.Ble;

class BleTask implements Runnable {
    @Override
    public void run() {
    }
}
