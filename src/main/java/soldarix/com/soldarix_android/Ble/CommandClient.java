/*
 * Runs a line-based text dialogue with a device over one BLE characteristic. Notification bytes go
 * into a 1024-byte ring buffer, and processInput splits them into CR-terminated lines and '>'
 * prompts. Each prompt makes advanceCommand step the shared command field and send the next
 * command: +++, PAUSE, VER, XBT VERSION, NEW STARTLIST, one SL line per start-list entry, RUN,
 * then RESUME. enableNotifications must succeed first, because it sets writeCharacteristic, which
 * every send uses. sendCommand can jump the dialogue to any step; for example cmdStop leads to
 * STOP, BEEP and then QUIT.
 */
package soldarix.com.soldarix_android.Ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.UUID;

public class CommandClient extends BleGattManager {


    private static final String TAG = SoldarixDevice.class.getSimpleName();
    /**
     * Entries uploaded as SL lines after NEW STARTLIST; null skips the upload entirely.
     */
    private ArrayList<TreeNode> startList = null;
    /**
     * Position of the next start-list entry to send; reset to 0 each time the NEW STARTLIST step
     * is reached.
     */
    private int startListIndex;
    /**
     * Current step of the dialogue, written by sendCommand and advanceCommand and read by isActive
     * and advanceCommand.
     */
    private Command command;

    private RingBuffer inputBuffer;

    public enum Command {
        cmdNone,
        cmdPlus,
        cmdVer,
        cmdBleVer,
        cmdPause,
        cmdNewStartList,
        cmdAddStartList,
        cmdRun,
        cmdResume,
        cmdRunning,
        cmdDownloading,
        cmdSetTime,
        cmdSetDate,
        cmdTime,
        cmdDate,
        cmdStop,
        cmdBeep,
        cmdQuit
    }


    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattService service;
    private BluetoothGattDescriptor notifyDescriptor;

    public static void logMessage(String text) {
        NetworkUtils.log(TAG, " String " + text);
    }

    /**
     * Characters of the line being received; cleared only when a CR arrives.
     */
    private String lineBuffer = "";

    public CommandClient(Context context, ArrayList<TreeNode> startList) {
        super(context);

        this.startList = startList;
        inputBuffer = new RingBuffer(1024);
        this.command = Command.cmdNone;
        // Each notification is appended to the ring buffer and parsed at once, so a line split
        // over several notifications is rebuilt through lineBuffer.
        setCharacteristicChangedListener(new CharacteristicChangedListener() {
            @Override
            public void onCharacteristicChanged2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, int state) {

                inputBuffer.write(characteristic.getValue());
                processInput();
            }
        });
    }


    /**
     * Logs the completed line and returns false only when the step is cmdQuit, so the first full
     * line received after QUIT is sent makes processInput disconnect.
     */
    private boolean isActive(String str) {
        boolean result;

        logMessage(str);

        switch (command) {
            case cmdQuit:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Returns the wire text of a command; commands without a case (cmdNone, cmdRunning,
     * cmdDownloading) give an empty string. The trailing space on "SL ", "TIME " and "DATE "
     * separates the argument the caller appends.
     */
    public static String commandText(Command command) {
        String result = "";
        switch (command) {

            case cmdPlus:
                result += "+++";
                break;
            case cmdVer:
                result += "VER";
                break;
            case cmdBleVer:
                result += "XBT VERSION";
                break;
            case cmdPause:
                result += "PAUSE";
                break;
            case cmdQuit:
                result += "QUIT";
                break;
            case cmdNewStartList:
                result += "NEW STARTLIST";
                break;
            case cmdAddStartList:
                result += "SL ";
                break;
            case cmdRun:
                result += "RUN";
                break;
            case cmdResume:
                result += "RESUME";
                break;
            case cmdStop:
                result += "STOP";
                break;
            case cmdBeep:
                result += "BEEP";
                break;
            case cmdSetTime:
                result += "TIME ";
                break;
            case cmdSetDate:
                result += "DATE ";
                break;
            case cmdTime:
                result += "TIME";
                break;
            case cmdDate:
                result += "DATE";
                break;

        }
        return result;
    }


    /**
     * CR is the line terminator the device reads; an empty text still sends a bare "\r" after the
     * 20 ms delay.
     */
    private void sendLine(String text) {

        logMessage(text);

        sendDelayed(text + "\r", writeCharacteristic, 20);
    }


    // Reads the received bytes: CR ends a line, '>' is the prompt for the next command
    private void processInput() {

        // Consumes every buffered byte, so bytes from one notification may finish a line and also
        // trigger a prompt.
        while (inputBuffer.available() > 0) {
            byte b = inputBuffer.read();
            if (b == 0x0D) {
                if (!isActive(lineBuffer)) {
                    this.disconnect();
                    return;
                }
                lineBuffer = "";
            } else if (b == (byte) '>') {
                // A prompt does not clear lineBuffer, so any text received before it without a CR
                // is prefixed to the next line.
                if (!advanceCommand()) {
                    this.disconnect();
                    return;
                }
            } else if (b == 0x0A) {
                // line feeds are ignored
            } else {
                char c = (char) b;
                lineBuffer = lineBuffer + String.valueOf(c);
            }
        }
    }


    /**
     * Needs service discovery to have finished on this gatt. The same characteristic carries both
     * writes and notifications. Returns true only when service, characteristic and descriptor are
     * all found and enableNotification accepts; otherwise it logs the first missing piece and
     * returns false.
     */
    public boolean enableNotifications(BluetoothGatt gatt) {

        String errorMessage = "";

        String serviceUUID = "0bd51666-e7cb-469b-8e4d-2742f1ba77cc";
        service = gatt.getService(UUID.fromString(serviceUUID));
        if (service != null) {
            String writeUUID = "e7add780-b042-4876-aae1-112855353cc1";
            writeCharacteristic = service.getCharacteristic(UUID.fromString(writeUUID));

            if (writeCharacteristic != null) {
                // 0x2902 is the standard Client Characteristic Configuration Descriptor, which a
                // peer reads to decide whether to send updates.
                String notifyDescriptorUUID = "00002902-0000-1000-8000-00805F9B34FB";
                notifyDescriptor = writeCharacteristic.getDescriptor(UUID.fromString(notifyDescriptorUUID));

                if (notifyDescriptor != null) {

                    logMessage("Service, Characteristic & Descriptor found");

                    if (enableNotification(writeCharacteristic)) {
                        logMessage("enableCharacteristicNotification ENABLED");
                        // Enabling locally does not make the device send anything, so the
                        // descriptor is written as well; that write's result is not checked here.
                        enableIndication(notifyDescriptor);
                        return true;
                    }
                    errorMessage = "enableCharacteristicNotification error";
                } else {
                    errorMessage = "Descriptor not found";
                }
            } else {
                errorMessage = "Characteristic not found";
            }
        } else {
            errorMessage = "Service not found";
        }

        logMessage(errorMessage);
        return false;
    }


    /**
     * Overwrites the current step, so the next '>' prompt continues from the chosen command
     * instead of the automatic sequence.
     */
    public void sendCommand(Command command) {
        this.command = command;
        String text = commandText(command);
        logMessage(text);
        this.sendDelayed(text + "\r", writeCharacteristic, 20);
    }


    /**
     * Called on every prompt. It moves to the next step and sends its text, for example cmdPause
     * to cmdVer, which sends "VER\r". It returns true on every path.
     */
    public boolean advanceCommand() {
        switch (command) {
            case cmdPlus:
                command = Command.cmdPause;
                break;
            case cmdVer:
                command = Command.cmdBleVer;
                break;
            case cmdBleVer:
                command = Command.cmdNewStartList;
                break;
            case cmdNone:
                command = Command.cmdPlus;
                break;
            case cmdPause:
                command = Command.cmdVer;
                break;
            // Falls through on purpose so the first SL line goes out on the same prompt. A null
            // startList sends no SL lines and goes straight to RUN.
            case cmdNewStartList:
                if (null != startList) {
                    startListIndex = 0;
                    command = Command.cmdAddStartList;
                }
            case cmdAddStartList:
                if (null != startList && startListIndex < startList.size()) {
                    // Example: startId "AB-12" and initial "jo" send "SL AB12|JO  ". %-4.4s pads
                    // the initial to four characters or cuts it, so "smith" becomes "SMIT".
                    String str = startList.get(startListIndex).getInitial().toUpperCase();
                    sendLine(commandText(command) + startList.get(startListIndex).getStartId().replace("-", "") + "|" + String.format("%-4.4s", str));
                    startListIndex++;
                    return true;
                }
                // Once the list is exhausted, or was null, RUN follows on this same prompt.
                command = Command.cmdRun;
                break;
            case cmdRun:
                command = Command.cmdResume;
                break;
            case cmdResume:
                command = Command.cmdRunning;
                // Reaching cmdRunning sends nothing now. Later prompts hit no case and send
                // commandText(cmdRunning), an empty string, as a bare CR.
                setState(12);
                return true;
            case cmdStop:
                command = Command.cmdBeep;
                break;
            case cmdBeep:
                command = Command.cmdQuit;
                break;
        }
        // Steps with no case of their own, such as cmdQuit or cmdSetTime, resend their own text on
        // each further prompt.
        sendLine(commandText(command));
        return true;
    }

    /**
     * The write happens ms milliseconds later on mainHandler. data is checked only when the task
     * runs, and characteristic must not be null by then.
     */
    public void sendDelayed(final String data, final BluetoothGattCharacteristic characteristic, int ms) {


        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != data && !data.equalsIgnoreCase("")) {
                    characteristic.setValue(data);
                    CommandClient.this.writeCharacteristic(characteristic, 0);
                }
            }
        }, ms);
    }
}
