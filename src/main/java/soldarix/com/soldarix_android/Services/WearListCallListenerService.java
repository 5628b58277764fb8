/*
 * Answers commands that a paired node sends as Wearable messages, choosing the action by the exact
 * message path and replying to the sending node through short-lived API clients. The app's files
 * directory holds the shared data. One command reports how many files it has, one sends each name
 * and remembers that list, and one streams a named text file line by line with an end marker. One
 * deletes the remembered names, and one pushes every file's bytes and deletes what it sent. The
 * sender id and the remembered listing are fields, so replies go to the latest sender and deletes
 * only act on names from an earlier listing.
 */
package soldarix.com.soldarix_android.services;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WearListCallListenerService  extends WearableListenerService {
    /**
     * Names from the most recent directory listing; null until one arrives, and both the delete
     * command and makeFileToSend remove exactly these names.
     */
    ArrayList<String> elements;

    static final String SERVICE_CALLED_WEAR = "soldarix";
    static final String CMD_START_ACTIVITY = "startactivity";
    static final String CMD_GET_DIRECTORY = "getdirectory";
    static final String CMD_GET_FILE = "getfile";
    static final String CMD_GET_NUM_FILES = "getnumfiles";
    static final String CMD_DELETE_DIRECTORY  = "deletedirectory";

    /**
     * Path of the reply that carries the file count as decimal text.
     */
    static final String RSP_NUM_FILES = "numfiles";

    /**
     * Payload of the final RSP_FILE message, which marks the end of a file's lines.
     */
    static final String RSP_EOF = "[EOF]";
    static final String RSP_ACTIVITY_STARTED = "activitystarted";
    static final String RSP_FILENAME = "filename";
    static final String RSP_FILE = "file";
    static final String RSP_DIRECTORY_DELETED = "directorydeleted";
    static final String OWN_FILE = "MYFILE";
    /**
     * Lines of the file last requested through sendFile; a new request replaces them.
     */
    private ArrayList<String> fileLines;
    private int filePtr;

    /**
     * Sender of the latest message; every reply, including the per-file pushes, is addressed to
     * this node, so it is set before any command runs.
     */
    String nodeId;

    int sendIndex = 0;

    private ArrayList<String> ids = new ArrayList<String>();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        nodeId = messageEvent.getSourceNodeId();

        String fullPath = messageEvent.getPath();

        // On a decode failure s stays empty; only the get-file command uses the payload, as a file
        // name.
        String s = "";
        try {
            s = new String(messageEvent.getData(), "UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // Paths are compared whole, and a path matching no command is ignored without a reply.
        if (fullPath.equals(CMD_START_ACTIVITY) ) {

            makeFileToSend();
        }
        else if (fullPath.equals(CMD_GET_NUM_FILES) ) {
            // The count travels as text, e.g. three files give the payload "3".
            String numFiles = "" + getFilesDir().list().length;
            sendMessage(RSP_NUM_FILES, numFiles);
        }
        else if (fullPath.equals(CMD_GET_DIRECTORY) ) {
            sendDir();
        }

        else if (fullPath.equals(CMD_GET_FILE) ) {
            sendFile(s);
        }
        else if (fullPath.equals(CMD_DELETE_DIRECTORY) ) {
            // With no earlier listing, elements is null and nothing is deleted; a name already
            // removed just makes delete() return false.
            if (elements != null) {
                for (int i = 0; i < elements.size(); ++i) { //Delete file
                    File file = new File(getFilesDir().getPath(), elements.get(i));
                    file.delete();
                }
            }
        }
    }

    private void sendMessage(String msgType, String text) {
        // Each reply builds, connects and disconnects its own client, and blockingConnect waits up
        // to 5 seconds on the calling thread for each message.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getBaseContext())
                .addApi(Wearable.API)
                .build();

        ConnectionResult connection = googleApiClient.blockingConnect(5000, TimeUnit.MILLISECONDS);
        if (connection.isSuccess()) {
            // Outgoing text is encoded with the platform default charset, while incoming payloads
            // are decoded as UTF-8.
            Wearable.MessageApi.sendMessage(googleApiClient, nodeId, msgType, text.getBytes());
        } else {
            // A failed connect only logs; the message is dropped and the caller is not told.
            Log.e("sendMessage", "Connect failed for " + msgType + ": " + connection);
        }
        googleApiClient.disconnect();
    }

    public void sendDir() {
        // A new list replaces the field, so a later delete command removes exactly the names sent
        // by this listing.
        elements = new ArrayList<String>();
        elements.clear();
        File dir = getFilesDir();

        if (dir.list() != null) {
            for (int i = 0; i < dir.list().length; i++) {
                elements.add(dir.list()[i]);

            }
        }
        // One message per name in list() order; an empty directory sends nothing.
        for (int i = 0; i < elements.size(); ++i) {
            sendMessage(RSP_FILENAME, elements.get(i));
        }
    }

    /**
     * Sends each file's raw bytes as one message. The path is MYFILE_<name>_first, or
     * MYFILE_<name>_last for the final entry: files a and b give MYFILE_a_first, then
     * MYFILE_b_last. Order follows list(). Each delivered file is then deleted, along with the names from
     * the last listing, and "done" is broadcast.
     */
    public void makeFileToSend() {
        ArrayList<String> fileLines = new ArrayList<String>();

        ArrayList<String> fileName = new ArrayList<String>();
        ArrayList<Integer> fileSize=new ArrayList<Integer>();

        // This local list shadows the elements field, so the cleanup loop below reaches the
        // remembered listing through this.elements.
        ArrayList<String> elements = new ArrayList<String>();
        elements.clear();
        File dir = getFilesDir();

        if (dir.list() != null) {
            for (int i = 0; i < dir.list().length; i++) {
                elements.add(dir.list()[i]);

            }
        }

        for (int i = 0; i < elements.size(); ++i) { //Send File name

            try {

                JSONObject obj = new JSONObject();

                final File file = new File(this.getFilesDir().getPath(), elements.get(i));
                // The whole file is read into memory and sent as a single message.
                byte[] bytes = getByte(file);
                String path = "";
                if (i == elements.size() - 1) {
                    path = OWN_FILE + "_" + file.getName() + "_last";
                } else {
                    path = OWN_FILE + "_" +file.getName() + "_first";
                }
                Log.e("FileName:", elements.get(i).toString());

                obj.put("fileLines", obj.toString());
                GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getBaseContext())
                        .addApi(Wearable.API)
                        .build();
                // Each file waits for its own connection, up to 5 seconds apiece.
                ConnectionResult connection = googleApiClient.blockingConnect(5000, TimeUnit.MILLISECONDS);
                boolean sent = connection.isSuccess();
                if (sent) {
                    Wearable.MessageApi.sendMessage(googleApiClient, nodeId, path, bytes);
                }

                googleApiClient.disconnect();
                // The file is removed only once the client connected and the send went out, so
                // this command sends each file at most once.
                if (sent) {
                    file.delete();
                } else {
                    Log.e("FileName:", "Send failed, keeping " + elements.get(i));
                }


            } catch (JSONException e) {

            }

        }
        // Delete the files listed by the last directory request
        if (this.elements != null) {
            // Runs whatever the send results above, so a file kept after a failed send is still
            // removed here if it appeared in the last listing.
            for (int i = 0; i < this.elements.size(); ++i) { //Delete file
                File file = new File(getFilesDir().getPath(), this.elements.get(i));
                file.delete();
            }
        }
        // Broadcast when done

        try {

            // Broadcast once, after all sends and deletions, even when the directory was empty.
            Intent intent = new Intent("com.mydata").putExtra("message", "done");
            getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Sizes the buffer from file.length() and fills it with one read; on a read error the stack
     * trace is printed and the array comes back as far as it was filled.
     */
    public byte[] getByte(File file) {
        byte[] b = new byte[(int) file.length()];


        try {
            FileInputStream fileInputStream = null;
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(b);
            fileInputStream.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return b;
    }



    private void sendFile(String fName) {

        if (fileLines != null) {
            fileLines.clear();
            fileLines = null;
        }

        // fName comes straight from the message payload, so it may hold separators or ".."
        // segments; isInFilesDir checks the joined path before it is opened.
        String filePath = getFilesDir().getPath() + File.separatorChar + fName;
        fileLines = new ArrayList<String>();
        filePtr = 0;

        BufferedReader reader = null;
        try {
            // A path outside the files directory is handled like a missing file: the exception is
            // printed, the line list stays empty, and only the end marker is sent.
            if (!isInFilesDir(filePath)) {
                throw new FileNotFoundException(filePath);
            }
            reader = new BufferedReader(new FileReader(filePath));
            String line;

            // readLine strips line terminators, so each message carries one line without its
            // newline.
            while ((line = reader.readLine()) != null) {
                fileLines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for ( int i = 0; i < fileLines.size(); ++i) {
            sendMessage(RSP_FILE, fileLines.get(i));
        }

        // The end marker is sent even when reading failed, so every request gets exactly one
        // RSP_EOF.
        sendMessage(RSP_FILE, RSP_EOF);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a sibling
     * such as files2 from passing. With base /d/files/, the name ../x resolves to /d/x and fails,
     * while sub/x resolves to /d/files/sub/x and passes.
     */
    private boolean isInFilesDir(String path) throws IOException {
        String base = getFilesDir().getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }


}
