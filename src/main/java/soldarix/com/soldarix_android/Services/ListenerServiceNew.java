/*
 * Pulls files from connected wearable nodes by exchanging message commands, stores them in
 * WatchFiles, converts each stored file into JSON handed to CallApi, and broadcasts when done.
 * onCreate creates the handler, the name list and a GoogleApiClient whose connection registers
 * this service as a listener. onMessageReceived drives the exchange: fileNames, expectedFileCount,
 * fileIndex, currentFileName, currentDateCode and fileLines carry progress between messages, and
 * requestNextFile advances through the names. sendRequest sends each command to every connected
 * node on a new thread. MYFILE handling also shares the static SendFirstMessage.fileNames and
 * SendFirstMessage.count.
 */
package soldarix.com.soldarix_android.Services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import soldarix.com.soldarix_android.settings.NetworkUtils;
import soldarix.com.soldarix_android.shared.FxScanRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles message events from wearable nodes. The exchange runs: activitystarted → getnumfiles;
 * numfiles → getdirectory; one filename event per file, then getfile for each name; file lines
 * until "[EOF]", each file then written to WatchFiles; once all are in, they are processed and
 * deletedirectory follows. MYFILE events are written to WatchFiles.
 */
public class  ListenerServiceNew extends WearableListenerService implements MessageApi.MessageListener,
        DataApi.DataListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Holds the lines of the file being received; requestNextFile replaces it, so a "file" message
     * must only arrive after a getfile request.
     */
    private ArrayList<String> fileLines;
    /**
     * Position in fileNames; it is reset to -1 and then incremented before each request, so the
     * first request uses index 0.
     */
    private int fileIndex=-1;

    /**
     * Filled by "filename" messages and cleared when "numfiles" arrives.
     */
    private ArrayList<Object> fileNames;
    private GoogleApiClient apiClient;
    private Handler handler;
    String currentFileName,currentDateCode;
    /**
     * Set from "numfiles"; requests start only when fileNames reaches exactly this size.
     */
    private int expectedFileCount=0;

    public  ListenerServiceNew() {
        new ArrayList<String>();
    }

    /**
     * The trailing separator stops a sibling such as WatchFiles2 from passing as inside
     * WatchFiles, and canonical paths resolve "..": with dir /x/WatchFiles, the name "../a"
     * becomes /x/a and is rejected.
     */
    private static boolean isInDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Writes data to WatchFiles under name. A name that resolves outside WatchFiles is rejected
     * with an IOException before anything is written.
     */
    private void writeWatchFile(String name, byte[] data) throws IOException {
        File fileDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/MySoldarix/WatchFiles");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String filename = fileDir.getPath()+"/"+name;
        File file = new File(filename);
        if (!isInDirectory(fileDir, file)) {
            throw new IOException("Invalid file name: " + name);
        }
        BufferedOutputStream output =
                new BufferedOutputStream(new FileOutputStream(file));
        // The stream is closed in finally even when write or flush throws.
        try {
            output.write(data);
            output.flush();
        } finally {
            output.close();
        }
    }

    private void requestNextFile()
    {
        // Once every name has been requested, the stored files are processed and the nodes are
        // asked to delete their directory instead.
        fileIndex++;
        // With three names, index 3 is the first value past the end, so it triggers processing and
        // the deletedirectory request instead of another getfile.
        if(fileIndex>fileNames.size()-1) {
                processReceivedFiles();
                sendRequest("deletedirectory", "soldarix", 5000);

        }
        else
        {
            try {
                currentFileName = String.valueOf(fileNames.get(fileIndex));
                // date code built from the two-digit parts of the file name, in reverse order
                currentDateCode = currentFileName.substring(17, 19) + currentFileName.substring(14, 16)
                        + currentFileName.substring(11, 13) + currentFileName.substring(8, 10) + currentFileName.substring(5, 7) +
                        currentFileName.substring(2, 4);
                if(fileLines!=null) {
                    fileLines.clear();
                    fileLines=null;
                }
                fileLines = new ArrayList<String>();
                // The name is sent as the message payload, with a 10-second delay on the posted
                // handler runnable.
                sendRequest("getfile", "" + currentFileName, 10000);
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }
    }
    /**
     * Treats every WatchFiles entry whose name lacks "txt" as a session file. For each file, line
     * j of the text read and the FxScanRecord id of hex line j form one frame. The name's first
     * space-separated part becomes date_time, and the second, with "_" turned into ":", becomes
     * start_time, so each name must contain a space.
     */
    public void processReceivedFiles()
    {
        ArrayList<String> ultrabitArrayList=new ArrayList<String>();
        ArrayList<String> classArrayList=new ArrayList<String>();
        ultrabitArrayList.clear();
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/MySoldarix/WatchFiles");
        if (file.list() != null) {
            for (int i = 0; i < file.list().length; i++) {
                if (!file.list()[i].contains("txt")) {
                    ultrabitArrayList.add(file.list()[i]);
                }
            }
        }
        // One JSONObject is reused for all files, but CallApi receives its serialized string, so
        // later overwrites of its keys don't change earlier calls.
        JSONObject jsonObject=new JSONObject();
        JSONArray hexarray_ultrabit = new JSONArray();

        for (int i = 0; i < ultrabitArrayList.size(); i++) {

            JSONArray hexarray = new JSONArray();

            try {

                ArrayList<String> dateCode_ultrabit;
                ArrayList<byte[]> fileStringList = null;
                fileStringList = HexFileUtil.readHexLines(this, file.getPath() + "/" + ultrabitArrayList.get(i));
                dateCode_ultrabit = HexFileUtil.readLines(this, file.getPath() + "/" + ultrabitArrayList.get(i));
                for (int j = 0; j < fileStringList.size(); j++) {
                    JSONObject object = new JSONObject();

                    object.put("InitialName", "");
                    // Needs readLines to return at least as many entries as readHexLines.
                    object.put("frame", dateCode_ultrabit.get(j));
                    FxScanRecord packet = new FxScanRecord(fileStringList.get(j));
                    object.put("id", packet.id());
                    hexarray.put(object);
                }
                jsonObject.put("frame", hexarray);
                jsonObject.put("activity", "");
                jsonObject.put("description", "test");
                jsonObject.put("no_athletes", "1");
                String key = ultrabitArrayList.get(i);
                String[] key_split = key.split(" ");
                jsonObject.put("date_time", key_split[0]);
                jsonObject.put("start_time", key_split[1].replace("_", ":"));
                jsonObject.put("source", "0");
                // The lap count is the number of hex lines in the file.
                jsonObject.put("lapscount", String.valueOf(fileStringList.size()));
                CallApi sessionUploader=new CallApi(getApplicationContext(),jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // All listed session files are deleted, including any whose JSON building failed.
        for(int i=0;i<ultrabitArrayList.size();i++) {
            File fileAll = new File(file.getPath(), ultrabitArrayList.get(i));
            fileAll.delete();
        }

            try {
                Intent intent = new Intent("com.mydata").putExtra("message", "done");
                getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    public void sendRequest(final String command, final String path, final int timeout) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {


            }

        };
        handler.postDelayed(runnable, timeout);
        // Blocks on await off the main thread; command is sent as the message path and path as the
        // payload bytes, matching onMessageReceived reading the command from getPath.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                    for (Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(apiClient, node.getId(), command, path.getBytes()).await();
                    }
            }
        }).start();
    }

    @Override
    public void onDataChanged(DataEventBuffer peer) {
        super.onDataChanged(peer);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Registration waits for the connection, so no messages arrive through apiClient before
        // onConnected.
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.DataApi.addListener(apiClient, this);
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            // Listeners are removed only while connected, but disconnect is called in either case.
            if (apiClient.isConnected()) {
                Wearable.MessageApi.removeListener(apiClient, this);
                Wearable.DataApi.removeListener(apiClient, this);
            }
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Handler handler1=new Handler();
        // Created on the thread running onCreate, so sendRequest's delayed runnables run there.
        handler = new Handler();
        fileNames =  new ArrayList<Object>();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Wearable.API);
        builder.addConnectionCallbacks(this);
        apiClient=builder.build();
        if(apiClient!=null&&!apiClient.isConnected()&&!apiClient.isConnecting())
        {
            apiClient.connect();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEventParcelable) {
        // Any incoming message cancels every pending runnable, including the delayed ones
        // sendRequest posted.
        handler.removeCallbacksAndMessages(null);
        String command = messageEventParcelable.getPath();
        NetworkUtils.logWarning("path", command);
        String data="";
        try{
             // If decoding fails, data stays "".
             data = new String(messageEventParcelable.getData(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (command.contains("MYFILE")) {
            try{
                // The command must have at least three "_"-separated parts: "MYFILE_D
                // hh:mm:ss_last" gives the name "D hh_mm_ss" and laps "last".
                String date_time[] = command.split("_");
                String time_date = date_time[1].replace(":", "_");
                String laps=date_time[2];

                int count=0;
                // fileNames is static on SendFirstMessage, so a name already seen is skipped for
                // the life of the process. A repeated "last" part does not trigger processing
                // again.
                for (int y =0; y<SendFirstMessage.fileNames.size();y++)
                {
                    if(time_date.equals(SendFirstMessage.fileNames.get(y)))
                        count++;

                }
                if(count==0){
                    SendFirstMessage.fileNames.add(time_date);
                    // The IOException of a rejected name is caught below.
                    writeWatchFile(time_date, messageEventParcelable.getData());
                    if(laps.equals("last")){
                        processReceivedFiles();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        // The MYFILE branch is not part of this chain, so every command is also tested here; a
        // MYFILE command matches none of these values.
        if(command.equals("activitystarted"))
        {
            sendRequest("getnumfiles", "soldarix", 5000);
        }
        else if(command.equals("numfiles"))
        {
            // The payload must be a decimal integer, since Integer.valueOf throws on anything else
            // and nothing here catches it.
            expectedFileCount=Integer.valueOf(data);
            fileNames.clear();
            if(expectedFileCount==0)
            {
                Toast.makeText(getBaseContext(),"No files",Toast.LENGTH_SHORT).show();
                return ;
            }
            else
               Toast.makeText(getBaseContext(),"files Receiving "+expectedFileCount,Toast.LENGTH_SHORT).show();

            sendRequest("getdirectory", "soldarix", 5000);
        }
        else if(command.equals("filename"))
        {
            fileNames.add(data);
            // The test is for equality, so with 2 expected a third name gives size 3 and never
            // starts the requests.
            if(fileNames.size()==expectedFileCount) {
                fileIndex=-1;
                requestNextFile();
            }
            else
                return;
        }
        else if(command.equals("file"))
        {
            if(!data.equals("[EOF]"))
            {
                // Each line gets the current file's date code appended. "[EOF]" stores the file and
                // moves on to the next one.
                fileLines.add(data+currentDateCode);
                return;
            }
            // The lines are stored in WatchFiles as "<date> hh_mm_ss", the name MYFILE events get.
            StringBuilder text = new StringBuilder();
            for (String line : fileLines) {
                text.append(line).append("\n");
            }
            try {
                writeWatchFile(currentFileName.replace(":", "_"), text.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            requestNextFile();
        }
        else if(command.equals("directorydeleted")) {
            Toast.makeText(getBaseContext(),"wear file deleted",Toast.LENGTH_SHORT).show();
            int pendingCount = SendFirstMessage.count;
            // The shared count is raised only from 0 to 1; any other value is left alone.
            if(pendingCount==0){
                pendingCount++;
                SendFirstMessage.count=pendingCount;
            }
        }
    }
}
