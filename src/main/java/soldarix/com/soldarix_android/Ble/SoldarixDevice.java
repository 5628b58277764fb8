/*
 * Talks to a timing device over one GATT characteristic, first as a line-based text dialogue and
 * then as a stream of binary frames. Notifications are written into a 1024-byte ring buffer and
 * parsed by processReceived: in text mode a CR ends a reply that handleResponse interprets for the
 * current state2, and each '>' prompt lets advanceState move state2 on and send the next command.
 * From a fresh instance the prompts walk through +++, PAUSE, VER, XBT VERSION, the time and date
 * setters and queries and GET LAPS COUNT, then either report a nonzero lap count or send the start
 * list, RUN and RESUME. In the running and downloading states bytes are read as binary frames for
 * the data listener; initGatt must succeed before any write because it sets txCharacteristic.
 */
package soldarix.com.soldarix_android.Ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.util.ArrayList;
import java.util.UUID;

public class SoldarixDevice extends BleGattManager{

  public enum Command{
    cmdNone,
    cmdPlus,
    cmdVer,
    cmdBleVer,
    cmdPause,
    cmdGetMemory,
    cmdGetLapsCount,
    cmdEraseMemory,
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

  public interface DataListener{
    void onData(byte[] data, boolean fromMemory);
  }

  public interface LapCountListener{
    void onLapCount(int cnt);
  }

  private LapCountListener lapCountListener;
  private DataListener dataListener;

  private BluetoothGattService gattService;

  private static final String TAG = "f";

  private String lineBuffer = "";
  /**
   * Last value parsed from the GET LAPS COUNT reply; 0 when the reply was not a number.
   */
  public int lapCount = 0;
  private RingBuffer rxBuffer;
  /**
   * Bytes still expected from the memory download, set from the GET MEMORY reply and reduced per
   * frame.
   */
  private int remainingBytes = 0;
  /**
   * Current command of the dialogue; it selects how incoming bytes are parsed and what the next
   * prompt sends.
   */
  private Command state2;
  private BluetoothGattCharacteristic txCharacteristic;
  private BluetoothGattDescriptor notifyDescriptor;
  private ArrayList<TreeNode> laps;

  private int lapIndex;

  public static void logText(String s){
    NetworkUtils.log(TAG," String "+s);
  }
  public static void logHex(byte[] data){
    NetworkUtils.log(TAG," Hex "+ BleGattManager.bytesToHex(data));
  }

  /**
   * Returns false to make processReceived disconnect: any line while in cmdQuit, or a non-numeric
   * reply to GET LAPS COUNT or GET MEMORY. A memory size above 0 switches parsing to binary
   * download; 0 leaves cmdGetMemory, so the next prompt moves on to NEW STARTLIST.
   */
  private boolean handleResponse(String line){

    logText(line);
    switch(state2){
      case cmdQuit:
        return false;
      case cmdGetLapsCount:
        lapCount = 0;
        try {
          lapCount = Integer.parseInt(line);
        }catch(Exception e){
          return false;
        }

        break;
      case cmdGetMemory:
        remainingBytes = 0;
        int remainingBytes2 = 0;
        try{
          remainingBytes2=Integer.parseInt(line);
          remainingBytes=remainingBytes2;
        }catch(Exception e){
          return false;
        }
        if (remainingBytes>0) {
          state2=Command.cmdDownloading;
        }
        break;
    }
    return true;
  }
  private void deliverData(byte[] data, boolean inMemory){
    if (dataListener!=null){
      dataListener.onData(data, inMemory);
    }
  }
  private void deliverLapCount(int lapCount){
    if (lapCountListener!=null){
      lapCountListener.onLapCount(lapCount);
    }
  }

  /**
   * States without a case (cmdNone, cmdRunning, cmdDownloading) give an empty string, which
   * writeDelayed then does not send. The setters and SL end with a space because the caller
   * appends the argument.
   */
  public static String commandText(Command cmd){
    String txt="";
    switch (cmd){
      case cmdPlus:
        txt += "+++";
        break;
      case cmdVer:
        txt += "VER";
        break;
      case cmdBleVer:
        txt += "XBT VERSION";
        break;
      case cmdPause:
        txt += "PAUSE";
        break;
      case cmdRun:
        txt += "RUN";
        break;
      case cmdResume:
        txt += "RESUME";
        break;
      case cmdStop:
        txt += "STOP";
        break;
      case cmdQuit:
        txt += "QUIT";
        break;
      case cmdBeep:
        txt += "BEEP";
        break;
      case cmdNewStartList:
        txt += "NEW STARTLIST";
        break;

      case cmdGetMemory:
        txt += "GET MEMORY";
        break;
      case cmdGetLapsCount:
        txt += "GET LAPS COUNT";
        break;
      case cmdEraseMemory:
        txt += "ERASE MEMORY";
        break;
      case cmdSetTime:
        txt += "TIME ";
        break;
      case cmdSetDate:
        txt += "DATE ";
        break;
      case cmdAddStartList:
        txt += "SL ";
        break;
      case cmdTime:
        txt += "TIME";
        break;
      case cmdDate:
        txt += "DATE";
        break;
    }
    return txt;
  }
  /**
   * Each write is posted 20 ms later on mainHandler with a trailing CR, the same terminator that
   * ends replies in processReceived.
   */
  private void sendLine(String line){
    logText(line);
    writeDelayed(line+"\r", txCharacteristic,20);
  }

  /**
   * The state is checked before every byte, so when a reply switches to downloading
   * mid-notification, the rest of the same buffer is already parsed as frames.
   */
  private void processReceived(){
    while(rxBuffer.available()>0){
      if (state2 == Command.cmdRunning || state2 == Command.cmdDownloading){
        if (parseBinaryFrame()){
          break;
        }
        continue;
      }

    	// we may be getting ASCII replies...
      byte b=rxBuffer.read();
    	if (b==0x0D){				// CR
        if (!handleResponse(lineBuffer)){
          disconnect();
          return;
        }
        lineBuffer="";
        continue;
      }
    	// The prompt is not added to lineBuffer, and any partial text before it stays and is
    	// prepended to the next line.
    	if (b=='>'){				// command prompt
        if(!advanceState()){
          disconnect();
          return;
        }
		    continue;
      }
    	if (b==0x0A){				// LF
          continue;
      }
			
		  lineBuffer += (char)b;
    }
  }
    /**
     * Returns true when the buffered bytes do not yet hold a whole frame, so the caller stops and
     * waits for the next notification; false means a frame or a stray byte was consumed. Frame
     * length is byte 2 plus 4, e.g. 0x10 at index 2 gives a 20-byte frame.
     */
    private boolean parseBinaryFrame(){
      if (rxBuffer.peek(0)==0x7E){
        if (rxBuffer.available()>4){
          int len=rxBuffer.peek(2)&0xff;
          len=len+4;
          if (rxBuffer.available()>=len) {
            byte[] datagram=rxBuffer.readBytes(len);
            if (state2==Command.cmdDownloading){
              // count this record against the memory size reported by GET MEMORY
              if (datagram.length>10) {
                // Each record counts as byte 10 plus 8, e.g. 12 there uses 20 of the reported
                // bytes. When the count reaches zero the state returns to cmdGetMemory, so later
                // bytes are parsed as text again.
                int bytesUsed=(datagram[10]&0xff)+6+2;
                remainingBytes-=bytesUsed;
              }
              if (remainingBytes<=0) {
                remainingBytes = 0;
                state2 = Command.cmdGetMemory;
              }
              deliverData(datagram,true);
            } else {
              deliverData(datagram,false);
            }
            // continue loop to process any remaining data
          }else{
            return true; // wait for more data
          }
        }else{
          return true; // wait for more data
        }
      }else{
        rxBuffer.read();		// discard 1 byte and loop again
      }
    return false;
    }
  /**
   * Finds the service, characteristic and descriptor by UUID, then enables notification and
   * indication; returns true only if all three exist and enableNotification succeeds, and
   * otherwise logs which step failed.
   */
  public boolean initGatt(BluetoothGatt gatt) {
    String valts = "";
    gattService = gatt.getService(UUID.fromString("0bd51666-e7cb-469b-8e4d-2742f1ba77cc"));
    if (gattService != null) {
      txCharacteristic = gattService.getCharacteristic(UUID.fromString("e7add780-b042-4876-aae1-112855353cc1"));
      if (txCharacteristic != null) {
        notifyDescriptor = txCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
        if (notifyDescriptor != null) {
          logText("Service, Characteristic & Descriptor found");
          if (enableNotification(txCharacteristic)){
            logText("enableCharacteristicNotification ENABLED");
            enableIndication(notifyDescriptor);
            return true;
          }
          valts = "enableCharacteristicNotification error";
        }else{
          valts = "Descriptor not found";
        }
      } else {
        valts = "Characteristic not found";
      }
    } else {
      valts = "Service not found";
    }

    logText(valts);
    return false;
  }
  /**
   * state2 changes before the send so the reply and the next prompt are handled for this command;
   * e.g. cmdStop leads to BEEP, then QUIT, after which any reply line disconnects. Setting it also
   * leaves binary parsing.
   */
  public void sendCommand(Command cmd){
    state2=cmd;
    String command=commandText(cmd);
    logText(command);
    writeDelayed(command+"\r", txCharacteristic,20);
  }
  public boolean advanceState(){
    switch(state2){
      case cmdNone:
        state2=Command.cmdPlus;
        break;
      case cmdPlus:
        state2=Command.cmdPause;
        break;
      case cmdPause:
        state2=Command.cmdVer;
        break;
      case cmdVer:
        state2=Command.cmdBleVer;
        break;
      case cmdBleVer:
        state2=Command.cmdSetTime;
        sendLine(commandText(state2)+LiveActivityNew.currentTime);
        return true;
      case cmdSetTime:
        state2=Command.cmdSetDate;
        sendLine(commandText(state2)+LiveActivityNew.currentDate);
        return true;
      case cmdSetDate:
        state2=Command.cmdTime;
        break;
      case cmdTime:
        state2=Command.cmdDate;
        break;
      case cmdDate:
        state2=Command.cmdGetLapsCount;
        break;
      // A nonzero count goes to the lap count listener and the state stays put with nothing sent,
      // so the next step must come through sendCommand.
      case cmdGetLapsCount:
        if(lapCount==0){
          state2=Command.cmdNewStartList;
        }else{
          deliverLapCount(lapCount);
          return true;
        }
        break;
      case cmdGetMemory:
      case cmdEraseMemory:
        state2=Command.cmdNewStartList;
        break;
      case cmdNewStartList:
        if (laps==null) {
          state2=Command.cmdRun;
          break;
        }
        // Starts at the first lap and falls through to send its line at once.
        lapIndex=0;
        state2=Command.cmdAddStartList;
        // fall through
      case cmdAddStartList:
        // One SL line per prompt, e.g. start id "1-05" with initial "ab" sends "SL 105|AB  ":
        // hyphens are removed and the upper-cased initial is padded or cut to 4 characters.
        if (lapIndex < laps.size()) {
          String bib= laps.get(lapIndex).getInitial().toUpperCase();
          sendLine(commandText(state2)+
                  laps.get(lapIndex).getStartId().replace("-","")+
                  "|"+String.format("%-4.4s",bib));
          ++lapIndex;
          return true;
        }
        state2=Command.cmdRun;
        break;
      case cmdRun:
        state2=Command.cmdResume;
        break;

      case cmdResume:
        // No command is sent here; the state change alone switches processReceived to binary
        // frames.
        state2=Command.cmdRunning;
        setState(12);
        return true;
      case cmdStop:
        state2=Command.cmdBeep;
        break;
      case cmdBeep:
        state2=Command.cmdQuit;
        break;
      // Covers cmdQuit, cmdRunning and cmdDownloading; the last two give empty text, so nothing is
      // written.
      default:
        sendLine(commandText(state2));
        return true;
    }
    sendLine(commandText(state2));
    return true;
  }

  /**
   * Keeps the laps list by reference; each notification is appended to the ring buffer and parsed
   * at once.
   */
  public SoldarixDevice(Context context, ArrayList<TreeNode> laps){
  	super(context);
    this.laps = laps;
    rxBuffer=new RingBuffer(1024);
    state2=Command.cmdNone;

    setCharacteristicChangedListener(new BleGattManager.CharacteristicChangedListener() {
      @Override
      public void onCharacteristicChanged2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int newState, int status) {
        rxBuffer.write(characteristic.getValue());
        processReceived();
      }
    });
  }

  public void setDataListener(DataListener listener){
    dataListener=listener;
  }

  public void setLapCountListener(LapCountListener listener){
    lapCountListener=listener;
  }

  public void writeDelayed(final String text, final BluetoothGattCharacteristic characteristic, int delayMs){
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Null or empty text is skipped, which is how commands without text end up not being
        // written.
        if ( text != null && !text.equalsIgnoreCase("") ) {
          characteristic.setValue(text);
          writeCharacteristic(characteristic,0);
        }
      }
    }, delayMs);
  }
}
