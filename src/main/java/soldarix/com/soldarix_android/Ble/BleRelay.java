/*
 * Runs a text command dialogue with a relay device over one GATT characteristic, and then reads
 * binary frames from it. Each notification is added to a circular buffer and parsed at once. In
 * text mode, characters collect into a line up to a carriage return, and that line is decoded
 * according to the current command. A '>' prompt makes the device move to the next command in a
 * fixed chain that ends in running mode. The cmd field is state shared by the parser, the decoder
 * and the sender, and it decides whether bytes are read as text lines or as '~' frames.
 * getServices must succeed before any command is sent, because every write goes to the
 * characteristic it finds.
 */
package soldarix.com.soldarix_android.Ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import soldarix.com.soldarix_android.Constant.SampleGattAttributes;
import soldarix.com.soldarix_android.activity.LiveActivityNew;
import soldarix.com.soldarix_android.model.StartListModel;

import java.util.ArrayList;
import java.util.UUID;

public class BleRelay extends BleGatt
{
  private static final boolean DEBUG = true;
  private static final String TAG_LOG = BleRelay.class.getSimpleName();
  private ArrayList<StartListModel> startlist;
  private int startlistCnt;
  /**
   * Holds incoming notification bytes until a full line or a full frame is present, because one
   * notification can carry part of a line or frame, or more than one.
   */
  private CircularBuffer mBuffer;
  /**
   * Collects the characters of the current text line, without CR and LF, until a carriage return
   * hands it to decodeResponse.
   */
  private String mResponse = "";

  private BluetoothGattService mService;
  private BluetoothGattCharacteristic mCharacteristic;
  private BluetoothGattDescriptor mDescriptor;

  public String deviceIdent = "";
  public String version = "";

  public String bleVersion = "";
  public int lapsCnt = 0;

  /**
   * Bytes of memory the device still has to send, set from the GET MEMORY reply and reduced by
   * each downloaded frame.
   */
  private int memoryLen = 0;
  /**
   * Current step of the dialogue. When it is cmdRunning or cmdDownloading, input is read as frames
   * instead of text.
   */
  private cmdrelay_t cmd;

  public enum cmdrelay_t
  {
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

//----- Event "onLapsFound" ----------------------------------------------------------------------
  public interface OnLapsFoundListener
  {
    void onLapsFound(int cnt);
  }

  private OnLapsFoundListener lapsFoundListener;

  public void setOnLapsFoundListener(OnLapsFoundListener lf)
  {
    lapsFoundListener = lf;
  }

  private void doOnLapsFound(int cnt)
  {
    if (lapsFoundListener != null)
      lapsFoundListener.onLapsFound(cnt);
  }

//----- Event "onFrameReceived" ------------------------------------------------------------------
  public interface OnFrameReceivedListener
  {
    void onFrameReceived(byte[] frame, boolean isDownloading);
  }

  private OnFrameReceivedListener frameReceivedListener;

  public void setOnFrameReceivedListener(OnFrameReceivedListener fr)
  {
    frameReceivedListener = fr;
  }

  private void doOnFrameReceived(final byte[] frame, final boolean isDownloading)
  {
    if (frameReceivedListener != null)
      frameReceivedListener.onFrameReceived(frame, isDownloading);
  }

//----- Constructor ----------------------------------------------------------------------
  public BleRelay(Context _context, ArrayList<StartListModel> startList)
  {
    super(_context);
    startlist = startList;
    // A capacity of 1024 bytes is reserved for data that has not been parsed yet.
    mBuffer = new CircularBuffer(1024);
    cmd = cmdrelay_t.cmdNone;

    setOnDataArrived( new OnDataArrivedListener()
    {
      @Override
      public void onDataArrived(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, int state)
      {
        // The bytes are added first and then drained, so a line or frame split across
        // notifications is finished once its last part arrives.
        mBuffer.add(characteristic.getValue());
        treatBuffer();
      }
    });
  }

//----- TREAT FRAME --------------------------------------------------------------------
  private boolean treatFrame()
  {
    int flen, blen;
    byte[] frame;
    boolean stop = true;

    // Any byte that comes before the '~' start marker is dropped one at a time. The method then
    // returns false so the caller keeps scanning.
    if (mBuffer.read(0) != '~')
      mBuffer.get();
    else
    {
      // At least five bytes are needed before the length byte at index 2 can be read. Returning
      // true makes treatBuffer wait for the next notification.
      if (mBuffer.count() <= 4) return stop;
      // Frame length is the payload length byte plus 4 bytes of overhead. For example, a length
      // byte of 0x10 gives 20 bytes.
      flen = 4 + (mBuffer.read(2) & 0xff);
      if (mBuffer.count() < flen) return stop;

      frame = mBuffer.move(flen);
      if (cmd == cmdrelay_t.cmdDownloading)
      {
        if (frame.length > 10)
        {
          blen = frame[10] & 0xff;
          // Each data frame takes its block length at index 10, plus 8 more bytes, off the
          // remaining count. For example, with 100 bytes left and a block length of 12, 80 bytes
          // remain.
          memoryLen -= blen + 6 + 2;
        }
        // When nothing is left, the parser goes back to text mode so it can read the next prompt.
        // A '>' then leads on to NEW STARTLIST.
        if (memoryLen <= 0) cmd = cmdrelay_t.cmdGetMemory;
        doOnFrameReceived(frame, true);
      }
      else
        doOnFrameReceived(frame, false);
    }
    return false;
  }

//----- TREAT BUFFER --------------------------------------------------------------------
  private void treatBuffer()
  {
    char car;

    while (mBuffer.count() > 0)
    {
      // The mode is checked again for each byte, because decodeResponse or treatFrame can switch
      // between text and frames partway through the buffer.
      if ((cmd == cmdrelay_t.cmdRunning) || (cmd == cmdrelay_t.cmdDownloading))
      {
        if (treatFrame()) break;
      }
      else
      {
        car = (char)mBuffer.get();
        if (car == 13)
        {
          // A false result covers a QUIT reply or a count that cannot be parsed. The link is then
          // closed and parsing stops.
          if (decodeResponse(mResponse)) mResponse = "";
          else { disconnect(); break; }
        }
        else if (car == '>')
        {
          // The '>' is the device prompt, so the next command in the chain goes out only after the
          // device is ready.
          if (!sendNextCommand()) { disconnect(); break; }
        }
        else if (car != 10)  mResponse += car;
      }
    }
  }

//----- Decode reponse ---------------------------------------------------------------------------
  private boolean decodeResponse(String response)
  {
    debug(response);

    switch (cmd)
    {
      case cmdNone:
        break;
      case cmdPlus:
        deviceIdent = response;
        break;

      case cmdQuit:
        return false;
      case cmdVer:
        version = response;
        break;
      case cmdBleVer:
        bleVersion = response;
        break;
      case cmdGetLapsCount:
        lapsCnt = 0;
        try
        {
          lapsCnt = Integer.parseInt(response);
        }
        catch (Exception e)
        {
          // A reply that is not a number ends the session through a disconnect in treatBuffer.
          return false;
        }
        break;
      case cmdGetMemory:
        memoryLen = 0;
        try
        {
          memoryLen = Integer.parseInt(response);
        }
        catch (Exception e)
        {
          return false;
        }
        // A positive size switches to frame mode, so the bytes after this line are read as
        // download frames.
        if (memoryLen > 0) cmd = cmdrelay_t.cmdDownloading;
        break;

    }
    return true;
  }

//----- sendNextCommand ---------------------------------------------------------------------------
  public boolean sendNextCommand()
  {
    String m;

    // Each case moves cmd to the command that follows the one just answered, and sends it at the
    // end. Cases that return early send their own text or send nothing.
    switch (cmd)
    {
      case cmdNone:
        cmd = cmdrelay_t.cmdPlus;
        break;
      case cmdPlus:
        cmd = cmdrelay_t.cmdPause;
        break;
      case cmdVer:
        cmd = cmdrelay_t.cmdBleVer;
        break;
      case cmdBleVer:
        cmd = cmdrelay_t.cmdSetTime;
        m = getCmd(cmd) + LiveActivityNew.formattedDeviceTime;
        sendCmd(m);
        // TIME and DATE carry arguments, so they are built and sent here instead of through the
        // plain send at the end.
        return true;

      case cmdPause:
        cmd = cmdrelay_t.cmdVer;
        break;

      case cmdSetTime:
        cmd = cmdrelay_t.cmdSetDate;
        m = getCmd(cmd) + LiveActivityNew.formattedDeviceDate;
        sendCmd(m);
        return true;
      case cmdSetDate:
        cmd = cmdrelay_t.cmdTime;
        break;
      case cmdTime:
        cmd = cmdrelay_t.cmdDate;
        break;
      case cmdDate:
        cmd = cmdrelay_t.cmdGetLapsCount;
        break;
      case cmdGetLapsCount:
        if (lapsCnt == 0)
          cmd = cmdrelay_t.cmdNewStartList;
        else
        {
          // When laps are already stored, the chain stops here and nothing is sent. The listener
          // then decides what comes next, for example by calling sendCommand.
          doOnLapsFound(lapsCnt);
          return true;
        }
        break;

      case cmdGetMemory:
        cmd = cmdrelay_t.cmdNewStartList;
        break;

      case cmdEraseMemory:
        cmd = cmdrelay_t.cmdNewStartList;
        break;

      case cmdNewStartList:
        if (startlist != null)
        {
          cmd = cmdrelay_t.cmdAddStartList;
          startlistCnt = 0;
        }
        else
        {
          cmd = cmdrelay_t.cmdRun;
          break;
        }
        // falls through: the first start list entry is sent right away
      case cmdAddStartList:
        // Sends one entry for each prompt. For example, id "12-34" with initial "ab" gives "SL
        // 1234|AB  ", because the format pads or cuts the initial to four characters.
        if (startlistCnt < startlist.size())
        {
          String init = startlist.get(startlistCnt).getInitial().toUpperCase();
          m = getCmd(cmd) + startlist.get(startlistCnt).getStart_id().replace("-","") + "|" + String.format("%-4.4s", init);
          sendCmd(m);
          startlistCnt++;
          return true;
        }
        else cmd = cmdrelay_t.cmdRun;
        break;
      case cmdRun:
        cmd = cmdrelay_t.cmdResume;
        break;
      case cmdResume:
        cmd = cmdrelay_t.cmdRunning;
        // Entering cmdRunning sends no command. From here on the buffer is read as frames.
        setGattState(12);
        return true;

      case cmdStop:
        cmd = cmdrelay_t.cmdBeep;
        break;

      case cmdBeep:
        cmd = cmdrelay_t.cmdQuit;
        break;

    }
    m = getCmd(cmd);
    sendCmd(m);
    return true;
  }

  private void sendCmd(String s)
  {
    debug(s);
    // Each command line ends with a carriage return, and is written after a 20 ms delay.
    s += '\r';
    writeValueDelayed(s, mCharacteristic, 20);
  }

  /**
   * Sets the dialogue state from outside, for example to start a download or to stop. Replies and
   * prompts then follow the chain from that command.
   */
  public void sendCommand(cmdrelay_t cmd)
  {
    this.cmd = cmd;
    String s = getCmd(cmd);
    debug(s);
    s += '\r';
    writeValueDelayed(s, mCharacteristic, 20);
  }

//----- getCmd --------------------------------------------------------------------------
  public static String getCmd(cmdrelay_t cmd)
  {
    String m = "";

    // Commands with no case here, such as cmdNone, cmdRunning and cmdDownloading, give an empty
    // string.
    switch (cmd)
    {
      case cmdPlus:
        m += "+++";
        break;

      case cmdQuit:
        m += "QUIT";
        break;

      case cmdVer:
        m += "VER";
        break;
      case cmdBleVer:
        m += "XBT VERSION";
        break;

      case cmdPause:
        m += "PAUSE";
        break;

      case cmdGetLapsCount:
        m += "GET LAPS COUNT";
        break;

      case cmdGetMemory:
        m += "GET MEMORY";
        break;

      case cmdEraseMemory:
        m += "ERASE MEMORY";
        break;

      case cmdNewStartList:
        m += "NEW STARTLIST";
        break;

      case cmdAddStartList:
        m += "SL ";
        break;

      case cmdRun:
        m += "RUN";
        break;

      case cmdResume:
        m += "RESUME";
        break;

      case cmdSetTime:
        m += "TIME ";
        break;

      case cmdSetDate:
        m += "DATE ";
        break;

      case cmdTime:
        m += "TIME";
        break;

      case cmdDate:
        m += "DATE";
        break;

      case cmdStop:
        m += "STOP";
        break;

      case cmdBeep:
        m += "BEEP";
        break;
    }
    return m;
  }

  public void writeValueDelayed(final String value, final BluetoothGattCharacteristic characteristic, int delay)
  {
    mHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // Null or empty values are skipped. The write runs on mHandler after the delay, not on the
        // caller's thread.
        if ((value != null) && (!value.equalsIgnoreCase("")))
        {
          characteristic.setValue(value);
          writeCharacteristic(characteristic, 0);
        }
      }
    }, delay);
  }

//---- Debug ---------------------------------------------------------------------------
  public static void debug(String m)
  {
    if (DEBUG) Log.w(TAG_LOG, " String "+ m);
  }

//---- Debug ---------------------------------------------------------------------------
  public static void debug(byte[] value)
  {
    if (DEBUG)  Log.w(TAG_LOG, " Hex "+ bytesToHex(value));
  }

//---- Manage Services & Characteristics -----------------------------------------------
  public boolean getServices(BluetoothGatt gatt)
  {
    //--- Get Services Service -----------------------
    mService = gatt.getService(UUID.fromString(SampleGattAttributes.SOLDARIX_SERVICE));
    // Each lookup depends on the one before it: service, then characteristic, then descriptor. The
    // first one that is missing logs a message and returns false.
    if (mService != null)
      //--- Get Characteristic ----------------------
      mCharacteristic = mService.getCharacteristic(UUID.fromString(SampleGattAttributes.CRDATA));
    else
    {
      debug("Service not found");
      return false;
    }

    //--- Get Characteristic -------------------------
    if (mCharacteristic != null)
      //--- Get Descriptor ---------------------------
      mDescriptor = mCharacteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CRDESCRIPTOR));
    else
    {
      debug("Characteristic not found");
      return false;
    }

    //--- Get Descriptor -----------------------------
    if (mDescriptor != null)
    {
      debug("Service, Characteristic & Descriptor found");

      // Notifications must be enabled, and the descriptor written with its indication value,
      // before the device's replies reach onDataArrived. Only then does the method return true.
      if (enableCharacteristicNotification(mCharacteristic))
      {
        debug("enableCharacteristicNotification ENABLED");
        setIndicationValue(mDescriptor);
        return true;
      }
      else  debug("enableCharacteristicNotification error");
    }
    else  debug("Descriptor not found");
    return false;
  }

}
