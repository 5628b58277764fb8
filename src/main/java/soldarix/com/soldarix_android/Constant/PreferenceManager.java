/*
 * Copies the session, language and update-time values between Constant's static fields and the
 * device's default shared preferences. Calls must follow an order: getPrefs() assigns mPrefs, and
 * the get and load methods need it; editPrefs() assigns mEditor, and the set, store and clear
 * methods need it; either one skipped leaves a null field. The set methods only stage values on
 * the editor, and the store methods end with commitPrefs(), which writes them out.
 */
package soldarix.com.soldarix_android.Constant;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private static final String TAG = "PrefsManager";
    /**
     * Both start null; see getPrefs() and editPrefs() for when each is assigned.
     */
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    private Context mContext ;

    /**
     * Key names are public, non-final instance fields, and each key's text matches the Constant
     * field it mirrors.
     */
    public String KEY_USER_NAME = "user_name";
    public String KEY_PASSWORD = "password";
    public String KEY_REMEMBER_ME = "remember_me";
    public String KEY_LOGGED_IN = "logged_in";

    public String KEY_USER_ID = "user_id";
    public String KEY_TOKEN = "token";

    public String KEY_LANGUAGE = "language";

    public String KEY_LAST_VERSION_UPDATE_TIME = "last_update_time";



    public PreferenceManager(Context con) {
        mContext = con ;
    }

    /**
     * The app's default preferences file, shared with any other code that opens the same default
     * file.
     */
    public void getPrefs() {
        mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void editPrefs(){

        // Each call replaces the editor, so values staged on the old editor and not yet committed
        // are dropped.
        mEditor = mPrefs.edit();

    }

    public void commitPrefs(){
        // Writes synchronously on the calling thread; the boolean result of commit() is ignored.
        mEditor.commit();
    }

    public void setBoolean(String mKey, boolean mValue){
        mEditor.putBoolean(mKey, mValue);

    }

    public boolean getBoolean(String mKey, boolean defaultValue) {
        boolean m = mPrefs.getBoolean(mKey, defaultValue);
        return m;
    }

    public void setInt(String mKey, int mValue) {
        mEditor.putInt(mKey, mValue);
    }

    public int getInt(String mkey, int defaultValue) {
        int m = mPrefs.getInt(mkey, defaultValue);

        return m;
    }

    public void setString(String mKey, String mValue) {
        mEditor.putString(mKey, mValue);
    }

    public String getString(String mKey, String defaultValue) {
        String m = mPrefs.getString(mKey, defaultValue);

        return m;
    }

    /**
     * Absent keys fall back to "" for strings and false for flags, so Constant never gets null
     * from here.
     */
    public void loadFromPrefs() {
        Constant.user_name = getString(KEY_USER_NAME, "");
        Constant.password = getString(KEY_PASSWORD, "");
        Constant.remember_me = getBoolean(KEY_REMEMBER_ME, false);
        Constant.logged_in = getBoolean(KEY_LOGGED_IN, false);

        Constant.User_id = getString(KEY_USER_ID, "");
        Constant.refresh_token = getString(KEY_TOKEN, "");
    }

    /**
     * Stages all six session values and commits them in one write, so they are saved together.
     */
    public void storeInPrefs() {
        setString(KEY_USER_NAME, Constant.user_name);
        setString(KEY_PASSWORD, Constant.password);
        setBoolean(KEY_REMEMBER_ME, Constant.remember_me);
        setBoolean(KEY_LOGGED_IN, Constant.logged_in);

        setString(KEY_USER_ID, Constant.User_id);
        setString(KEY_TOKEN, Constant.refresh_token);

        commitPrefs();
    }

    public void loadUpdateTimeFromPref()
    {
        Constant.last_update_time = getString(KEY_LAST_VERSION_UPDATE_TIME, "");

    }

    public void storeUpdateTimePrefs()
    {
        setString(KEY_LAST_VERSION_UPDATE_TIME, Constant.last_update_time);


        commitPrefs();
    }

    public void loadLanguagePrefs()
    {
        Constant.language = getString(KEY_LANGUAGE, "en");

    }

    public void storeLanguagePrefs()
    {
        setString(KEY_LANGUAGE, Constant.language);


        commitPrefs();
    }

    /**
     * Only staged; nothing is removed until commitPrefs() runs.
     */
    public void clearPrefs() {
        mEditor.clear();
    }
}
