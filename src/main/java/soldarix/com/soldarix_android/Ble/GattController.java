/*
 * Wraps one Android BluetoothGatt connection and turns platform callbacks into an integer state
 * plus optional listener calls. connect or reconnectDelayed opens the gatt, and GattCallback
 * records each result status and updates state. Callers then drive discoverServicesDelayed,
 * enableNotification and writeIndicationDescriptor in that order, with outcomes reported through
 * listeners kept in a lazily created ListenerHolder. Every notify method passes the shared status
 * and state fields, so a listener sees the latest values rather than only the callback's own.
 * Delayed steps run on main-looper handlers, and close cancels them and releases the gatt.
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

import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Method;

public class GattController {


    private BluetoothDevice device;

    /**
     * Runs the delayed connect, reconnect, discovery and descriptor-write tasks;
     * onConnectionStateChange and close clear everything queued on it.
     */
    private Handler handler;
    private Handler timeoutHandler;
    private Context context;

    private BluetoothGatt gatt;

    /**
     * Last GATT status recorded, either a failing callback status or 31 when a local call could
     * not start; passed to every listener.
     */
    private int status;
    /**
     * One of the state constants below; changed only through setState so listeners hear each
     * change once.
     */
    private int state;

    /**
     * Stays null until the first setter runs, which is why every notify method checks it first.
     */
    private ListenerHolder listeners;

    private BluetoothGattCallback callback;

    private static class ListenerHolder {

        CharacteristicWriteListener characteristicWriteListener;
        CharacteristicChangeListener characteristicChangeListener;
        DescriptorWriteListener descriptorWriteListener;
        ServicesListener servicesListener;
        ErrorListener errorListener;
        StateListener stateListener;
    }

    public GattController(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        timeoutHandler = new Handler(Looper.getMainLooper());
        status = 0;
        state = 0;
    }

    /**
     * Calls the state listener, if any, with the current gatt, status and state.
     */
    private void notifyState() {
        if (listeners != null) {
            if (null != this.listeners.stateListener) {
                listeners.stateListener.onState(gatt, status, state);
            }
        }
    }

    public interface CharacteristicChangeListener {
        void onChange(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, int state);
    }

    public void setCharacteristicChangeListener(CharacteristicChangeListener listener) {
        getListeners().characteristicChangeListener = listener;
    }

    public interface CharacteristicWriteListener {
        void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, int state);
    }

    public void setCharacteristicWriteListener(CharacteristicWriteListener listener) {
        getListeners().characteristicWriteListener = listener;
    }


    public interface DescriptorWriteListener {
        void onWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, int state);
    }

    public void setDescriptorWriteListener(DescriptorWriteListener listener) {
        getListeners().descriptorWriteListener = listener;
    }

    public interface ErrorListener {
        void onError(BluetoothGatt gatt, int status, int state);
    }

    public void setErrorListener(ErrorListener listener) {
        getListeners().errorListener = listener;
    }

    public interface ServicesListener {
        void onServices(BluetoothGatt gatt, int status, int state);
    }

    public void setServicesListener(ServicesListener listener) {
        getListeners().servicesListener = listener;
    }


    public interface StateListener {
        void onState(BluetoothGatt gatt, int status, int state);
    }

    public void setStateListener(StateListener listener) {
        getListeners().stateListener = listener;
    }


    /**
     * Resolves a device from its Bluetooth address through the system adapter.
     */
    private BluetoothDevice getDevice(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();


        return adapter.getRemoteDevice(address);
    }


    /**
     * Receives platform GATT events and forwards them. Read, MTU, RSSI and reliable-write events
     * are accepted and dropped.
     */
    private class GattCallback extends BluetoothGattCallback {


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are forwarded with the last recorded status and state, not a status
            // from this event.
            notifyCharacteristicChanged(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                GattController.this.status = status;
                notifyError();
            } else {
                notifyCharacteristicWritten(characteristic);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Callbacks from a gatt that has since been replaced, for example by a reconnect, are
            // only logged, so they cannot change state or clear queued tasks.
            if (!gatt.equals(GattController.this.gatt)) {
                NetworkUtils.log("FxSwim123", "DIFFERENT GATT !");
                String gattStatus = describeStatus(status);
                NetworkUtils.log("FxSwim123", gattStatus);
                return;
            }


            GattController.this.status = status;

            // Any connection change cancels pending handler tasks, including a reconnect still
            // waiting out its 2000 ms delay.
            handler.removeCallbacksAndMessages(null);

            if (status != BluetoothGatt.GATT_SUCCESS) {

                // On failure only the error listener runs and state keeps its previous value, even
                // when the link was lost.
                notifyError();

            } else {

                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        setState(STATUS_CONNECTED);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        setState(DISCONNECTED);
                        break;
                    default:
                        setState(UNKNOWN);
                        break;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // On failure the status is recorded and the error listener is called.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                GattController.this.status = status;
                notifyError();
            } else {
                notifyDescriptorWritten(descriptor);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery has answered either way, so anything queued on the timeout handler is no
            // longer needed.
            cancelTimeouts();
            // On failure the status is recorded and the error listener is called.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                GattController.this.status = status;
                notifyError();
            } else {
                notifyServicesDiscovered();
            }
        }
    }

    // Calls the hidden BluetoothDevice.fetchUuidsWithSdp() through reflection
    private void fetchUuids(BluetoothDevice device) {
        // The device must not be null, and any failure to find or invoke the method is ignored, so
        // a connect never fails here.
        Class cl = null;
        Class[] paramTypes = {};

        if (null == device) {
            return;
        }

        try {
            cl = Class.forName("android.bluetooth.BluetoothDevice");
        } catch (ClassNotFoundException e) {
            cl = null;
        }

        if (null != cl) {
            Method m = null;
            try {
                m = cl.getMethod("fetchUuidsWithSdp", paramTypes);
            } catch (NoSuchMethodException e) {
                m = null;
            }


            if (null != m) {
                Object[] paramValues = {};

                try {
                    m.invoke(device, paramValues);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Integer states reported to listeners; the numbers are identifiers, not an order of progress.
     */
    public static final int DISCONNECTING = 6;
    public static final int DISCONNECTED = 7;
    public static final int UNKNOWN = 11;
    public static final int CLOSED = 10;
    public static final int WRITING_TO_NOTIFICATION_CHARACTERISTIC = 4;
    public static final int STATUS_ENABLING_NOTIFICATION_CHARACTERISTIC = 8;
    public static final int INITIATING_DISCOVERING_SERVICES = 3;
    public static final int CONNECTING = 1;
    public static final int RECONNECTING = 2;
    public static final int STATUS_CONNECTED = 5;
    public static final int IDLE = 9;


    /**
     * Does nothing when the state is unchanged, so repeating a state never fires the listener
     * twice.
     */
    private void setState(int state) {
        if (state != this.state) {
            this.state = state;
            notifyState();
        }
    }

    /**
     * Clears everything queued on timeoutHandler; the main handler is not touched.
     */
    private void cancelTimeouts() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Stores the device for later reconnects and sets CONNECTING before the platform call. It
     * returns true once the connect request is issued; the real outcome arrives in
     * onConnectionStateChange.
     */
    private boolean connectDevice(BluetoothDevice device) {
        this.device = device;

        setState(CONNECTING);
        callback = new GattCallback();

        // Closing the previous gatt first keeps only one client open, so the different-gatt check
        // drops its late callbacks.
        if (null != gatt) {
            gatt.close();
        }
        // From Android M, TRANSPORT_LE forces a low-energy link for dual-mode devices; autoConnect
        // false asks for a direct connection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, callback);
        }

        if (null != gatt) {
            fetchUuids(device);
            refreshGatt(gatt);
            return true;
        } else {
            cancelTimeouts();
            // describeStatus reports 31 as GATT_STATUS_CODE_UNSPECIFIED_ERROR.
            status = 31;
            notifyError();
            return false;
        }
    }

    // Clears the GATT cache through the hidden BluetoothGatt.refresh()
    private boolean refreshGatt(BluetoothGatt gatt) {
        // Returns the boolean from refresh, or false when the method cannot be found or throws;
        // the failure is only logged.
        try {


            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = (Boolean) localMethod.invoke(localBluetoothGatt, new Object[0]);
                return bool;
            }
        } catch (Exception localException) {
            NetworkUtils.log("FxSwim123", "An exception occured while refreshing device");
        }
        return false;
    }


    /**
     * Returns false when the address gives no device; otherwise returns connectDevice's result.
     */
    public boolean connect(String address) {
        device = getDevice(address);
        if (null != device) {
            return connectDevice(device);
        }
        return false;
    }


    /**
     * Needs connect to have stored device first, because the delayed task uses it without a null
     * check. The new callback is made at once, but the gatt is rebuilt only after 2000 ms. The
     * method returns true even if the reconnect later fails, which is reported through the error
     * listener.
     */
    public boolean reconnectDelayed() {
        callback = new GattCallback();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(RECONNECTING);
                if (null != gatt) {
                    gatt.close();
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = device.connectGatt(context, false, callback);
                }

                if (null != gatt) {
                    fetchUuids(device);
                    refreshGatt(gatt);
                } else {
                    cancelTimeouts();
                    status = 31;
                    notifyError();
                }


            }
        }, 2000);

        return true;
    }


    /**
     * gatt must be open. This only routes notifications on the local side; the device starts
     * sending after writeIndicationDescriptor succeeds.
     */
    public boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        setState(WRITING_TO_NOTIFICATION_CHARACTERISTIC);
        boolean result = gatt.setCharacteristicNotification(characteristic, true);
        return result;
    }

    /**
     * Clears timeoutHandler, then after 20 ms requests indications through the descriptor. If the
     * request cannot be queued, status becomes 31 and an error is reported; success arrives later
     * through onDescriptorWrite.
     */
    public void writeIndicationDescriptor(final BluetoothGattDescriptor descriptor) {
        cancelTimeouts();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATUS_ENABLING_NOTIFICATION_CHARACTERISTIC);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    status = 31;  // GATT_STATUS_CODE_UNSPECIFIED_ERROR
                    notifyError();
                }
            }
        }, 20);
    }

    /**
     * The result of discoverServices is not checked; success or failure is reported only through
     * onServicesDiscovered.
     */
    public void discoverServicesDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(INITIATING_DISCOVERING_SERVICES);
                gatt.discoverServices();
            }
        }, 20);
    }

    private void notifyCharacteristicWritten(BluetoothGattCharacteristic characteristic) {
        if (listeners != null) {
            if (null != this.listeners.characteristicWriteListener) {
                listeners.characteristicWriteListener.onWrite(gatt, characteristic, status, state);
            }
        }
    }

    private void notifyCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        if (listeners != null) {
            if (null != this.listeners.characteristicChangeListener) {
                listeners.characteristicChangeListener.onChange(gatt, characteristic, status, state);
            }
        }
    }

    private void notifyDescriptorWritten(BluetoothGattDescriptor descriptor) {
        if (listeners != null) {
            if (null != this.listeners.descriptorWriteListener) {
                this.listeners.descriptorWriteListener.onWrite(gatt, descriptor, status, state);
            }
        }
    }

    private void notifyError() {

        if (listeners != null) {
            if (null != this.listeners.errorListener) {
                this.listeners.errorListener.onError(gatt, status, state);
            }
        }
    }


    private void notifyServicesDiscovered() {
        if (listeners != null) {
            if (null != this.listeners.servicesListener) {
                this.listeners.servicesListener.onServices(gatt, status, state);
            }
        }
    }


    /**
     * Clears timeoutHandler and reports IDLE; no connection calls are made.
     */
    public void markIdle() {
        cancelTimeouts();
        setState(IDLE);
    }


    /**
     * Clears both handlers so no queued task touches the gatt after it is released. CLOSED is set
     * only when a gatt existed, and gatt is nulled so later calls see no connection.
     */
    public void close() {
        handler.removeCallbacksAndMessages(null);
        cancelTimeouts();
        if (null != gatt) {
            gatt.close();
            setState(CLOSED);
            gatt = null;
        }
    }

    /**
     * With an open gatt, DISCONNECTED follows from the platform's state callback; without one it
     * is set at once, so the listener still sees DISCONNECTING then DISCONNECTED.
     */
    public void disconnect() {
        setState(DISCONNECTING);
        if (null != gatt) {
            gatt.disconnect();
        } else {
            setState(DISCONNECTED);
        }
    }

    /**
     * Creates the holder on first use, so setters never find it null.
     */
    private ListenerHolder getListeners() {
        if (listeners != null) {
            return listeners;
        }
        listeners = new ListenerHolder();
        return listeners;
    }


    /**
     * Maps a GATT or link status code to a readable name, for example 133 to "GATT_ERROR" and an
     * unmapped 99 to "GATT_ERROR 99". The labels 01 and 06 are octal literals equal to 1 and 6.
     */
    public String describeStatus(int status) {

        String description;
        switch (status) {
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                description = "GATT_WRITE_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                description = "GATT_WRITE_EXCEEDS_LENGTH";
                break;
            case 2:
                description = "GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER";
                break;
            case 01:
                description = "GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND";
                break;
            case 12:
                description = "GATT_STATUS_CODE_COMMAND_DISALLOWED";
                break;
            case 26:
                description = "GATT_UNSUPPORTED_REMOTE_FEATURE";
                break;
            case 34:
                description = "GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT";
                break;
            case 06:
                description = "GATT_STATUS_CODE_PIN_OR_KEY_MISSING";
                break;
            case 18:
                description = "GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS";
                break;
            case 36:
                description = "GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED";
                break;
            case 31:
                description = "GATT_STATUS_CODE_UNSPECIFIED_ERROR";
                break;


            case 30:
                description = "GATT_STATUS_CODE_INVALID_LMP_PARAMETERS";
                break;

            case 19:
                description = "GATT_REMOTE_USER_TERMINATED_CONNECTION";
                break;
            case 20:
                description = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES";
                break;
            case 21:
                description = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF";
                break;
            case 22:
                description = "GATT_LOCAL_HOST_TERMINATED_CONNECTION";
                break;
            case 5:
                description = "GATT_AUTHENTICATION_FAILURE";
                break;

            case 41:
                description = "GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED";
                break;
            case 42:
                description = "GATT_DIFFERENT_TRANSACTION_COLLISION";
                break;
            case 58:
                description = "GATT_CONTROLLER_BUSY";
                break;
            case 59:
                description = "GATT_CONN_INTERVAL_UNACCEPTABLE";
                break;
            case 60:
                description = "GATT_DIRECTED_ADVERTISER_TIMEOUT";
                break;
            case 61:
                description = "GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE";
                break;
            case 62:
                description = "GATT_CONN_FAILED_TO_BE_ESTABLISHED";
                break;
            case 40:
                description = "GATT_INSTANT_PASSED";
                break;

            case 129:
                description = "GATT_INTERNAL_ERROR";
                break;
            case 133:
                description = "GATT_ERROR";
                break;
            case 8:
                description = "GATT_CONNECTION_TIMEOUT";
                break;
            case 7:
                description = "GATT_MEMORY_CAPACITY_EXCEEDED";
                break;
            case 256:
                description = "GATT_INTERNAL_TIMEOUT_ERROR";
                break;
            default:
                description = "GATT_ERROR " + status;
                break;
        }
        return description;
    }
}
