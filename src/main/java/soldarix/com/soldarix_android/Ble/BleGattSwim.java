/*
 * Wraps one Android BLE GATT connection to a single remote device and turns the platform callbacks
 * into a small state machine with optional listeners. A caller connects by address, then drives
 * service discovery, notification enabling, the indication descriptor write, and any reads or
 * writes. Most of these steps are posted to a main-looper handler after a short delay, and their
 * results come back through the inner callback class. That callback and the public methods share
 * mGatt, mGattStatus and mGattState, and every listener receives the current gatt with the last
 * recorded status and state. A separate timeout handler raises an internal timeout error unless a
 * later step clears it first.
 */
package soldarix.com.soldarix_android.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class BleGattSwim {
    /**
     * Used to reach the Bluetooth system service and to open GATT connections.
     */
    private Context context;
    /**
     * Remembered by connect so reConnect can open a new connection to the same device without the
     * address.
     */
    private BluetoothDevice mDevice;
    /**
     * The current connection; onConnectionStateChange compares incoming events against it, and
     * freeGatt closes it and sets it to null.
     */
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mGattCallback;

    /**
     * Runs delayed GATT operations (discovery, descriptor and characteristic writes, reads,
     * reconnect). Its pending posts are dropped on every connection-state callback and in
     * freeGatt. It is kept apart from mTimeout so that clearing one queue does not cancel the
     * other.
     */
    private Handler mHandler;
    /**
     * Holds only the runnable from setTimeout, so clearTimeout can cancel it without touching
     * queued GATT operations.
     */
    private Handler mTimeout;
    /**
     * Status handed to listeners. It is set from each connection-state callback, from failed
     * discovery and write callbacks, and to internal codes on local failures. Successful discovery
     * and writes leave it unchanged, so their listeners may see an earlier value.
     */
    private int mGattStatus;
    /**
     * One of the ISTATE_* values; it is changed only through setGattState, so the state listener
     * fires once per real change.
     */
    private int mGattState;
    /**
     * Created by the first listener setter; while it is null, no listener is ever called.
     */
    private ListenerInfo mListenerInfo;

    private final static String TAG_LOG = "FxSwim123";

    /**
     * Numeric status values recognised in callback status arguments and in this class's own error
     * reports; getGattErrorMessage maps each one back to its constant name.
     */
    public final static int GATT_STATUS_CODE_SUCCESS = 0x00;
    public final static int GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND = 0x01;
    public final static int GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER = 0x02;
    public final static int GATT_WRITE_NOT_PERMITTED = 0x03;
    public final static int GATT_AUTHENTICATION_FAILURE = 0x05;
    public final static int GATT_STATUS_CODE_PIN_OR_KEY_MISSING = 0x06;
    public final static int GATT_MEMORY_CAPACITY_EXCEEDED = 0x07;
    public final static int GATT_CONNECTION_TIMEOUT = 0x08;
    public final static int GATT_STATUS_CODE_COMMAND_DISALLOWED = 0x0C;
    public final static int GATT_WRITE_EXCEEDS_LENGTH = 0x0D;
    public final static int GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS = 0x12;
    public final static int GATT_REMOTE_USER_TERMINATED_CONNECTION = 0x13;
    public final static int GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES = 0x14;
    public final static int GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF = 0x15;
    public final static int GATT_LOCAL_HOST_TERMINATED_CONNECTION = 0x16;
    public final static int GATT_UNSUPPORTED_REMOTE_FEATURE = 0x1A;
    public final static int GATT_STATUS_CODE_INVALID_LMP_PARAMETERS = 0x1E;
    public final static int GATT_STATUS_CODE_UNSPECIFIED_ERROR = 0x1F;
    public final static int GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT = 0x22;
    public final static int GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED = 0x24;
    public final static int GATT_INSTANT_PASSED = 0x28;
    public final static int GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED = 0x29;
    public final static int GATT_DIFFERENT_TRANSACTION_COLLISION = 0x2A;
    public final static int GATT_CONTROLLER_BUSY = 0x3A;
    public final static int GATT_CONN_INTERVAL_UNACCEPTABLE = 0x3B;
    public final static int GATT_DIRECTED_ADVERTISER_TIMEOUT = 0x3C;
    public final static int GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE = 0x3D;
    public final static int GATT_CONN_FAILED_TO_BE_ESTABLISHED = 0x3E;
    public final static int GATT_INTERNAL_ERROR = 0x81;
    public final static int GATT_ERROR = 0x85;
    /**
     * Reported only by the runnable armed in setTimeout.
     */
    public final static int GATT_INTERNAL_TIMEOUT_ERROR = 0x100;

    /**
     * Connection stages kept in mGattState. The methods below set connecting, then discovering,
     * activating, indicating and running as a caller drives each step, and disconnecting,
     * disconnected and closed on teardown.
     */
    public final static int ISTATE_NONE = 0x00;
    public final static int ISTATE_CONNECTING = 0x01;
    public final static int ISTATE_RECONNECTING = 0x02;
    public final static int ISTATE_DISCOVERING = 0x03;
    public final static int ISTATE_ACTIVATING = 0x04;
    public final static int ISTATE_CONNECTED = 0x05;
    public final static int ISTATE_DISCONNECTING = 0x06;
    public final static int ISTATE_DISCONNECTED = 0x07;
    public final static int ISTATE_INDICATING = 0x08;
    public final static int ISTATE_RUNNING = 0x09;
    public final static int ISTATE_CLOSED = 0x0a;
    public final static int ISTATE_UNKNOWN = 0x0b;

    /**
     * Called for any failure: a non-success status in a callback, a local call that returned false
     * or null, or the timeout firing. The status argument holds the code to pass to
     * getGattErrorMessage.
     */
    public interface OnGattErrorListener {
        public void onGattError(BluetoothGatt gatt, int status, int newState);
    }

    /**
     * All setters share one lazily created ListenerInfo. A later call replaces the earlier
     * listener of that kind, and passing null removes it.
     */
    public void setOnGattError(OnGattErrorListener l) {
        ListenerInfo li = getListenerInfo();
        li.mOnGattErrorListener = l;
    }

    /**
     * Reads the fields rather than callback arguments, so the listener sees whatever mGattStatus
     * was assigned just before this call.
     */
    private void doOnGattError() {
        if (mListenerInfo != null && mListenerInfo.mOnGattErrorListener != null) {
            mListenerInfo.mOnGattErrorListener.onGattError(mGatt, mGattStatus,
                    mGattState);
        }
    }

    /**
     * Fired from setGattState only when the state value actually differs from the stored one.
     */
    public interface OnStateChangedListener {
        void onStateChanged(BluetoothGatt gatt, int status, int newState);
    }

    public void setOnStateChanged(OnStateChangedListener l) {
        ListenerInfo li = getListenerInfo();
        li.mOnStateChangedListener = l;
    }

    private void doOnStateChanged() {
        if (mListenerInfo != null && mListenerInfo.mOnStateChangedListener != null) {
            mListenerInfo.mOnStateChangedListener.onStateChanged(mGatt,
                    mGattStatus, mGattState);
        }
    }

    /**
     * Fired only when discovery succeeds. Because that path does not store the discovery status,
     * status here is the last recorded value, and newState carries mGattState.
     */
    public interface OnServicesDiscoveredListener {
        public void onServicesDiscovered(BluetoothGatt gatt, int status,
                                         int newState);
    }

    public void setOnServicesDiscovered(OnServicesDiscoveredListener l) {
        ListenerInfo li = getListenerInfo();
        li.mOnServicesDiscoveredListener = l;
    }

    private void doOnServicesDiscovered() {
        if (mListenerInfo != null && mListenerInfo.mOnServicesDiscoveredListener != null) {
            mListenerInfo.mOnServicesDiscoveredListener.onServicesDiscovered(
                    mGatt, mGattStatus, mGattState);
        }
    }

    /**
     * Fired after a successful descriptor write, such as the indication enable issued by
     * setIndicationValue.
     */
    public interface OnDescriptorWriteListener {
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status, int newState);
    }

    public void setOnDescriptorWrite(OnDescriptorWriteListener l) {
        ListenerInfo li = getListenerInfo();
        li.mOnDescriptorWriteListener = l;
    }

    private void doOnDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if (mListenerInfo != null && mListenerInfo.mOnDescriptorWriteListener != null) {
            mListenerInfo.mOnDescriptorWriteListener.onDescriptorWrite(mGatt,
                    descriptor, mGattStatus, mGattState);
        }
    }

    /**
     * Fired when a write started by writeCharacteristic is acknowledged with success.
     */
    public interface OnCharacteristicWriteListener {
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status,
                                          int newState);
    }

    public void setOnCharacteristicWrite(OnCharacteristicWriteListener l) {
        ListenerInfo li = getListenerInfo();
        li.mOnCharacteristicWriteListener = l;
    }

    private void doOnCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        if (mListenerInfo != null && mListenerInfo.mOnCharacteristicWriteListener != null) {
            mListenerInfo.mOnCharacteristicWriteListener.onCharacteristicWrite(mGatt,
                    characteristic, mGattStatus, mGattState);

        }
    }

    /**
     * Fired for each notification or indication the device pushes; the characteristic passed in
     * carries the pushed value.
     */
    public interface OnDataArrivedListener {
        public void onDataArrived(BluetoothGatt gatt,
                                  BluetoothGattCharacteristic characteristic, int status,
                                  int newState);
    }

    public void setOnDataArrived(OnDataArrivedListener l) {
        ListenerInfo li = getListenerInfo();
        li.mOnDataArrivedListener = l;
    }

    private void doOnDataArrived(BluetoothGattCharacteristic characteristic) {
        if (mListenerInfo != null && mListenerInfo.mOnDataArrivedListener != null) {
            mListenerInfo.mOnDataArrivedListener.onDataArrived(mGatt,
                    characteristic, mGattStatus, mGattState);
        }
    }

    /**
     * Package-level access to the last recorded status.
     */
    int getGattStatus() {
        return mGattStatus;
    }

    /**
     * Example: calling enterRunningState twice sets RUNNING and notifies only once, while
     * disconnect with no gatt sets DISCONNECTING and then DISCONNECTED, notifying twice.
     */
    private void setGattState(int astate) {
        if (astate != mGattState) {
            mGattState = astate;
            doOnStateChanged();
        }
    }

    /**
     * Gives the ISTATE name for logs. A value outside the listed cases, such as 12, returns the
     * empty string.
     */
    public static String getStateName(int astate) {
        String s = "";
        switch (astate) {
            case ISTATE_NONE:
                s = "NONE";
                break;
            case ISTATE_CONNECTING:
                s = "CONNECTING";
                break;
            case ISTATE_RECONNECTING:
                s = "RECONNECTING";
                break;
            case ISTATE_DISCOVERING:
                s = "DISCOVERING";
                break;
            case ISTATE_ACTIVATING:
                s = "ACTIVATING";
                break;
            case ISTATE_CONNECTED:
                s = "CONNECTED";
                break;
            case ISTATE_DISCONNECTING:
                s = "DISCONNECTING";
                break;
            case ISTATE_DISCONNECTED:
                s = "DISCONNECTED";
                break;
            case ISTATE_INDICATING:
                s = "INDICATING";
                break;
            case ISTATE_RUNNING:
                s = "RUNNING";
                break;
            case ISTATE_CLOSED:
                s = "CLOSED";
                break;
            case ISTATE_UNKNOWN:
                s = "UNKNOWN";
                break;
        }

        return s;
    }

    /**
     * Receives platform events for connections opened by connect or reConnect, records the status
     * and forwards each event to one listener. reConnect creates a fresh instance, but every
     * instance reads the outer fields, so all of them compare against the current mGatt.
     */
    private class gattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Events from a gatt object that is no longer mGatt, such as one replaced by
            // reConnect, are logged and dropped without touching status or state.
            if (!gatt.equals(mGatt)) {
                Log.e(TAG_LOG, "DIFFERENT GATT !");
                Log.e(TAG_LOG, BleGattSwim.getGattErrorMessage(status));

                return;
            }
            mGattStatus = status;
            // A link change makes queued delayed operations obsolete, so pending posts on mHandler
            // are dropped. The timeout on mTimeout keeps running.
            mHandler.removeCallbacksAndMessages(null);
            // On failure the state is left as it was; only the error listener learns of it, so
            // mGattState may still read CONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                doOnGattError();
            } else {
                // newState uses the BluetoothProfile values: 0 is STATE_DISCONNECTED and 2 is
                // STATE_CONNECTED. Connecting (1) and disconnecting (3) map to ISTATE_UNKNOWN.
                switch (newState) {
                    case 0:
                        setGattState(ISTATE_DISCONNECTED);
                        break;
                    case 2:
                        setGattState(ISTATE_CONNECTED);
                        break;
                    default:
                        setGattState(ISTATE_UNKNOWN);
                        break;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The discovery result ends the window opened by setTimeout, whether discovery
            // succeeded or failed.
            clearTimeout();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mGattStatus = status;
                doOnGattError();
                return;
            }
            doOnServicesDiscovered();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            // Completes writes queued by writeCharacteristic.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mGattStatus = status;
                doOnGattError();
            } else {
                doOnCharacteristicWrite(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // No status comes with this event, so the listener gets the last stored mGattStatus.
            doOnDataArrived(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            // On failure the status is recorded and the error listener is called.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mGattStatus = status;
                doOnGattError();
            } else {
                doOnDescriptorWrite(descriptor);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }
    }

    /**
     * Holds one optional listener per event kind; any field may stay null.
     */
    private static class ListenerInfo {
        OnGattErrorListener mOnGattErrorListener;
        OnStateChangedListener mOnStateChangedListener;
        OnServicesDiscoveredListener mOnServicesDiscoveredListener;
        OnDescriptorWriteListener mOnDescriptorWriteListener;
        OnCharacteristicWriteListener mOnCharacteristicWriteListener;
        OnDataArrivedListener mOnDataArrivedListener;
    }

    private ListenerInfo getListenerInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }

    /**
     * Both handlers use the main looper, so delayed operations and the timeout run on the main
     * thread. Status starts at success and state at NONE.
     */
    public BleGattSwim(Context _context) {
        context = _context;
        mHandler = new Handler(Looper.getMainLooper());
        mTimeout = new Handler(Looper.getMainLooper());
        mGattStatus = GATT_STATUS_CODE_SUCCESS;
        mGattState = ISTATE_NONE;
    }

    /**
     * Arms a single timeout, cancelling any earlier one first. If delay milliseconds pass before
     * clearTimeout runs (from a discovery result, setIndicationValue, enterRunningState, freeGatt
     * or a failed connect), status becomes GATT_INTERNAL_TIMEOUT_ERROR and the error listener
     * runs. Example: setTimeout(5000) followed by discovery that gets no answer within 5 s reports
     * 0x100.
     */
    public void setTimeout(int delay) {
        clearTimeout();
        mTimeout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGattStatus = GATT_INTERNAL_TIMEOUT_ERROR;
                doOnGattError();
            }
        }, delay);
    }

    private void clearTimeout() {
        mTimeout.removeCallbacksAndMessages(null);
    }


    /**
     * With a gatt, DISCONNECTED arrives later through onConnectionStateChange with newState 0.
     * Without one, the state goes straight from DISCONNECTING to DISCONNECTED. The gatt is not
     * closed here; freeGatt does that.
     */
    public void disconnect() {
        setGattState(ISTATE_DISCONNECTING);
        if (mGatt != null) {
            mGatt.disconnect();
        } else {
            setGattState(ISTATE_DISCONNECTED);
        }

    }

    /**
     * After 20 ms on the main looper, sets DISCOVERING and requests services; the outcome arrives
     * in onServicesDiscovered. mGatt must be non-null when the runnable runs. A connection-state
     * callback or freeGatt before then drops the post.
     */
    public void discoverServices() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGattState(ISTATE_DISCOVERING);
                mGatt.discoverServices();
            }
        }, 20);


    }

    /**
     * Clears the timeout first, so a caller wanting one for this step must call setTimeout
     * afterwards. After 20 ms it writes ENABLE_INDICATION_VALUE into the given descriptor. If
     * writeDescriptor refuses to start, status becomes UNSPECIFIED_ERROR; a started write ends in
     * onDescriptorWrite.
     */
    public void setIndicationValue(final BluetoothGattDescriptor descriptor) {
        clearTimeout();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGattState(ISTATE_INDICATING);
                descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (!mGatt.writeDescriptor(descriptor)) {
                    mGattStatus = GATT_STATUS_CODE_UNSPECIFIED_ERROR;
                    doOnGattError();
                }
            }
        }, 20);
    }

    /**
     * Runs immediately and returns the platform's answer. It only registers locally for change
     * callbacks; the remote device learns of the subscription through the descriptor write done by
     * setIndicationValue.
     */
    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        setGattState(ISTATE_ACTIVATING);
        return mGatt.setCharacteristicNotification(characteristic, true);
    }

    /**
     * After delay ms, sends whatever value the characteristic already holds, so the caller must
     * set it first. The result arrives in onCharacteristicWrite. A connection-state callback or
     * freeGatt before then drops the post.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, int delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mGatt.writeCharacteristic(characteristic)) {

                }
            }
        }, delay);
    }

    /**
     * After delay ms, logs the characteristic's cached value and starts a read. String
     * concatenation prints the array's reference form or "null", not its bytes. It then logs
     * whether the read request was accepted.
     */
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic, int delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG_LOG, characteristic.getValue()+"");
                if (!mGatt.readCharacteristic(characteristic)) {
                    Log.e(TAG_LOG, "readCharacteristic Error");
                } else {
                    Log.i(TAG_LOG, "readCharacteristic Done");
                }
            }
        }, delay);
    }

    /**
     * Final step of the sequence: cancels the timeout and sets RUNNING without any GATT call.
     */
    public void enterRunningState() {
        clearTimeout();
        setGattState(ISTATE_RUNNING);

    }

    // Calls the hidden BluetoothDevice.fetchUuidsWithSdp() through reflection
    private void startFetch(BluetoothDevice dev) {
        // A null device, a missing class or method, and any exception from the call all end the
        // method silently with no effect.
        if (dev == null) {
            return;
        }
        Class cl = null;
        try {
            cl = Class.forName("android.bluetooth.BluetoothDevice");
        } catch (ClassNotFoundException e) {
        }
        if (cl == null) {
            return;
        }

        Class[] param = {};
        java.lang.reflect.Method method = null;
        try {
            method = cl.getMethod("fetchUuidsWithSdp", param);
        } catch (NoSuchMethodException e) {
        }
        if (method == null) {
            return;
        }
        Object[] args = {};
        try {
            method.invoke(dev, args);
        } catch (Exception e) {
        }
    }

    // Calls the hidden BluetoothGatt.refresh() through reflection to clear the service cache
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // Any reflection failure is logged and reported as false; otherwise the Boolean returned
        // by refresh is passed back. connect and reConnect ignore it.
        try {
            java.lang.reflect.Method localMethod = gatt.getClass().getMethod(
                    "refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        } catch (Exception localException) {
            Log.e(TAG_LOG, "An exception occured while refreshing device");
        }
        return false;
    }

    public void freeGatt() {
        // Both handlers are emptied before closing, so no queued operation or timeout runs against
        // a closed gatt. CLOSED is set only if a gatt existed. mDevice is kept, so reConnect still
        // works afterwards.
        mHandler.removeCallbacksAndMessages(null);
        clearTimeout();
        if (mGatt != null) {
            mGatt.close();
            setGattState(ISTATE_CLOSED);
            mGatt = null;
        }
    }

    private BluetoothDevice findDevice(String addr) {
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed address instead of
        // returning null, so that exception reaches the caller of connect.
        return mBluetoothAdapter.getRemoteDevice(addr);
    }

    /**
     * Sets CONNECTING, creates a fresh callback, and calls connectGatt with autoConnect false for
     * a direct attempt. On API 23 and above it forces the LE transport. A true result only means
     * the attempt started; CONNECTED arrives later through the callback.
     */
    private boolean connect(BluetoothDevice device) {
        mDevice = device;
        setGattState(ISTATE_CONNECTING);
        mGattCallback = new gattCallback();

        if (Build.VERSION.SDK_INT >= 23) {
            mGatt = mDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = mDevice.connectGatt(context, false, mGattCallback);
        }

        if (mGatt != null) {
            // Both follow-up requests run only on a non-null gatt, and their results are not
            // checked.
            startFetch(mDevice);
            refreshDeviceCache(mGatt);
        } else {
            // Something Must Be wrong
            clearTimeout();
            // A null from connectGatt cancels the timeout and is reported as
            // GATT_STATUS_CODE_UNSPECIFIED_ERROR.
            mGattStatus = GATT_STATUS_CODE_UNSPECIFIED_ERROR;
            doOnGattError();
            return false;
        }
        return true;
    }

    public boolean connect(String addr) {
        // Stores the resolved device in mDevice before delegating, which is what later lets
        // reConnect reach it.
        mDevice = findDevice(addr);
        if (mDevice != null) {
            return connect(mDevice);
        }
        return false;
    }

    /**
     * Needs an earlier connect so mDevice is set. Returns true at once; the attempt runs 2000 ms
     * later on the main looper, and a failure reaches only the error listener. The wait is
     * cancelled if a connection-state callback arrives or freeGatt runs. The previous mGatt is not
     * closed here, and once replaced, its connection events are dropped by the gatt check.
     */
    public boolean reConnect() {
        mGattCallback = new gattCallback();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGattState(ISTATE_RECONNECTING);

                if (Build.VERSION.SDK_INT >= 23) {
                    mGatt = mDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mGatt = mDevice.connectGatt(context, false, mGattCallback);
                }

                if (mGatt != null) {
                    startFetch(mDevice);
                    refreshDeviceCache(mGatt);
                } else {
                    // Something Must Be wrong
                    clearTimeout();
                    mGattStatus = GATT_STATUS_CODE_UNSPECIFIED_ERROR;
                    doOnGattError();
                }
            }
        }, 2 * 1000);
        return true;
    }

    /**
     * Maps a status code to its constant name for logs. Codes not listed fall to the default and
     * include the number: 0x101 gives "GATT_ERROR 257", and success (0) gives "GATT_ERROR 0".
     * GATT_ERROR itself returns the bare name.
     */
    public static String getGattErrorMessage(int errorCode) {
        String mresult;
        switch (errorCode) {
            case GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND:
                mresult = "GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND";
                break;
            case GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER:
                mresult = "GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER";
                break;
            case GATT_WRITE_NOT_PERMITTED:
                mresult = "GATT_WRITE_NOT_PERMITTED";
                break;
            case GATT_AUTHENTICATION_FAILURE:
                mresult = "GATT_AUTHENTICATION_FAILURE";
                break;
            case GATT_STATUS_CODE_PIN_OR_KEY_MISSING:
                mresult = "GATT_STATUS_CODE_PIN_OR_KEY_MISSING";
                break;
            case GATT_MEMORY_CAPACITY_EXCEEDED:
                mresult = "GATT_MEMORY_CAPACITY_EXCEEDED";
                break;
            case GATT_CONNECTION_TIMEOUT:
                mresult = "GATT_CONNECTION_TIMEOUT";
                break;
            case GATT_STATUS_CODE_COMMAND_DISALLOWED:
                mresult = "GATT_STATUS_CODE_COMMAND_DISALLOWED";
                break;
            case GATT_WRITE_EXCEEDS_LENGTH:
                mresult = "GATT_WRITE_EXCEEDS_LENGTH";
                break;
            case GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS:
                mresult = "GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS";
                break;
            case GATT_REMOTE_USER_TERMINATED_CONNECTION:
                mresult = "GATT_REMOTE_USER_TERMINATED_CONNECTION";
                break;
            case GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES:
                mresult = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES";
                break;
            case GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF:
                mresult = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF";
                break;
            case GATT_LOCAL_HOST_TERMINATED_CONNECTION:
                mresult = "GATT_LOCAL_HOST_TERMINATED_CONNECTION";
                break;
            case GATT_UNSUPPORTED_REMOTE_FEATURE:
                mresult = "GATT_UNSUPPORTED_REMOTE_FEATURE";
                break;
            case GATT_STATUS_CODE_INVALID_LMP_PARAMETERS:
                mresult = "GATT_STATUS_CODE_INVALID_LMP_PARAMETERS";
                break;
            case GATT_STATUS_CODE_UNSPECIFIED_ERROR:
                mresult = "GATT_STATUS_CODE_UNSPECIFIED_ERROR";
                break;
            case GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT:
                mresult = "GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT";
                break;
            case GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED:
                mresult = "GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED";
                break;
            case GATT_INSTANT_PASSED:
                mresult = "GATT_INSTANT_PASSED";
                break;
            case GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED:
                mresult = "GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED";
                break;
            case GATT_DIFFERENT_TRANSACTION_COLLISION:
                mresult = "GATT_DIFFERENT_TRANSACTION_COLLISION";
                break;
            case GATT_CONTROLLER_BUSY:
                mresult = "GATT_CONTROLLER_BUSY";
                break;
            case GATT_CONN_INTERVAL_UNACCEPTABLE:
                mresult = "GATT_CONN_INTERVAL_UNACCEPTABLE";
                break;
            case GATT_DIRECTED_ADVERTISER_TIMEOUT:
                mresult = "GATT_DIRECTED_ADVERTISER_TIMEOUT";
                break;
            case GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE:
                mresult = "GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE";
                break;
            case GATT_CONN_FAILED_TO_BE_ESTABLISHED:
                mresult = "GATT_CONN_FAILED_TO_BE_ESTABLISHED";
                break;
            case GATT_INTERNAL_ERROR:
                mresult = "GATT_INTERNAL_ERROR";
                break;
            case GATT_INTERNAL_TIMEOUT_ERROR:
                mresult = "GATT_INTERNAL_TIMEOUT_ERROR";
                break;
            case GATT_ERROR:
                mresult = "GATT_ERROR";
                break;
            default:
                mresult = "GATT_ERROR " + errorCode;
                break;
        }

        return mresult;
    }
}
