/*
 * Turns one JSON session record into a stored session. The constructor opens the database, loads
 * the signed-in user's preferences, reads the activity list and the user's preferred activity,
 * then immediately calls insertData with the given text. insertData parses the frames and session
 * fields into a LocalSessionModel and, when no session with the same date and start time is
 * stored, passes it to saveDataInLocalDatastore. That method uploads the session and its frames as
 * a form POST when a network is available, and otherwise writes them to the local database.
 * FrameList is the state shared between these steps.
 */
package soldarix.com.soldarix_android.Services;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.Constant.PreferenceManager;
import soldarix.com.soldarix_android.SoldarixApplication;
import soldarix.com.soldarix_android.database.SoldarixDatabase;
import soldarix.com.soldarix_android.model.ActivityItem;
import soldarix.com.soldarix_android.model.FrameModel;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.SendFrameModel;
import soldarix.com.soldarix_android.model.SubmitAllSessionModel;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallApi
{
    Context mContext;
    SoldarixDatabase dbHelper;

    /**
     * Raw JSON passed to the constructor; it must contain a "frame" array and the date_time,
     * start_time, description, source and no_athletes strings.
     */
    String jsonData;
    public ArrayList<ActivityItem> activityList = new ArrayList<>();

    /**
     * Compared case-insensitively against each activity id to fill the session's sport fields.
     */
    public String PreferedActivityId = "";

    /**
     * Frames parsed by getAllFrames; read by saveDataInLocalDatastore, so it must be filled before
     * that runs.
     */
    ArrayList<FrameModel> FrameList;

    /**
     * All work happens in the constructor, so creating an instance is enough to save or upload the
     * session. The database work runs on the caller's thread, while the upload is only queued.
     */
    public CallApi(Context context, String jsonDataObject)
    {
        mContext = context;

        jsonData = jsonDataObject;

        dbHelper = new SoldarixDatabase(mContext);
        dbHelper.openDatabase();
        // The signed-in user's id, which the old global holds only once loaded from the preferences.
        PreferenceManager preferenceManager = new PreferenceManager(mContext);
        preferenceManager.getPrefs();
        preferenceManager.loadFromPrefs();

        FrameList = new ArrayList<>();

        activityList = dbHelper.getAllActivities();
        // Needs Constant.User_id, which the preference loading above fills in.
        PreferedActivityId = dbHelper.getUserDetails(Constant.User_id).getPreferredActivity();

        insertData(jsonData);
    }

    public void insertData(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            FrameList = getAllFrames(jsonObject.getJSONArray("frame"));

            LocalSessionModel localSessionModel = new LocalSessionModel();
            localSessionModel.setUser_id(Constant.User_id);
            localSessionModel.setSession_name("Personal Training");
            // Every activity is checked, so if several ids match ignoring case the last one wins;
            // with no match the sport fields stay unset.
            for (int i = 0; i < activityList.size(); i++)
            {
                if (PreferedActivityId.equalsIgnoreCase(activityList.get(i).getActivityId()))
                {
                    localSessionModel.setSport_id(activityList.get(i).getActivityId());
                    localSessionModel.setSport_name(activityList.get(i).getName());
                    localSessionModel.setSport_icon(activityList.get(i).getIcon());
                }
            }
            // Each getString throws JSONException for a missing key, which jumps to the catch
            // below, so nothing is saved.
            localSessionModel.setDate(jsonObject.getString("date_time"));
            localSessionModel.setTime(jsonObject.getString("start_time"));
            localSessionModel.setDescription(jsonObject.getString("description"));
            localSessionModel.setSource(jsonObject.getString("source"));
            localSessionModel.setNo_athletes(jsonObject.getString("no_athletes"));
            localSessionModel.setIs_session_open("open");
            localSessionModel.setIs_Watch_Session(1);
            localSessionModel.setIs_Local(1);
            localSessionModel.setIs_session_Local(1);
            localSessionModel.setFrame_count(String.valueOf(FrameList.size()));
            localSessionModel.setIsOldUser("no");
            localSessionModel.setIsLive("no");
            localSessionModel.setBLE_DEVICE_TYPE("fxchipBLE");
            // Chip id and initial of the first frame, e.g. id "12" and initial "AB" give "12 AB";
            // skipped when there are no frames.
            if (FrameList.size() > 0)
            {
                localSessionModel.setExitChipIdInitial(FrameList.get(0).getFrame_id() + " " + FrameList.get(0).getInitialName());
            }


            // Only save sessions not already stored for this date and start time
            if (dbHelper.countSessionsAt(jsonObject.getString("date_time"), jsonObject.getString("start_time")) == 0)
            {
                FrameList = getAllFrames(jsonObject.getJSONArray("frame"));
                saveDataInLocalDatastore(localSessionModel);
            }

        } catch (JSONException e)
        {
            // Parse failures are only logged; the caller is not told the session was dropped.
            Log.e("CallApi", "Session not saved: " + e.getMessage(), e);
        }
    }


    /**
     * Converts each element's id, frame and InitialName into a FrameModel, in array order. An
     * element missing any of these keys is skipped silently, so the result can be shorter than the
     * array.
     */
    public ArrayList<FrameModel> getAllFrames(JSONArray frame)
    {
        ArrayList<FrameModel> listLocalFrames = new ArrayList<>();
        for (int i = 0; i < frame.length(); i++)
        {
            try
            {
                FrameModel localFrameModel = new FrameModel();
                JSONObject jsonObject = new JSONObject();
                jsonObject = frame.getJSONObject(i);

                localFrameModel.setFrame_id(jsonObject.getString("id"));
                localFrameModel.setFrame(jsonObject.getString("frame"));
                localFrameModel.setInitialName(jsonObject.getString("InitialName"));
                listLocalFrames.add(localFrameModel);

            } catch (JSONException e)
            {
            }

        }
        return listLocalFrames;
    }

    public void saveDataInLocalDatastore(LocalSessionModel data)
    {
        try
        {
            // The online and offline paths are exclusive: an uploaded session is not also written
            // to the local database here.
            if (NetworkUtils.isNetworkAvailable(mContext))
            {
                ArrayList<SubmitAllSessionModel> sessionArray = new ArrayList<>();
                SubmitAllSessionModel submitAllSessionModel = new SubmitAllSessionModel();

                // An empty session id and source "0" are sent with every upload, regardless of the
                // parsed source value.
                submitAllSessionModel.setSession_id("");
                submitAllSessionModel.setUser_id(Constant.User_id);
                submitAllSessionModel.setSession_name(data.getSession_name());
                submitAllSessionModel.setImei(data.getImei());
                submitAllSessionModel.setSport_id(data.getSport_id());
                submitAllSessionModel.setDate(data.getDate());
                submitAllSessionModel.setTime(data.getTime());
                submitAllSessionModel.setDescription(data.getDescription());
                submitAllSessionModel.setSource("0");
                submitAllSessionModel.setNo_athletes(data.getNo_athletes());
                submitAllSessionModel.setIs_session_open(data.getIs_session_open());
                submitAllSessionModel.setBLE_DEVICE_TYPE(data.getBLE_DEVICE_TYPE());
                submitAllSessionModel.setIswatch("true");
                submitAllSessionModel.setIsLive("no");

                String source;
                SendFrameModel frams;
                for (int j = 0; j < FrameList.size(); j++)
                {
                    frams = new SendFrameModel();
                    source = "0";

                    frams.setSource(source);
                    frams.setLapscount("0");
                    frams.setFrame_id(FrameList.get(j).getFrame_id());

                    frams.setFrame(FrameList.get(j).getFrame());
                    frams.setInitialName(FrameList.get(j).getInitialName());
                    frams.setDistance("");
                    // Position is the frame's index in FrameList, starting at 0.
                    frams.setPosition(String.valueOf(j));

                    submitAllSessionModel.getFrame().add(frams);
                }

                sessionArray.add(submitAllSessionModel);

                // The TypeToken keeps the generic list type for Gson, and the resulting JSON array
                // is sent as the single "data" form field.
                Type listType = new TypeToken<ArrayList<SubmitAllSessionModel>>()
                {
                }.getType();
                Gson gson = new Gson();
                String object = gson.toJson(sessionArray, listType);
                Log.d("Test", object);
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("data", object);

                makeStringRequestForUploadWatchData(params, "https://api.example/api-v15/sessionCreateFramesubmit_position");
            } else
            {
                if (dbHelper.insertSession(data, null))
                {
                    // Takes the highest session id as the id of the row just inserted, and links
                    // the frames to it.
                    int session_id = dbHelper.getMaxSessionId();

                    for (int j = 0; j < FrameList.size(); j++)
                    {
                        {
                            // A frame is inserted only when countFramesForFrame reports zero for
                            // its frame text.
                            if (dbHelper.countFramesForFrame(FrameList.get(j).getFrame()) == 0)
                            {
                                LapRecord sessionFrame = new LapRecord();

                                sessionFrame.setSessionId(String.valueOf(session_id));
                                sessionFrame.setFrameId(FrameList.get(j).getFrame_id());
                                sessionFrame.setFrame(FrameList.get(j).getFrame());
                                sessionFrame.setInitialName(FrameList.get(j).getInitialName());
                                sessionFrame.setLapsCount("0");
                                sessionFrame.setDistance("");
                                sessionFrame.setUserId(Constant.User_id);
                                sessionFrame.setPosition(String.valueOf(j));


                                dbHelper.insertLapRecord(sessionFrame);
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // Any failure in either path is only printed; nothing is retried or reported.
            e.printStackTrace();
        }
    }

    /**
     * Queues an asynchronous POST. The response and any error are only logged, so callers cannot
     * tell whether the upload worked.
     */
    public void makeStringRequestForUploadWatchData(final HashMap<String, String> params, String URL)
    {
        String tag_string_req = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                Log.d("MY", "Response: " + response.toString());


            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("My", "Error: " + error.getMessage());


            }


        })
        {
            // Volley form-encodes these parameters as the request body.
            @Override
            protected Map<String, String> getParams()
            {


                String param = String.valueOf(params);
                Log.e("Params", "" + param);
                return params;
            }

            // Adds the device token, device type, language and an HTTP Basic Authorization value.
            // That value is built from a fixed user:password pair encoded with Base64 NO_WRAP,
            // which keeps line breaks out of the header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                Log.e("Language", "choose " + Constant.language);
                String creds = String.format("%s:%s", "YOUR_API_USER", "YOUR_API_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

                headers.put("Devicetokens", Constant.refresh_token);
                headers.put("Devicetype", "android");
                headers.put("Language", Constant.language);
                headers.put("Authorization", auth);

                return headers;
            }
        };
        // The first attempt waits up to 40 seconds, with one retry allowed. With a backoff
        // multiplier of 1.0, Volley doubles the timeout for the retry to 80 seconds. Caching is
        // off, so responses are not stored.
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1,
                1.0f));
        // Adding request to request queue
        SoldarixApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
