/*
 * Drives one GATT connection to a BLE device and reports progress to optional listeners.
 * connectToAddress looks up the device and opens the connection with a private BleGattCallback.
 * That callback records the status, moves the numeric state (named by stateToString) and forwards
 * results to the listeners held in a lazily created GattListeners. enableNotification,
 * enableIndication and writeCharacteristic work on the gatt opened by connectToAddress, and
 * markRunning cancels the timeout that enableIndication arms. Delayed steps run through
 * mainHandler and the single timeout through timeoutHandler, both on the main looper, and every
 * listener receives the shared status and state fields.
 */
package soldarix.com.soldarix_android.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Method;

public class BleGattManager {

    // Status expected on a regular connection state change
    int disconnectedState = 0;
    /**
     * The last GATT status from a callback, or 31 or 256 set locally. It is passed unchanged to
     * every listener, including on success notifications.
     */
    private int status;
    /**
     * The current step, 0 to 11 as named by stateToString. Only setState changes it.
     */
    private int state;
    private Context context;
    /**
     * Holds at most one pending timeout, because startTimeout clears the handler before posting.
     */
    private Handler timeoutHandler;
    private BluetoothDevice device;
    private BluetoothGattCallback gattCallback;
    /**
     * The active connection. It is null before a connection exists, after a failed connectGatt and
     * after close, and it is replaced on each reconnect.
     */
    private BluetoothGatt gatt;
    /**
     * Created by the first setter call, which is why each notify method checks it for null.
     */
    private GattListeners listeners;
    /**
     * Runs the delayed steps. close and every accepted connection state change remove all of them.
     */
    protected Handler mainHandler;

    public BleGattManager(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        this.timeoutHandler = new Handler(Looper.getMainLooper());
        status = disconnectedState;
        state = 0;
    }

    private BluetoothDevice findDevice(String address) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        return adapter.getRemoteDevice(address);
    }

    private GattListeners getListeners() {
        if (listeners != null) return listeners;
        else return listeners = new GattListeners();
    }

    /**
     * Looks up a method named refresh by reflection, invokes it on the gatt object and returns its
     * result. Any exception, including a missing method, is logged and yields false.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return (Boolean) localMethod.invoke(gatt);
            }
        } catch (Exception e) {
            NetworkUtils.logError("ble_gatt", "An exception occured while refreshing device");
        }
        return false;
    }

    // Calls the hidden fetchUuidsWithSdp method of the device through reflection
    private void fetchDeviceUuids(BluetoothDevice device) {
        if (device == null) return;
        // Each lookup or call that fails is logged and the remaining steps are skipped, so no
        // failure reaches the caller.
        Class<?> deviceClass = null;
        try {
            deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
        } catch (ClassNotFoundException e) {
            NetworkUtils.logError("ble_gatt", "android.bluetooth.BluetoothDevice not found.");
        }
        Method fetchUuidsWithSdpMethod = null;
        if (deviceClass != null) {
            try {
                fetchUuidsWithSdpMethod = deviceClass.getMethod("fetchUuidsWithSdp", new Class[0]);
            } catch (NoSuchMethodException e) {
                NetworkUtils.logError("ble_gatt", "fetchUuidsWithSdp not found.");
            }

            if (fetchUuidsWithSdpMethod != null) {
                try {
                    fetchUuidsWithSdpMethod.invoke(device, new Object[0]);
                } catch (Exception e) {
                    NetworkUtils.logError("ble_gatt", "Failed to invoke fetchUuidsWithSdp method.");
                }
            }
        }
    }

    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two uppercase digits per byte, high nibble first. For example, bytes 0x0A and 0xFF
     * give "0AFF", so the result is twice the input length.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Clears every pending runnable on timeoutHandler, which only startTimeout posts to.
     */
    private void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true as soon as a gatt object exists, not when the link is up; the outcome arrives
     * later in onConnectionStateChange. autoConnect is false, and from API 23 the LE transport is
     * requested.
     */
    private boolean connect(BluetoothDevice device) {
        this.device = device;
        // State 1 is set before connectGatt, so listeners see CONNECTING before any callback.
        setState(1);
        gattCallback = new BleGattCallback();
        NetworkUtils.log("ble_gatt", "New Gatt created");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = this.device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = this.device.connectGatt(context, false, gattCallback);
        }
        if (gatt != null) {
            NetworkUtils.log("ble_gatt", "Connecting Gatt");
            fetchDeviceUuids(this.device);
            refreshGatt(gatt);
            return true;
        } else {
            cancelTimeout();
            NetworkUtils.log("ble_gatt", "Gatt error");
            status = 31;  // GATT_STATUS_CODE_UNSPECIFIED_ERROR
            notifyError();
        }
        return false;
    }

    /**
     * Each notify method passes the current gatt, status and state, and does nothing when no
     * listener of that kind is set.
     */
    private void notifyCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        if (listeners != null && listeners.characteristicWriteListener != null) {
            listeners.characteristicWriteListener.onCharacteristicWrite2(gatt, characteristic, status, state);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        if (listeners != null && listeners.characteristicChangedListener != null) {
            listeners.characteristicChangedListener.onCharacteristicChanged2(gatt, characteristic, status, state);
        }
    }

    private void notifyDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if (listeners != null && listeners.descriptorWriteListener != null) {
            listeners.descriptorWriteListener.onDescriptorWrite2(gatt, descriptor, status, state);
        }
    }

    private void notifyError() {
        if (listeners != null && listeners.errorListener != null) {
            listeners.errorListener.onError(gatt, status, state);
        }
    }

    private void notifyServicesDiscovered() {
        if (listeners != null && listeners.servicesListener != null) {
            listeners.servicesListener.onServicesDiscovered2(gatt, status, state);
        }
    }

    private void notifyStateChange() {
        if (listeners != null && listeners.stateListener != null) {
            listeners.stateListener.onStateChanged(gatt, status, state);
        }
    }

    /**
     * Only turns on local delivery of changes for this characteristic; the remote descriptor is
     * written separately by enableIndication. Requires a non-null gatt.
     */
    public boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        setState(4);
        return gatt.setCharacteristicNotification(characteristic, true);
    }

    /**
     * Stops any pending timeout, such as the one armed by enableIndication, and enters state 9.
     */
    public void markRunning() {
        cancelTimeout();
        setState(9);
    }

    /**
     * Also drops any pending reconnect, discovery or indication. When gatt is already null, the
     * state is left as it was.
     */
    public void close() {
        mainHandler.removeCallbacksAndMessages(null);
        cancelTimeout();
        if (gatt != null) {
            gatt.close();
            setState(10);
            NetworkUtils.log("ble_gatt", "Gatt freed");
            gatt = null;
        }
    }

    /**
     * Maps a status code to a name. Unlisted codes keep their number, so 4 gives "GATT_ERROR 4".
     * Codes 31 and 256 are also the ones this class sets itself for a failed connect and for a
     * timeout.
     */
    public String describeStatus(int status) {
        String message;
        switch (status) {
            case 1:
                message = "GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND";
                break;
            case 2:
                message = "GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER";
                break;
            case 3:
                message = "GATT_WRITE_NOT_PERMITTED";
                break;
            case 5:
                message = "GATT_AUTHENTICATION_FAILURE";
                break;
            case 6:
                message = "GATT_STATUS_CODE_PIN_OR_KEY_MISSING";
                break;
            case 7:
                message = "GATT_MEMORY_CAPACITY_EXCEEDED";
                break;
            case 8:
                message = "GATT_CONNECTION_TIMEOUT";
                break;
            case 12:
                message = "GATT_STATUS_CODE_COMMAND_DISALLOWED";
                break;
            case 13:
                message = "GATT_WRITE_EXCEEDS_LENGTH";
                break;
            case 18:
                message = "GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS";
                break;
            case 19:
                message = "GATT_REMOTE_USER_TERMINATED_CONNECTION";
                break;
            case 20:
                message = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES";
                break;
            case 21:
                message = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF";
                break;
            case 22:
                message = "GATT_LOCAL_HOST_TERMINATED_CONNECTION";
                break;
            case 26:
                message = "GATT_UNSUPPORTED_REMOTE_FEATURE";
                break;
            case 30:
                message = "GATT_STATUS_CODE_INVALID_LMP_PARAMETERS";
                break;
            case 31:
                message = "GATT_STATUS_CODE_UNSPECIFIED_ERROR";
                break;
            case 34:
                message = "GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT";
                break;
            case 36:
                message = "GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED";
                break;
            case 40:
                message = "GATT_INSTANT_PASSED";
                break;
            case 41:
                message = "GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED";
                break;
            case 42:
                message = "GATT_DIFFERENT_TRANSACTION_COLLISION";
                break;
            case 58:
                message = "GATT_CONTROLLER_BUSY";
                break;
            case 59:
                message = "GATT_CONN_INTERVAL_UNACCEPTABLE";
                break;
            case 60:
                message = "GATT_DIRECTED_ADVERTISER_TIMEOUT";
                break;
            case 61:
                message = "GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE";
                break;
            case 62:
                message = "GATT_CONN_FAILED_TO_BE_ESTABLISHED";
                break;
            case 129:
                message = "GATT_INTERNAL_ERROR";
                break;
            case 133:
                message = "GATT_ERROR";
                break;
            case 256:
                message = "GATT_INTERNAL_TIMEOUT_ERROR";
                break;
            default:
                message = "GATT_ERROR " + status;
                break;
        }
        return message;
    }

    /**
     * Names states 0 to 11; any other value gives an empty string.
     */
    public String stateToString(int state) {
        switch (state) {
            case 0:
                return "NONE";
            case 1:
                return "CONNECTING";
            case 2:
                return "RECONNECTING";
            case 3:
                return "DISCOVERING";
            case 4:
                return "ACTIVATING";
            case 5:
                return "CONNECTED";
            case 6:
                return "DISCONNECTING";
            case 7:
                return "DISCONNECTED";
            case 8:
                return "INDICATING";
            case 9:
                return "RUNNING";
            case 10:
                return "CLOSED";
            case 11:
                return "UNKNOWN";
        }
        return "";
    }

    // Reconnects to the current device after a delay of 2 seconds
    public boolean connectWithDelay() {
        // The callback is replaced now, but the new gatt is opened only when the runnable fires. A
        // close or an accepted connection state change in the meantime removes the runnable, which
        // cancels the reconnect.
        gattCallback = new BleGattCallback();
        NetworkUtils.log("ble_gatt", "New Gatt created");
        // 2 seconds delay
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(2);
                // The old gatt is closed before a new one is opened, so only one connection
                // exists. Its late callbacks then fail the identity check in
                // onConnectionStateChange.
                if (gatt != null) {
                    gatt.close();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Uses the device stored by the last connectToAddress, so that call must have
                    // run first.
                    gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = device.connectGatt(context, false, gattCallback);
                }

                if (gatt != null) {
                    NetworkUtils.log("ble_gatt", "Connecting Gatt");
                    fetchDeviceUuids(device);
                    refreshGatt(gatt);
                } else {
                    cancelTimeout();
                    NetworkUtils.logError("ble_gatt", "Gatt error");
                    status = 31;  // GATT_STATUS_CODE_UNSPECIFIED_ERROR
                    notifyError();
                }
            }
        }, 2000);
        // Only reports that the reconnect was scheduled.
        return true;
    }

    /**
     * Repeated values are ignored, so listeners hear only real changes. The state name is logged
     * through logError.
     */
    protected void setState(int newState) {
        if (newState == state) return;
        state = newState;
        NetworkUtils.logError("ble_gatt", stateToString(newState));
        notifyStateChange();
    }

    /**
     * Any running timeout is cleared at once. The new 6 second timeout stays armed after
     * onDescriptorWrite, so markRunning, close or another startTimeout must stop it, or the error
     * listener fires with status 256.
     */
    public void enableIndication(final BluetoothGattDescriptor descriptor) {
        cancelTimeout();

        // The descriptor is written after a short delay, guarded by a 6 second timeout.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(8);
                startTimeout(6000);

                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                // The write result arrives in onDescriptorWrite; the boolean only tells whether
                // the request was started. Requires a non-null gatt.
                NetworkUtils.logError("ble_gatt", gatt.writeDescriptor(descriptor) ? "Indication Done" : "Indication Error");
            }
        }, 20);
    }

    /**
     * Each setter creates the holder on first use and replaces the listener of its kind; passing
     * null removes it.
     */
    public void setCharacteristicChangedListener(CharacteristicChangedListener characteristicChangedListener) {
        GattListeners listeners = getListeners();
        listeners.characteristicChangedListener = characteristicChangedListener;
    }

    public void setCharacteristicWriteListener(CharacteristicWriteListener characteristicWriteListener) {
        GattListeners listeners = getListeners();
        listeners.characteristicWriteListener = characteristicWriteListener;
    }

    public void setDescriptorWriteListener(DescriptorWriteListener descriptorWriteListener) {
        GattListeners listeners = getListeners();
        listeners.descriptorWriteListener = descriptorWriteListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        GattListeners listeners = getListeners();
        listeners.errorListener = errorListener;
    }

    public void setServicesDiscoveredListener(ServicesDiscoveredListener servicesDiscoveredListener) {
        GattListeners listeners = getListeners();
        listeners.servicesListener = servicesDiscoveredListener;
    }

    public void setStateListener(StateListener stateListener) {
        GattListeners listeners = getListeners();
        listeners.stateListener = stateListener;
    }

    /**
     * Replaces any pending timeout. When it fires, it sets status 256 and notifies the error
     * listener, but leaves the state and the connection unchanged.
     */
    public void startTimeout(int delayInMillis) {
        cancelTimeout();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.logError("ble_gatt", "TIMEOUT ERROR !!!");
                status = 256;  // GATT_INTERNAL_TIMEOUT_ERROR
                notifyError();
            }
        }, delayInMillis);
    }

    /**
     * Writes at once when both gatt and characteristic exist, and otherwise does nothing.
     * Completion comes through onCharacteristicWrite.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final int delay) {
        if (gatt != null && characteristic != null) {
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Keeps the device for later reconnects. Returns false when no device is found or no gatt
     * object can be created.
     */
    @SuppressWarnings("SameParameterValue")
    public boolean connectToAddress(String address) {
        device = findDevice(address);
        return device != null && connect(device);
    }

    /**
     * State 6 is set before the request. With a gatt, the move to 7 comes from
     * onConnectionStateChange; without one, it is set here at once.
     */
    public void disconnect() {
        setState(6);
        if (gatt != null) {
            gatt.disconnect();
        } else {
            setState(7);
        }
    }

    /**
     * State 3 is set when the runnable runs, even if gatt is null by then. Results arrive in
     * onServicesDiscovered.
     */
    public void discoverServicesDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(3);
                if (gatt != null) {
                    gatt.discoverServices();
                }
            }
        }, 20);
    }

    /**
     * Every listener receives the gatt, the stored status and the state at the moment of
     * notification.
     */
    public interface CharacteristicChangedListener {
        void onCharacteristicChanged2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, int state);
    }

    public interface CharacteristicWriteListener {
        void onCharacteristicWrite2(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status, final int state);
    }

    public interface DescriptorWriteListener {
        void onDescriptorWrite2(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status, final int state);
    }

    public interface ErrorListener {
        void onError(final BluetoothGatt gatt, final int status, final int state);
    }

    public interface ServicesDiscoveredListener {
        void onServicesDiscovered2(BluetoothGatt gatt, int status, int state);
    }

    public interface StateListener {
        void onStateChanged(BluetoothGatt gatt, int status, int state);
    }

    /**
     * One optional listener per kind; each field stays null until its setter is called.
     */
    private static class GattListeners {
        ErrorListener errorListener;
        StateListener stateListener;
        ServicesDiscoveredListener servicesListener;
        DescriptorWriteListener descriptorWriteListener;
        CharacteristicWriteListener characteristicWriteListener;
        CharacteristicChangedListener characteristicChangedListener;
    }

    /**
     * Listeners are called directly from these callbacks, not posted to mainHandler.
     */
    private class BleGattCallback extends BluetoothGattCallback {

        /**
         * Read, MTU, RSSI and reliable-write results are only logged on failure and reach no
         * listener.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                NetworkUtils.logError("ble_gatt", "onCharacteristicRead error");
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                NetworkUtils.logError("ble_gatt", "onCharacteristicWrite ERROR " + describeStatus(status));
                BleGattManager.this.status = status;
                notifyError();
            } else {
                // On success the stored status is not updated, so the listener receives whatever
                // status was recorded last.
                NetworkUtils.log("ble_gatt", "onCharacteristicWrite");
                notifyCharacteristicWrite(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            NetworkUtils.log("ble_gatt", "onCharacteristicChanged DATA " + bytesToHex(characteristic.getValue()));
            notifyCharacteristicChanged(characteristic);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Ignores callbacks from a gatt that has been replaced or closed, since the current
            // field then differs or is null.
            if (!gatt.equals(BleGattManager.this.gatt)) {
                NetworkUtils.logError("ble_gatt", "DIFFERENT GATT !");
                NetworkUtils.logError("ble_gatt", describeStatus(status));
                return;
            }

            BleGattManager.this.status = status;

            // Any accepted state change drops pending delayed steps such as a reconnect, a
            // discovery or an indication.
            mainHandler.removeCallbacksAndMessages(null);

            // A nonzero status is reported as an error and the state is left unchanged. For
            // example, status 8 logs GATT_CONNECTION_TIMEOUT and calls the error listener.
            if (status != disconnectedState) {
                NetworkUtils.logError("ble_gatt", describeStatus(status));
                notifyError();
            } else {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        setState(5);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        setState(7);
                        break;
                    // Any state other than connected or disconnected, such as connecting, maps to
                    // 11.
                    default:
                        setState(11);
                        break;
                }
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            // Mirrors onCharacteristicWrite: a failure stores the status, and a success passes on
            // the last stored one.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                NetworkUtils.logError("ble_gatt", "onDescriptorWrite ERROR " + describeStatus(status));
                BleGattManager.this.status = status;
                notifyError();
            } else {
                notifyDescriptorWrite(descriptor);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                NetworkUtils.logError("ble_gatt", "MTU changed error");
            }
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                NetworkUtils.logError("ble_gatt", "ReadRemoteRssi error");
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                NetworkUtils.logError("ble_gatt", "onReliableWriteCompleted error");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            // Cancelling first stops any timeout before either outcome is reported.
            cancelTimeout();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BleGattManager.this.status = status;
                NetworkUtils.logError("ble_gatt", " onServicesDiscovered ERROR " + describeStatus(status));
                notifyError();
                // On failure, the static progress dialog of LiveActivityNew is also dismissed if
                // it is showing.
                if (LiveActivityNew.progressDialog2 != null && LiveActivityNew.progressDialog2.isShowing()) {
                    LiveActivityNew.progressDialog2.dismiss();
                }
            } else {
                NetworkUtils.log("ble_gatt", "onServiceDiscovered done");
                notifyServicesDiscovered();
            }
        }
    }
}
