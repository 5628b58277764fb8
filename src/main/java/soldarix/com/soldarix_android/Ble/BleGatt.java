/*
 * Wraps one Android Bluetooth LE GATT connection and turns the system's asynchronous callbacks
 * into optional per-event listeners. connectGatt stores the device and opens the link through a
 * fresh GattCallback. Its callbacks log each event, record the connection status in gattError and
 * forward successes or failures to whichever listeners are set. Connect, close, disconnect,
 * discovery and write requests are queued with short delays on one main-looper Handler, and each
 * public request clears that queue first. A second Handler holds only the watchdog set by
 * setTimeout, so queued GATT requests never cancel it.
 */
package soldarix.com.soldarix_android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import soldarix.com.soldarix_android.shared.ChipLapFrame;
import soldarix.com.soldarix_android.shared.iLog;

import java.lang.reflect.Method;
import java.util.List;

public class BleGatt {

    private static final String TAG_LOG = "BleGatt";

    /*
     * Success.
     */
    public static final int GATT_STATUS_CODE_SUCCESS = 0;
    /**
     * Status values compared with the status argument of the GATT callbacks; getGattErrorMessage
     * maps most of them back to their names for logging.
     */
    public static final int GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND = 1;
    public static final int GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER = 2;
    public static final int GATT_WRITE_NOT_PERMITTED = 3;
    public static final int GATT_AUTHENTICATION_FAILURE = 5;
    public static final int GATT_STATUS_CODE_PIN_OR_KEY_MISSING = 6;
    public static final int GATT_MEMORY_CAPACITY_EXCEEDED = 7;
    public static final int GATT_CONNECTION_TIMEOUT = 8;
    public static final int GATT_STATUS_CODE_COMMAND_DISALLOWED = 12;
    public static final int GATT_WRITE_EXCEEDS_LENGTH = 13;
    public static final int GATT_UNSUPPORTED_REMOTE_FEATURE = 26;
    public static final int GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT = 34;
    public static final int GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED = 36;
    public static final int GATT_STATUS_CODE_INVALID_LMP_PARAMETERS = 30;
    public static final int GATT_STATUS_CODE_UNSPECIFIED_ERROR = 31;
    public static final int GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS = 18;
    public static final int GATT_REMOTE_USER_TERMINATED_CONNECTION = 19;
    public static final int GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES = 20;
    public static final int GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF = 21;

    public static final int GATT_LOCAL_HOST_TERMINATED_CONNECTION = 22;
    public static final int GATT_INSTANT_PASSED = 40;
    public static final int GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED = 41;
    public static final int GATT_DIFFERENT_TRANSACTION_COLLISION = 42;

    public static final int GATT_CONTROLLER_BUSY = 58;
    public static final int GATT_CONN_INTERVAL_UNACCEPTABLE = 59;
    public static final int GATT_DIRECTED_ADVERTISER_TIMEOUT = 60;
    public static final int GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE = 61;
    public static final int GATT_CONN_FAILED_TO_BE_ESTABLISHED = 62;

    /**
     * No case in getGattErrorMessage matches this value, so a status of 133 is logged as
     * "GATT_ERROR 133".
     */
    public static final int GATT_ALREADY_CONNECTED_OR_CANNOT_CONNECT = 133;
    /**
     * Status from the last onConnectionStateChange: set to the failing status on error and reset
     * to 0 on any successful transition; never written by other callbacks.
     */
    public int gattError = 0;

    /**
     * Each listener interface below is one slot in ListenerInfo; a later setter call replaces the
     * earlier listener, so each event has at most one receiver.
     */
    public interface OnGattErrorListener {
        void onGattError(BluetoothGatt gatt, int status);
    }

    public interface OnGattStateChangedListener {
        void onGattStateChanged(BluetoothGatt gatt, int newState);
    }

    public interface OnServicesDiscoveredListener {
        void onServicesDiscovered(BluetoothGatt gatt);
    }

    public interface OnDescriptorWriteListener {
        void onDescriptorWrite(BluetoothGatt gatt);
    }

    public interface OnCharacteristicWriteListener {
        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic descriptor, int status);
    }

    public interface OnDataArrivedListener {
        void onDataArrived(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    public interface OnTimeoutListener {
        void onTimeout();
    }

    // Listener object has references to callbacks. Lazy instantiated.
    static class ListenerInfo {
        public OnGattErrorListener            mOnGattErrorListener;
        public OnGattStateChangedListener     mOnGattStateChangedListener;
        public OnServicesDiscoveredListener   mOnServicesDiscoveredListener;
        public OnDescriptorWriteListener      mOnDescriptorWriteListener;
        public OnCharacteristicWriteListener  mOnCharacteristicWriteListener;
        public OnDataArrivedListener          mOnDataArrivedListener;
        public OnTimeoutListener              mOnTimeoutListener;
    }

    /**
     * Stays null until the first setOn... call, which is why every callback tests it for null
     * before reading a listener.
     */
    ListenerInfo mListenerInfo;

    private Context context;

    private BluetoothDevice mDevice;
    /**
     * Replaced on every connectGatt run and set to null after close, so holders must not keep an
     * old reference across reconnects.
     */
    public BluetoothGatt mGatt;
    private BluetoothGattCallback mGattCallback;
    /**
     * Queue for every delayed GATT request; removeCallbacksAndMessages(null) on it drops all
     * pending requests at once.
     */
    private Handler mHandler;
    /**
     * Separate queue for setTimeout so clearing mHandler for a new request does not drop a pending
     * timeout.
     */
    private Handler mTimeout;
    private int writeCharactericticCnt, writeescriptorCnt;

    private List<ScanFilter> filters;
    private ScanSettings settings;

    /**
     * Both handlers use the main looper, so every delayed GATT request and every timeout runs on
     * the main thread.
     */
    public BleGatt(Context c) {
        context = c;
        mHandler  = new Handler(Looper.getMainLooper());
        mTimeout  = new Handler(Looper.getMainLooper());
        writeescriptorCnt = 2;
    }

    /**
     * Creates the holder on first use and returns the same instance afterwards.
     */
    private ListenerInfo getListenerInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }


    /**
     * Passing null clears the slot; the callbacks then skip that event after logging it.
     */
    public void setOnGattError(OnGattErrorListener listener) {
        getListenerInfo().mOnGattErrorListener = listener;
    }

    public void setOnGattStateChanged(OnGattStateChangedListener listener) {
        getListenerInfo().mOnGattStateChangedListener = listener;
    }

    public void setOnServicesDiscovered(OnServicesDiscoveredListener listener) {
        getListenerInfo().mOnServicesDiscoveredListener = listener;
    }

    public void setOnDescriptorWrite(OnDescriptorWriteListener listener) {
        getListenerInfo().mOnDescriptorWriteListener = listener;
    }

    public void setOnCharacteristicWrite(OnCharacteristicWriteListener listener) {
        getListenerInfo().mOnCharacteristicWriteListener = listener;
    }

    public void setOnDataArrived(OnDataArrivedListener listener) {
        getListenerInfo().mOnDataArrivedListener = listener;
    }

    public void setOnTimeout(OnTimeoutListener listener) {
        getListenerInfo().mOnTimeoutListener = listener;
    }

    /**
     * A new instance is created on each connectGatt run.
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // ERROR
            if (status != GATT_STATUS_CODE_SUCCESS) {
                // On a failed transition the status is kept, logged by name and sent to the error
                // listener; newState is not acted on.
                gattError = status;
                iLog.e(TAG_LOG, getGattErrorMessage(status));
                if (mListenerInfo!=null && mListenerInfo.mOnGattErrorListener != null) {
                    mListenerInfo.mOnGattErrorListener.onGattError(gatt, status);
                }
                super.onConnectionStateChange(gatt, status, newState);
                // Returning here means the state listener only ever sees transitions that reported
                // success.
                return;
            } else {
                gattError = GATT_STATUS_CODE_SUCCESS;
            }

            // The switch only logs; the listener below is called for any newState, including
            // values other than connected and disconnected.
            switch (newState) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    iLog.i(TAG_LOG, "STATE_DISCONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    iLog.i(TAG_LOG, "STATE_CONNECTED");
                    break;
                default:
                    iLog.e(TAG_LOG, "STATE_OTHER " + newState);
                    break;
            }

            if (mListenerInfo!=null && mListenerInfo.mOnGattStateChangedListener != null) {
                mListenerInfo.mOnGattStateChangedListener.onGattStateChanged(gatt, newState);
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery goes only to the error listener and returns before the services
            // listener and the superclass call.
            if (status != GATT_STATUS_CODE_SUCCESS) {
                iLog.e("gattCallback", "onServicesDiscovered ERROR " + getGattErrorMessage(status));
                if (mListenerInfo!=null && mListenerInfo.mOnGattErrorListener != null) {
                    mListenerInfo.mOnGattErrorListener.onGattError(gatt, status);
                }
                return;
            }
            iLog.i(TAG_LOG, "onServiceDiscovered done");
            if (mListenerInfo!=null && mListenerInfo.mOnServicesDiscoveredListener != null) {
                mListenerInfo.mOnServicesDiscoveredListener.onServicesDiscovered(gatt);
            }
            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Forwarded for success and failure alike; the listener has to check status itself.
            if (mListenerInfo!=null && mListenerInfo.mOnCharacteristicWriteListener != null) {
                mListenerInfo.mOnCharacteristicWriteListener.onCharacteristicWrite(gatt, characteristic, status);
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write reaches the error listener instead of the descriptor
            // listener, so code waiting on onDescriptorWrite hears nothing on failure.
            if (status != GATT_STATUS_CODE_SUCCESS) {
                iLog.e(TAG_LOG, "onDescriptorWrite ERROR " + getGattErrorMessage(status));
                if (mListenerInfo!=null && mListenerInfo.mOnGattErrorListener != null) {
                    mListenerInfo.mOnGattErrorListener.onGattError(gatt, status);
                }
                return;
            }
            if (mListenerInfo!=null && mListenerInfo.mOnDescriptorWriteListener != null) {
                mListenerInfo.mOnDescriptorWriteListener.onDescriptorWrite(gatt);
            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read, RSSI and MTU failures are only logged; none of these results reaches a
            // listener.
            if (status != GATT_STATUS_CODE_SUCCESS) {
                iLog.e(TAG_LOG, "onCharacteristicRead error");
            }
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // This is where the data arrive
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Logs the raw value converted by ChipLapFrame.bytesToHex, then hands the
            // characteristic to the data listener.
            iLog.i(TAG_LOG, "onCharacteristicChanged DATA " + ChipLapFrame.bytesToHex(characteristic.getValue()));

            if (mListenerInfo!=null && mListenerInfo.mOnDataArrivedListener != null) {
                mListenerInfo.mOnDataArrivedListener.onDataArrived(gatt, characteristic);
            }

            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status != GATT_STATUS_CODE_SUCCESS) {
                iLog.e(TAG_LOG, "ReadRemoteRssi error");
            }
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status != GATT_STATUS_CODE_SUCCESS) {
                iLog.e(TAG_LOG, "MTU changed error");
            }
            super.onMtuChanged(gatt, mtu, status);
        }
    }

    /**
     * A null device returns at once; otherwise each reflective step is tried only if the one
     * before it succeeded, and any failure is logged without throwing.
     */
    public void startFetch(BluetoothDevice dev) {

        if (dev == null) {
            return;
        }
        Class device_class = null;

        try{
            device_class = Class.forName("android.bluetooth.BluetoothDevice");
        } catch (ClassNotFoundException e) {
            iLog.e(TAG_LOG, "android.bluetooth.BluetoothDevice not found.");
        }

        Method fetchUuidsWithSdp_method = null;
        if (device_class != null) {
            // Empty parameter array, so only a no-argument overload of the method is matched and
            // invoked.
            Class[] cArg = {};
            try {
                fetchUuidsWithSdp_method = device_class.getMethod("fetchUuidsWithSdp", cArg);
            } catch (NoSuchMethodException e) {
                iLog.e(TAG_LOG, "fetchUuidsWithSdp not found.");
            }
        }

        if (fetchUuidsWithSdp_method != null) {
            Object[] argstest = {};
            try {
                fetchUuidsWithSdp_method.invoke(dev, argstest);
            } catch (Exception e) {
                iLog.e(TAG_LOG, "Failed to invoke fetchUuidsWithSdp method.");
            }
        }
    }

    /**
     * Looks up a no-argument method named refresh on the runtime class of gatt and returns its
     * Boolean result.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        }
        catch (Exception localException) {
            iLog.e(TAG_LOG, "An exception occured while refreshing device");
        }
        // Reached when the lookup or invocation throws, including a null gatt, whose getClass call
        // throws inside the try.
        return false;
    }

    /**
     * Clears any pending request and stores the device, then connects 50 ms later on the main
     * thread. Example: calling discoverServices 20 ms after connectGatt removes the queued
     * connect, so no connection is made.
     */
    public void connectGatt(final BluetoothDevice device) {

        writeescriptorCnt--;
        mHandler.removeCallbacksAndMessages(null);
        mDevice = device;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGatt != null) {
                    iLog.i(TAG_LOG, "Gatt closed");
                    // Any earlier connection is closed before opening a new one, so at most one
                    // BluetoothGatt is held.
                    mGatt.close();
                }
                mGatt = null; //if it was previously used
                mGattCallback = null;
                // A fresh callback object per connection, created before connectGatt so it
                // receives the first state change.
                mGattCallback = new GattCallback();
                iLog.i(TAG_LOG, "CONNECTING GATT...");
                // The false argument asks for a direct connect rather than autoConnect; the result
                // goes straight into mGatt, which the cache refresh and fetch then use.
                mGatt = mDevice.connectGatt(context, false, mGattCallback);
                refreshDeviceCache(mGatt);
                startFetch(mDevice);
            }
        }, 50);
    }

    /**
     * Closes any open connection at once, then reconnects to the device from the last connectGatt
     * call after timeout ms. Example: reConnect(1000) closes now, calls connectGatt at about 1000
     * ms, and the new link is opened about 50 ms after that.
     */
    public void reConnect(int timeout) {

        mHandler.removeCallbacksAndMessages(null);
        if (mGatt != null) {
            iLog.i(TAG_LOG, "Gatt closed");
            mGatt.close();
            mGatt = null;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // connectGatt clears mHandler again, which is harmless because this runnable has
                // already been taken off the queue.
                connectGatt(mDevice);
            }
        }, timeout);
    }

    /**
     * Clears pending requests and closes 50 ms later; the null check makes repeated calls do
     * nothing after the first close.
     */
    public void closeGatt() {

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGatt != null) {
                    iLog.i(TAG_LOG, "Gatt closed");
                    mGatt.close();
                    mGatt = null;
                }
            }
        }, 50);
    }

    /**
     * With an open connection this only asks the peer to disconnect and leaves mGatt in place;
     * with none it falls through to closeGatt.
     */
    public void disconnectGatt() {

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGatt != null) {
                    mGatt.disconnect();
                } else {
                    // closeGatt queues its own 50 ms close, so this path closes about 100 ms after
                    // disconnectGatt was called.
                    closeGatt();
                }
            }
        }, 50);
    }

    /**
     * Runs 100 ms later against whatever mGatt holds then; completion arrives through
     * onServicesDiscovered.
     */
    public void discoverServices() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iLog.i(TAG_LOG, "Discovering services...");
                mGatt.discoverServices();
            }
        }, 100);
    }


    /**
     * Client Characteristic Configuration value with the indication bit set, in little-endian
     * order, for use with writeDescriptor.
     */
    public static final byte[] ENABLE_INDICATION_VALUE = {0x2, 0x0};

    /**
     * Cancels every queued request, sets the descriptor value and writes it after delay ms; the
     * outcome arrives later in onDescriptorWrite.
     */
    public void writeDescriptor(final BluetoothGattDescriptor descriptor, final byte[] value, final int delay) {

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                descriptor.setValue(value);
                // A false return means the write could not be started, so no onDescriptorWrite
                // callback follows for it.
                if (!mGatt.writeDescriptor(descriptor)) {
                    iLog.e(TAG_LOG, "writeDescriptor Error");
                    return;
                }
                iLog.i(TAG_LOG, "writeDescriptor Done");
            }
        }, delay);
    }

    /**
     * Does not clear mHandler itself; both public overloads clear it before setting the value and
     * calling here.
     */
    private void _writeCharacteristic(final BluetoothGattCharacteristic characteristic, int delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mGatt.writeCharacteristic(characteristic)) {
                    iLog.e(TAG_LOG, "writeCharacteristic Error");
                    return;
                }
                iLog.i(TAG_LOG, "writeCharacteristic Done");
            }
        }, delay);
    };

    /**
     * The value is set on the characteristic immediately, not when the delayed write runs.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int delay) {
        mHandler.removeCallbacksAndMessages(null);

        writeCharactericticCnt = 2;

        characteristic.setValue(value);
        _writeCharacteristic(characteristic, delay);
    }

    /**
     * Same as the byte[] overload but sets the value from a String.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, String value, int delay) {
        mHandler.removeCallbacksAndMessages(null);
        characteristic.setValue(value);
        _writeCharacteristic(characteristic, delay);
    }

    /**
     * Only switches on local delivery of changes to onCharacteristicChanged; the peer must also be
     * configured through a descriptor write.
     */
    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        return mGatt.setCharacteristicNotification(characteristic, true);
    }

    /**
     * Each call adds another timeout without removing earlier ones; clearTimeout cancels all of
     * them.
     */
    public void setTimeout(int timeout) {
        mTimeout.postDelayed(new Runnable() {
            @Override
            public void run() {
                iLog.e(TAG_LOG, "TIMEOUT ERROR !!!");
                // With a timeout listener set, closing the connection is left to that listener;
                // without one the connection is closed here.
                if (mListenerInfo!=null && mListenerInfo.mOnTimeoutListener != null) {
                    mListenerInfo.mOnTimeoutListener.onTimeout();
                } else {
                    closeGatt();
                }
            }
        }, timeout);
    }

    public void clearTimeout() {
        mTimeout.removeCallbacksAndMessages(null);
    }


    /**
     * Maps a status code to its constant's name for log messages.
     */
    public static String getGattErrorMessage(int status) {
        String ret = "";
        switch (status) {
            case GATT_AUTHENTICATION_FAILURE:
                ret = "GATT_AUTHENTICATION_FAILURE";
                break;
            case GATT_CONN_FAILED_TO_BE_ESTABLISHED:
                ret = "GATT_CONN_FAILED_TO_BE_ESTABLISHED";
                break;
            case GATT_CONN_INTERVAL_UNACCEPTABLE:
                ret = "GATT_CONN_INTERVAL_UNACCEPTABLE";
                break;
            case GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE:
                ret = "GATT_CONN_TERMINATED_DUE_TO_MIC_FAILURE";
                break;
            case GATT_CONNECTION_TIMEOUT:
                ret = "GATT_CONNECTION_TIMEOUT";
                break;
            case GATT_CONTROLLER_BUSY:
                ret = "GATT_CONTROLLER_BUSY";
                break;
            case GATT_DIFFERENT_TRANSACTION_COLLISION:
                ret = "GATT_DIFFERENT_TRANSACTION_COLLISION";
                break;
            case GATT_DIRECTED_ADVERTISER_TIMEOUT:
                ret = "GATT_DIRECTED_ADVERTISER_TIMEOUT";
                break;
            case GATT_INSTANT_PASSED:
                ret = "GATT_INSTANT_PASSED";
                break;
            case GATT_LOCAL_HOST_TERMINATED_CONNECTION:
                ret = "GATT_LOCAL_HOST_TERMINATED_CONNECTION";
                break;
            case GATT_MEMORY_CAPACITY_EXCEEDED:
                ret = "GATT_MEMORY_CAPACITY_EXCEEDED";
                break;
            case GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED:
                ret = "GATT_PAIRING_WITH_UNIT_KEY_UNSUPPORTED";
                break;
            case GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES:
                ret = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES";
                break;
            case GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF:
                ret = "GATT_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF";
                break;
            case GATT_REMOTE_USER_TERMINATED_CONNECTION:
                ret = "GATT_REMOTE_USER_TERMINATED_CONNECTION";
                break;
            case GATT_STATUS_CODE_COMMAND_DISALLOWED:
                ret = "GATT_STATUS_CODE_COMMAND_DISALLOWED";
                break;
            case GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS:
                ret = "GATT_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS";
                break;
            case GATT_STATUS_CODE_INVALID_LMP_PARAMETERS:
                ret = "GATT_STATUS_CODE_INVALID_LMP_PARAMETERS";
                break;
            case GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED:
                ret = "GATT_STATUS_CODE_LMP_PDU_NOT_ALLOWED";
                break;
            case GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT:
                ret = "GATT_STATUS_CODE_LMP_RESPONSE_TIMEOUT";
                break;
            case GATT_STATUS_CODE_PIN_OR_KEY_MISSING:
                ret = "GATT_STATUS_CODE_PIN_OR_KEY_MISSING";
                break;
            case GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND:
                ret = "GATT_STATUS_CODE_UNKNOWN_BTLE_COMMAND";
                break;
            case GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER:
                ret = "GATT_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER";
                break;
            case GATT_STATUS_CODE_UNSPECIFIED_ERROR:
                ret = "GATT_STATUS_CODE_UNSPECIFIED_ERROR";
                break;
            case GATT_UNSUPPORTED_REMOTE_FEATURE:
                ret = "GATT_UNSUPPORTED_REMOTE_FEATURE";
                break;
            case GATT_WRITE_EXCEEDS_LENGTH:
                ret = "GATT_WRITE_EXCEEDS_LENGTH";
                break;
            case GATT_WRITE_NOT_PERMITTED:
                ret = "GATT_WRITE_NOT_PERMITTED";
                break;
            // Values with no case, such as 0 or 133, come back as "GATT_ERROR " plus the number.
            default:
                ret = "GATT_ERROR " + status;
        }
        return ret;
    }


}
