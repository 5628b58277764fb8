/*
 * Keeps the app's local SQLite store: sessions and their timing frames, runs, two-level start
 * lists, user profile and settings rows, and reference lists of activities, countries, languages,
 * BLE device types and distance templates. DBHelper builds the schema in onCreate and migrates
 * older files step by step in onUpgrade. Callers then call openDataBase so the shared db handle is
 * set before any read or write. Each table has an add method that copies a model into
 * ContentValues, and query methods that walk a Cursor and pass each row to a cursorTo... mapper.
 * Integer 0/1 columns mark rows created or changed on the device.
 */
package soldarix.com.soldarix_android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldarix.com.soldarix_android.Constant.Constant;
import soldarix.com.soldarix_android.activity.BaseActivity;
import soldarix.com.soldarix_android.model.ActivityModel;
import soldarix.com.soldarix_android.model.CountryModel;
import soldarix.com.soldarix_android.model.DeviceTypeModel;
import soldarix.com.soldarix_android.model.DistanceModel;
import soldarix.com.soldarix_android.model.FrameModel;
import soldarix.com.soldarix_android.model.LanguageModel;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.LocalUserModel;
import soldarix.com.soldarix_android.model.RunModel;
import soldarix.com.soldarix_android.model.SettingsModel;
import soldarix.com.soldarix_android.model.StartListModel;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the framework runs onCreate when the database file is new and
 * onUpgrade when the stored version is below DATABASE_VERSION. Both run inside the first
 * getWritableDatabase call, which openDataBase makes.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The single writable handle every data method uses. It stays null until openDataBase runs, so
     * openDataBase must be called before any add, get, update or delete method. A few methods
     * check isOpen and call openDataBase again when close() has shut the handle.
     */
    private SQLiteDatabase db;
    public static final String DATABASE_PATH = "/data/data/com.ch.myfreelap/databases/";
    /*Change version when change schema or data in db*/
    public final static int DATABASE_VERSION = 7;
    /**
     * File name passed to SQLiteOpenHelper; changing it makes the framework create a new, empty
     * database instead of opening the existing file.
     */
    public static final String DATABASE_NAME = "Soldarix";

    /**
     * Table names used in every SQL string below. They are the names stored on disk, so renaming
     * one without a matching onUpgrade step leaves queries aimed at a table that does not exist.
     */
    private String SESSION_TABLE_NAME = "session";
    private String FRAME_TABLE_NAME = "frame";
    private String ACTIVITY_TABLE_NAME = "activity";
    private String USER_TABLE_NAME = "userdetails";
    private String DISTANCE_TABLE_NAME = "distance";
    private String START_LIST_TABLE_NAME = "startlist";
    private String COUNTRY_TABLE_NAME = "country";
    private String LANGUAGE_TABLE_NAME = "language";
    private String SETTINGS_TABLE_NAME = "settings";
    private String RUNLIST_TABLE_NAME = "runlist";
    private String BLE_DEVICE_TYPE_TABLE_NAME = "ble_device_type";

    /**
     * Session columns. row_id is the AUTOINCREMENT primary key, while session_id is an ordinary
     * INTEGER with no uniqueness rule. Lookups by session_id that see several rows therefore keep
     * the last row the cursor returns.
     */
    private String SESSION_COLUMN_ROW_ID = "row_id";
    private String SESSION_COLUMN_SESSION_ID = "session_id";
    private String SESSION_COLUMN_USER_ID = "user_id";
    private String SESSION_COLUMN_USER_NAME = "username";
    private String SESSION_COLUMN_SESSION_NAME = "session_name";
    private String SESSION_COLUMN_IMEI = "imei";
    private String SESSION_COLUMN_SPORT_ID = "sport_id";
    private String SESSION_COLUMN_SPORT_NAME = "sport_name";
    private String SESSION_COLUMN_SPORT_ICON = "sport_icon";
    private String SESSION_COLUMN_DATE = "date";
    private String SESSION_COLUMN_TIME = "time";
    private String SESSION_COLUMN_STARTLIST_ID = "startlist_id";
    private String SESSION_COLUMN_DISTANCE_ID = "distance_id";
    private String SESSION_COLUMN_DESCRIPTION = "description";
    private String SESSION_COLUMN_SOURCE = "source";
    private String SESSION_COLUMN_NO_ATHLETES = "no_athletes";
    private String SESSION_COLUMN_FRAME_COUNT = "frame_count";
    private String SESSION_COLUMN_IS_SESSION_OPEN = "is_session_open";
    /**
     * This flag and the next two are INTEGER columns with CHECK (IN (0,1)), so writing any other
     * value fails the constraint. is_session_local decides how addNewSession builds session_id;
     * is_Local is switched by the update methods and filtered by getLocalSessionData and the
     * delete methods.
     */
    private String SESSION_COLUMN_IS_WATCH_SESSION = "is_Watch_Session";
    private String SESSION_COLUMN_IS_LOCAL = "is_Local";
    private String SESSION_COLUMN_IS_SESSION_LOCAL = "is_session_local";
    private String SESSION_COLUMN_IS_OLD_USER = "is_old_user";
    private String SESSION_COLUMN_EXIT_CHIPID_INITIAL = "existChipIdInitial";
    private String SESSION_COLUMN_IS_LIVE = "isLive";
    /**
     * Same column name as SETTINGS_COLUMN_BLE_DEVICE_TYPE, but each table holds its own copy, so a
     * value changed in settings does not reach sessions already stored.
     */
    private String SESSION_COLUMN_BLE_DEVICE_TYPE = "BLE_DEVICE_TYPE";
    private String SESSION_COLUMN_SESSION_OWNER = "session_owner";
    private String SESSION_COLUMN_DOWNLOAD_PATH = "path";

    /**
     * Frame columns. session_id and pos are INTEGER, and the rest, including runSession_id, are
     * TEXT. A frame belongs to a session through a matching session_id value.
     */
    private String FRAME_COLUMN_FRAME_ID = "frame_id";
    private String FRAME_COLUMN_SESSION_ID = "session_id";
    private String FRAME_COLUMN_FRAME = "frame";
    private String FRAME_COLUMN_SOURCE = "source";
    private String FRAME_COLUMN_INITIALNAME = "InitialName";
    private String FRAME_COLUMN_LAPSCOUNT = "lapscount";
    private String FRAME_COLUMN_DISTANCE = "distance";
    private String FRAME_COLUMN_USER_ID = "user_id";
    private String FRAME_COLUMN_POSITION = "pos";
    private String FRAME_COLUMN_RUN_SESSION_ID = "runSession_id";

    private String ACTIVITY_COLUMN_ACTIVITY_ID = "activity_id";
    private String ACTIVITY_COLUMN_ICON = "icon";
    private String ACTIVITY_COLUMN_NAME = "name";

    /**
     * The string values of these column constants are the column names on disk, spellings such as
     * prfile_pic included. Changing a value without an onUpgrade step that renames the column
     * breaks every query that uses it.
     */
    private String USER_COLUMN_EMAIL_ID = "email_id";
    private String USER_COLUMN_USER_NAME = "user_name";
    private String USER_COLUMN_PASSWORD = "password";
    private String USER_COLUMN_USER_ID = "user_id";
    private String USER_COLUMN_FIRSTNAME = "firstname";
    private String USER_COLUMN_LASTNAME = "lastname";
    private String USER_COLUMN_ADDRESS = "address";
    private String USER_COLUMN_ZIP = "zip";
    private String USER_COLUMN_CITY = "city";
    private String USER_COLUMN_COUNTRY = "country";
    private String USER_COLUMN_GENDER = "gender";
    private String USER_COLUMN_DOB = "dob";
    private String USER_COLUMN_INITIAL = "initial";
    private String USER_COLUMN_PREFFRED_ACTIVITY = "prefered_activity";
    private String USER_COLUMN_PROFILE_PIC = "prfile_pic";
    private String USER_COLUMN_ACCEPT_PRIVACY_POLICY = "accept_privacy_policy";

    private String DISTANCE_COLUMN_DISTANCE_ID = "distance_id";
    private String DISTANCE_COLUMN_TEMPLATE_NAME = "template_name";
    private String DISTANCE_COLUMN_USER_ID = "user_id";
    private String DISTANCE_COLUMN_DISTANCE_VALUE = "distance";

    /**
     * Start list columns. One table holds both levels. A parent row has parent_id 0 and its own
     * start_list_id, and each child row sets parent_id to that start_list_id. start_id holds the
     * list name on a parent row and the chip id on a child row. initial is filled only on child
     * rows.
     */
    private String STARTLIST_COLUMN_START_LIST_ID = "start_list_id";
    private String STARTLIST_COLUMN_PARENT_ID = "parent_id";
    private String STARTLIST_COLUMN_START_ID = "start_id";
    private String STARTLIST_COLUMN_INITIAL = "initial";
    private String STARTLIST_COLUMN_USER_ID = "user_id";
    private String STARTLIST_COLUMN_CREATED_AT = "created_at";
    private String STARTLIST_COLUMN_IS_LOCAL = "is_local";
    private String STARTLIST_COLUMN_IS_CREATE_LOCAL = "is_create_local";

    private String COUNTRY_COLUMN_COUNTRY_ID = "country_id";
    private String COUNTRY_COLUMN_NAME = "name";

    private String LANGUAGE_COLUMN_LANGUAGE_ID = "languages_id";
    private String LANGUAGE_COLUMN_KEY = "key";
    private String LANGUAGE_COLUMN_NAME = "name";
    private String LANGUAGE_COLUMN_CREATED_AT = "created_at";

    /**
     * settig_id is the on-disk spelling and must stay as is for existing files to keep working.
     */
    private String SETTINGS_COLUMN_SETTINGS_ID = "settig_id";
    private String SETTINGS_COLUMN_USER_ID = "user_id";
    private String SETTINGS_COLUMN_TIME_FORMAT = "time_format";
    private String SETTINGS_COLUMN_SPEED = "speed";
    private String SETTINGS_COLUMN_LANGUAGE = "language";
    private String SETTINGS_COLUMN_BLE_DEVICE_TYPE = "BLE_DEVICE_TYPE";
    private String SETTINGS_COLUMN_NEWS_LETTERS = "news_letter";
    private String SETTINGS_COLUMN_FULL_SCREEN_LIVE = "full_screen";
    private String SETTINGS_COLUMN_CREATED_AT = "created_at";

    /**
     * Run columns. runSession_id is TEXT, so a device-made id keeps its leading zeros.
     * is_create_local marks runs created on the device.
     */
    private String RUNLIST_COLUMN_RUNSESSION_ID = "runSession_id";
    private String RUNLIST_COLUMN_NAME = "name";
    private String RUNLIST_COLUMN_SESSION_ID = "session_id";
    private String RUNLIST_COLUMN_USER_ID = "user_id";
    private String RUNLIST_COLUMN_CREATED_AT = "created_at";
    private String RUNLIST_COLUMN_IS_ACTIVE = "isActive";
    private String RUNLIST_COLUMN_IS_CREATE_LOCAL = "is_create_local";

    private String BLE_DEVICE_COLUMN_KEY = "key";
    private String BLE_DEVICE_COLUMN_NAME = "name";
    private String BLE_DEVICE_COLUMN_DEVICE_ID = "device_id";

    /**
     * Full session schema for a new install. It already contains every column that onUpgrade adds
     * up to version 7, so a fresh file and an upgraded one end with the same columns. The upgrade
     * steps give isLive, BLE_DEVICE_TYPE and session_owner defaults, but this statement has none,
     * so on a fresh install an insert that omits them stores null.
     */
    private String CREATE_TABLE_SESSION = "CREATE TABLE IF NOT EXISTS " + SESSION_TABLE_NAME +
            "(" + SESSION_COLUMN_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SESSION_COLUMN_SESSION_ID + " INTEGER," + SESSION_COLUMN_USER_ID + " TEXT," + SESSION_COLUMN_USER_NAME + " TEXT," +
            SESSION_COLUMN_SESSION_NAME + " TEXT," + SESSION_COLUMN_IMEI + " TEXT," + SESSION_COLUMN_SPORT_ID + " TEXT," + SESSION_COLUMN_SPORT_NAME + " TEXT," +
            SESSION_COLUMN_SPORT_ICON + " TEXT," + SESSION_COLUMN_DATE + " TEXT," + SESSION_COLUMN_TIME + " TEXT," + SESSION_COLUMN_STARTLIST_ID + " TEXT," +
            SESSION_COLUMN_DISTANCE_ID + " TEXT," + SESSION_COLUMN_DESCRIPTION + " TEXT," + SESSION_COLUMN_SOURCE + " TEXT," + SESSION_COLUMN_NO_ATHLETES + " TEXT," +
            SESSION_COLUMN_IS_SESSION_OPEN + " TEXT," + SESSION_COLUMN_FRAME_COUNT + " TEXT," + SESSION_COLUMN_IS_WATCH_SESSION + " INTEGER DEFAULT 0 " + "check" + "(" + SESSION_COLUMN_IS_WATCH_SESSION + " IN (0,1))," +
            SESSION_COLUMN_IS_LOCAL + " INTEGER DEFAULT 0 " + "check" + "(" + SESSION_COLUMN_IS_LOCAL + " IN (0,1))," + SESSION_COLUMN_IS_SESSION_LOCAL + " INTEGER DEFAULT 0 " + "check" + "(" + SESSION_COLUMN_IS_SESSION_LOCAL + " IN (0,1))," +
            SESSION_COLUMN_IS_OLD_USER + " TEXT," + SESSION_COLUMN_EXIT_CHIPID_INITIAL + " TEXT," + SESSION_COLUMN_IS_LIVE + " TEXT," + SESSION_COLUMN_BLE_DEVICE_TYPE + " TEXT," +
            SESSION_COLUMN_SESSION_OWNER + " TEXT," + SESSION_COLUMN_DOWNLOAD_PATH + " TEXT)";

    /**
     * Frame rows name session.session_id in a FOREIGN KEY clause. The delete methods in this class
     * still remove frames and sessions with separate calls.
     */
    private String CREATE_TABLE_FRAME = "CREATE TABLE IF NOT EXISTS " + FRAME_TABLE_NAME +
            "(" + FRAME_COLUMN_FRAME_ID + " TEXT," + FRAME_COLUMN_SESSION_ID + " INTEGER," + FRAME_COLUMN_FRAME + " TEXT," + FRAME_COLUMN_SOURCE + " TEXT," +
            FRAME_COLUMN_INITIALNAME + " TEXT," + FRAME_COLUMN_LAPSCOUNT + " TEXT," + FRAME_COLUMN_DISTANCE + " TEXT," + FRAME_COLUMN_USER_ID + " TEXT,"
            + FRAME_COLUMN_POSITION + " INTEGER," + FRAME_COLUMN_RUN_SESSION_ID + " TEXT," + " FOREIGN KEY " + "(" + FRAME_COLUMN_SESSION_ID +
            ") REFERENCES " + SESSION_TABLE_NAME + " (" + SESSION_COLUMN_SESSION_ID + "))";

    private String CREATE_TABLE_ACTIVITY = "CREATE TABLE IF NOT EXISTS " + ACTIVITY_TABLE_NAME +
            "(" + ACTIVITY_COLUMN_ACTIVITY_ID + " TEXT," + ACTIVITY_COLUMN_ICON + " TEXT," + ACTIVITY_COLUMN_NAME + " TEXT)";

    /**
     * The user table has no primary key, so addUserData can store several rows for one user_id,
     * and readers that loop over the cursor keep the last. accept_privacy_policy defaults to 'no'.
     */
    private String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME +
            "(" + USER_COLUMN_EMAIL_ID + " TEXT," + USER_COLUMN_USER_NAME + " TEXT," + USER_COLUMN_PASSWORD + " TEXT," + USER_COLUMN_USER_ID + " TEXT," +
            USER_COLUMN_FIRSTNAME + " TEXT," + USER_COLUMN_LASTNAME + " TEXT," + USER_COLUMN_ADDRESS + " TEXT," + USER_COLUMN_ZIP + " TEXT," +
            USER_COLUMN_CITY + " TEXT," + USER_COLUMN_COUNTRY + " TEXT," + USER_COLUMN_GENDER + " TEXT," + USER_COLUMN_DOB + " TEXT," +
            USER_COLUMN_INITIAL + " TEXT," + USER_COLUMN_PREFFRED_ACTIVITY + " TEXT," + USER_COLUMN_PROFILE_PIC + " TEXT," +
            USER_COLUMN_ACCEPT_PRIVACY_POLICY + " TEXT DEFAULT 'no')";

    private String CREATE_TABLE_DISTANCE = "CREATE TABLE IF NOT EXISTS " + DISTANCE_TABLE_NAME +
            "(" + DISTANCE_COLUMN_DISTANCE_ID + " TEXT," + DISTANCE_COLUMN_TEMPLATE_NAME + " TEXT," + DISTANCE_COLUMN_USER_ID + " TEXT," +
            DISTANCE_COLUMN_DISTANCE_VALUE + " TEXT)";

    /**
     * Both start list flags have CHECK (IN (0,1)) and default to 0, so a row inserted without them
     * counts as neither changed locally nor created locally.
     */
    private String CREATE_TABLE_STARTLIST = "CREATE TABLE IF NOT EXISTS " + START_LIST_TABLE_NAME +
            "(" + STARTLIST_COLUMN_START_LIST_ID + " INTEGER," + STARTLIST_COLUMN_PARENT_ID + " INTEGER," +
            STARTLIST_COLUMN_START_ID + " TEXT," + STARTLIST_COLUMN_INITIAL + " TEXT," +
            STARTLIST_COLUMN_USER_ID + " TEXT," + STARTLIST_COLUMN_CREATED_AT + " TEXT," + STARTLIST_COLUMN_IS_LOCAL + " INTEGER DEFAULT 0 " + "check" + "(" + STARTLIST_COLUMN_IS_LOCAL + " IN (0,1))," +
            STARTLIST_COLUMN_IS_CREATE_LOCAL + " INTEGER DEFAULT 0 " + "check" + "(" + STARTLIST_COLUMN_IS_CREATE_LOCAL + " IN (0,1)))";

    private String CREATE_TABLE_COUNTRY = "CREATE TABLE IF NOT EXISTS " + COUNTRY_TABLE_NAME +
            "(" + COUNTRY_COLUMN_COUNTRY_ID + " TEXT," + COUNTRY_COLUMN_NAME + " TEXT)";

    private String CREATE_TABLE_LANGUAGE = "CREATE TABLE IF NOT EXISTS " + LANGUAGE_TABLE_NAME +
            "(" + LANGUAGE_COLUMN_LANGUAGE_ID + " TEXT," + LANGUAGE_COLUMN_KEY + " TEXT," +
            LANGUAGE_COLUMN_NAME + " TEXT," + LANGUAGE_COLUMN_CREATED_AT + " TEXT)";

    private String CREATE_TABLE_SETTINGS = "CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE_NAME +
            "(" + SETTINGS_COLUMN_SETTINGS_ID + " TEXT," + SETTINGS_COLUMN_USER_ID + " TEXT," + SETTINGS_COLUMN_TIME_FORMAT + " TEXT," +
            SETTINGS_COLUMN_SPEED + " TEXT," + SETTINGS_COLUMN_LANGUAGE + " TEXT," + SETTINGS_COLUMN_BLE_DEVICE_TYPE + " TEXT," +
            SETTINGS_COLUMN_NEWS_LETTERS + " TEXT," + SETTINGS_COLUMN_FULL_SCREEN_LIVE + " TEXT," + SETTINGS_COLUMN_CREATED_AT + " TEXT)";

    /**
     * isActive is TEXT and holds whatever string the model supplies. is_create_local is the 0/1
     * flag that the run delete methods filter on.
     */
    private String CREATE_TABLE_RUNLIST = "CREATE TABLE IF NOT EXISTS " + RUNLIST_TABLE_NAME +
            "(" + RUNLIST_COLUMN_RUNSESSION_ID + " TEXT," + RUNLIST_COLUMN_NAME + " TEXT," + RUNLIST_COLUMN_SESSION_ID + " TEXT," +
            RUNLIST_COLUMN_USER_ID + " TEXT," + RUNLIST_COLUMN_IS_ACTIVE + " TEXT," + RUNLIST_COLUMN_CREATED_AT + " TEXT," + RUNLIST_COLUMN_IS_CREATE_LOCAL + " INTEGER DEFAULT 0 " + "check" +
            "(" + RUNLIST_COLUMN_IS_CREATE_LOCAL + " IN (0,1)))";

    /**
     * Every CREATE statement uses IF NOT EXISTS, so running one against a file that already has
     * the table does nothing. That is why onUpgrade can reuse these strings.
     */
    private String CREATE_TABLE_BLE_DEVICE_TYPE = "CREATE TABLE IF NOT EXISTS " + BLE_DEVICE_TYPE_TABLE_NAME +
            "(" + BLE_DEVICE_COLUMN_DEVICE_ID + " INTEGER," + BLE_DEVICE_COLUMN_KEY + " TEXT," + BLE_DEVICE_COLUMN_NAME + " TEXT)";


    public DBHelper(Context context) {
        // Passes no CursorFactory, so the default cursor type is used. The file is not opened
        // here; opening waits until getWritableDatabase is called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, for a new file. session is created before frame because the frame definition
     * names session in its FOREIGN KEY clause.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SESSION);
        sqLiteDatabase.execSQL(CREATE_TABLE_FRAME);
        sqLiteDatabase.execSQL(CREATE_TABLE_ACTIVITY);
        sqLiteDatabase.execSQL(CREATE_TABLE_USER);
        sqLiteDatabase.execSQL(CREATE_TABLE_DISTANCE);
        sqLiteDatabase.execSQL(CREATE_TABLE_STARTLIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_COUNTRY);
        sqLiteDatabase.execSQL(CREATE_TABLE_LANGUAGE);
        sqLiteDatabase.execSQL(CREATE_TABLE_SETTINGS);
        sqLiteDatabase.execSQL(CREATE_TABLE_RUNLIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_BLE_DEVICE_TYPE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each block below runs when oldVersion is below its target, and the blocks are tested in
        // ascending order, so an old file receives every later step in turn. Example: a file at
        // version 4 skips the first three blocks and runs those for 5, 6 and 7, adding path,
        // is_local, is_create_local and full_screen.
        if (newVersion > oldVersion) {

            // Version 1 files gain the run table and four columns. ALTER TABLE ADD COLUMN fills
            // existing rows with the default given, so every older session gets isLive 'no' and
            // BLE_DEVICE_TYPE 'relay', and every older frame gets runSession_id '0'.
            if (oldVersion < 2) {
                db.execSQL(CREATE_TABLE_RUNLIST);
                db.execSQL("ALTER TABLE " + SESSION_TABLE_NAME + " ADD COLUMN " + SESSION_COLUMN_IS_LIVE + " TEXT DEFAULT 'no'");
                db.execSQL("ALTER TABLE " + SESSION_TABLE_NAME + " ADD COLUMN " + SESSION_COLUMN_BLE_DEVICE_TYPE + " TEXT DEFAULT 'relay'");
                db.execSQL("ALTER TABLE " + FRAME_TABLE_NAME + " ADD COLUMN " + FRAME_COLUMN_RUN_SESSION_ID + " TEXT DEFAULT '0'");
                db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD COLUMN " + SETTINGS_COLUMN_BLE_DEVICE_TYPE + " TEXT DEFAULT 'relay'");
            }

            // Adds session_owner and username to sessions, the privacy flag to users and
            // news_letter to settings. Existing rows get 'normal' or 'no' where a default is
            // given, and null for username.
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + SESSION_TABLE_NAME + " ADD COLUMN " + SESSION_COLUMN_SESSION_OWNER + " TEXT DEFAULT 'normal'");
                db.execSQL("ALTER TABLE " + SESSION_TABLE_NAME + " ADD COLUMN " + SESSION_COLUMN_USER_NAME + " TEXT");
                db.execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN " + USER_COLUMN_ACCEPT_PRIVACY_POLICY + " TEXT DEFAULT 'no'");
                db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD COLUMN " + SETTINGS_COLUMN_NEWS_LETTERS + " TEXT DEFAULT 'no'");
            }

            // Only creates the device type table. Its rows arrive later through addDeviceTypeData.
            if (oldVersion < 4) {
                db.execSQL(CREATE_TABLE_BLE_DEVICE_TYPE);
            }

            if (oldVersion < 5) {
                // path starts as null on every session that existed before this step.
                db.execSQL("ALTER TABLE " + SESSION_TABLE_NAME + " ADD COLUMN " + SESSION_COLUMN_DOWNLOAD_PATH + " TEXT");
            }

            if (oldVersion < 6) {

                // Adds both start list flags with the same CHECK and default 0 that
                // CREATE_TABLE_STARTLIST uses. Rows from before this version therefore read as
                // neither changed nor created locally.
                db.execSQL("ALTER TABLE " + START_LIST_TABLE_NAME + " ADD COLUMN " + STARTLIST_COLUMN_IS_LOCAL +
                        " INTEGER DEFAULT 0 " + "check" + "(" + STARTLIST_COLUMN_IS_LOCAL + " IN (0,1))");

                db.execSQL("ALTER TABLE " + START_LIST_TABLE_NAME + " ADD COLUMN " + STARTLIST_COLUMN_IS_CREATE_LOCAL +
                        " INTEGER DEFAULT 0 " + "check" + "(" + STARTLIST_COLUMN_IS_CREATE_LOCAL + " IN (0,1))");

            }

            if (oldVersion < 7) {
                // full_screen is added without a default, so existing settings rows read null
                // until they are written again.
                db.execSQL("ALTER TABLE " + SETTINGS_TABLE_NAME + " ADD COLUMN " + SETTINGS_COLUMN_FULL_SCREEN_LIVE + " TEXT");
            }

        }
    }

    /**
     * Sets db to the writable database. On the first call this also triggers onCreate or
     * onUpgrade. A file that cannot be opened raises an SQLiteException, which is a subclass of
     * the declared SQLException.
     */
    public void openDataBase() throws SQLException {
        db = this.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Closes the handle this class keeps, then lets SQLiteOpenHelper close its own. The null
        // check covers a helper on which openDataBase was never called.
        if (db != null)
            db.close();
        super.close();
    }

    /*Start Activity Logic*/
    public void addActivityData(ActivityModel activityModel) {
        // Copies the three activity fields into a new row. Nothing stops the same activity_id from
        // being stored twice, and the -1 that insert returns on failure is not checked.
        ContentValues values = new ContentValues();
        values.put(ACTIVITY_COLUMN_ACTIVITY_ID, activityModel.getActivity_id());
        values.put(ACTIVITY_COLUMN_ICON, activityModel.getIcon());
        values.put(ACTIVITY_COLUMN_NAME, activityModel.getName());
        db.insert(ACTIVITY_TABLE_NAME, null, values);
    }

    public void deleteFromActivityData() {
        // Reopens the shared handle if close() left it closed, then removes every activity row in
        // one statement.
        if (!db.isOpen()) {
            openDataBase();
        }
        db.execSQL("delete from " + ACTIVITY_TABLE_NAME);
    }

    public ArrayList<ActivityModel> getActivityList() {
        ArrayList<ActivityModel> activityList = new ArrayList<ActivityModel>();
        // Reads every row in storage order. On an empty result, moveToFirst leaves the cursor
        // after the last row, so the loop never runs and an empty list is returned.
        Cursor c = db.rawQuery("select * from " + ACTIVITY_TABLE_NAME, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ActivityModel activityModel = cursorToActivityModel(c);
            activityList.add(activityModel);
            c.moveToNext();
        }
        c.close();
        return activityList;
    }

    /**
     * Maps the row the cursor is currently on and looks up each column index by name, so the order
     * of columns in the table does not matter. The caller positions the cursor and closes it.
     */
    public ActivityModel cursorToActivityModel(Cursor cursor) {
        ActivityModel activityModel = new ActivityModel();
        activityModel.setActivity_id(cursor.getString(cursor.getColumnIndex(ACTIVITY_COLUMN_ACTIVITY_ID)));
        activityModel.setIcon(cursor.getString(cursor.getColumnIndex(ACTIVITY_COLUMN_ICON)));
        activityModel.setName(cursor.getString(cursor.getColumnIndex(ACTIVITY_COLUMN_NAME)));
        return activityModel;
    }

    public String getActivityNameFromId(String activityId) {
        String activityName = "";
        // The id is bound as an argument. If several rows share the id, moveToLast takes the last
        // one. If none match, the empty string is returned, not null.
        Cursor cursor = db.rawQuery("select " + ACTIVITY_COLUMN_NAME + " from " + ACTIVITY_TABLE_NAME + " where " + ACTIVITY_COLUMN_ACTIVITY_ID + " = ?",
                new String[]{String.valueOf(activityId)});
        if (cursor.moveToLast()) {
            activityName = cursor.getString(cursor.getColumnIndex(ACTIVITY_COLUMN_NAME));
        }
        cursor.close();
        return activityName;
    }
    /*End Activity Logic*/

    /*Start Country Logic*/
    public void addCountryData(CountryModel countryModel) {
        // Stores id and name exactly as given, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put(COUNTRY_COLUMN_COUNTRY_ID, countryModel.getCountry_id());
        values.put(COUNTRY_COLUMN_NAME, countryModel.getName());
        db.insert(COUNTRY_TABLE_NAME, null, values);
    }

    public void deleteFromCountryData() {
        db.execSQL("delete from " + COUNTRY_TABLE_NAME);
    }

    public ArrayList<CountryModel> getCountryList() {
        ArrayList<CountryModel> countryList = new ArrayList<CountryModel>();
        // Same walk as getActivityList: every row in storage order, or an empty list when the
        // table is empty.
        Cursor c = db.rawQuery("select * from " + COUNTRY_TABLE_NAME, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            CountryModel countryModel = cursorToCountryModel(c);
            countryList.add(countryModel);
            c.moveToNext();
        }
        c.close();
        return countryList;
    }

    public CountryModel cursorToCountryModel(Cursor cursor) {
        CountryModel countryModel = new CountryModel();
        countryModel.setCountry_id(cursor.getString(cursor.getColumnIndex(COUNTRY_COLUMN_COUNTRY_ID)));
        countryModel.setName(cursor.getString(cursor.getColumnIndex(COUNTRY_COLUMN_NAME)));
        return countryModel;
    }
    /*End Country Logic*/

    /*Start Language Logic*/
    public void addLanguageData(LanguageModel languageModel) {
        // Stores the four language fields as given. created_at is kept as the model's string, with
        // no conversion.
        ContentValues values = new ContentValues();
        values.put(LANGUAGE_COLUMN_LANGUAGE_ID, languageModel.getLanguages_id());
        values.put(LANGUAGE_COLUMN_KEY, languageModel.getKey());
        values.put(LANGUAGE_COLUMN_NAME, languageModel.getName());
        values.put(LANGUAGE_COLUMN_CREATED_AT, languageModel.getCreated_at());
        db.insert(LANGUAGE_TABLE_NAME, null, values);
    }

    public void deleteFromLanguageData() {
        // Reopens the handle if it has been closed, then empties the language table.
        if (!db.isOpen()) {
            openDataBase();
        }
        db.execSQL("delete from " + LANGUAGE_TABLE_NAME);
    }

    public ArrayList<LanguageModel> getLanguageList() {
        ArrayList<LanguageModel> listLanguage = new ArrayList<LanguageModel>();
        // Returns every language row in storage order, or an empty list when none exist.
        Cursor c = db.rawQuery("select * from " + LANGUAGE_TABLE_NAME, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            LanguageModel languageModel = cursorToLanguageModel(c);
            listLanguage.add(languageModel);
            c.moveToNext();
        }
        c.close();
        return listLanguage;
    }

    /**
     * Maps one row; every column is read as a string.
     */
    public LanguageModel cursorToLanguageModel(Cursor cursor) {
        LanguageModel languageModel = new LanguageModel();
        languageModel.setLanguages_id(cursor.getString(cursor.getColumnIndex(LANGUAGE_COLUMN_LANGUAGE_ID)));
        languageModel.setKey(cursor.getString(cursor.getColumnIndex(LANGUAGE_COLUMN_KEY)));
        languageModel.setName(cursor.getString(cursor.getColumnIndex(LANGUAGE_COLUMN_NAME)));
        languageModel.setCreated_at(cursor.getString(cursor.getColumnIndex(LANGUAGE_COLUMN_CREATED_AT)));
        return languageModel;
    }
    /*End Language Logic*/

    /*Start BLE DeviceType Logic*/
    public void addDeviceTypeData(DeviceTypeModel deviceTypeModel) {
        // device_id is stored in an INTEGER column and read back with getInt in
        // cursorToDeviceTypeModel.
        ContentValues values = new ContentValues();
        values.put(BLE_DEVICE_COLUMN_DEVICE_ID, deviceTypeModel.getDevice_id());
        values.put(BLE_DEVICE_COLUMN_KEY, deviceTypeModel.getKey());
        values.put(BLE_DEVICE_COLUMN_NAME, deviceTypeModel.getName());
        db.insert(BLE_DEVICE_TYPE_TABLE_NAME, null, values);
    }

    public void deleteFromBLEDeviceData() {
        // Reopens the handle if it has been closed, then removes every device type row.
        if (!db.isOpen()) {
            openDataBase();
        }
        db.execSQL("delete from " + BLE_DEVICE_TYPE_TABLE_NAME);
    }

    public ArrayList<DeviceTypeModel> getDeviceTypeList() {
        ArrayList<DeviceTypeModel> listDeviceType = new ArrayList<DeviceTypeModel>();
        // Returns all device types in storage order, or an empty list when the table is empty.
        Cursor c = db.rawQuery("select * from " + BLE_DEVICE_TYPE_TABLE_NAME, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            DeviceTypeModel deviceTypeModel = cursorToDeviceTypeModel(c);
            listDeviceType.add(deviceTypeModel);
            c.moveToNext();
        }
        c.close();
        return listDeviceType;
    }

    public DeviceTypeModel cursorToDeviceTypeModel(Cursor cursor) {
        DeviceTypeModel deviceTypeModel = new DeviceTypeModel();
        deviceTypeModel.setDevice_id(cursor.getInt(cursor.getColumnIndex(BLE_DEVICE_COLUMN_DEVICE_ID)));
        deviceTypeModel.setKey(cursor.getString(cursor.getColumnIndex(BLE_DEVICE_COLUMN_KEY)));
        deviceTypeModel.setName(cursor.getString(cursor.getColumnIndex(BLE_DEVICE_COLUMN_NAME)));
        return deviceTypeModel;
    }
    /*End BLE DeviceType Logic*/

    /*Start User Logic*/
    public void addUserData(LocalUserModel localUserModel) {
        // Writes all sixteen profile fields into one new row. Because the table has no key, two
        // calls for the same user_id leave two rows.
        ContentValues values = new ContentValues();
        values.put(USER_COLUMN_EMAIL_ID, localUserModel.getEmail_id());
        values.put(USER_COLUMN_USER_NAME, localUserModel.getUser_name());
        values.put(USER_COLUMN_PASSWORD, localUserModel.getPassword());
        values.put(USER_COLUMN_USER_ID, localUserModel.getUser_id());
        values.put(USER_COLUMN_FIRSTNAME, localUserModel.getFirstname());
        values.put(USER_COLUMN_LASTNAME, localUserModel.getLastname());
        values.put(USER_COLUMN_ADDRESS, localUserModel.getAddress());
        values.put(USER_COLUMN_ZIP, localUserModel.getZip());
        values.put(USER_COLUMN_CITY, localUserModel.getCity());
        values.put(USER_COLUMN_COUNTRY, localUserModel.getCountry());
        values.put(USER_COLUMN_GENDER, localUserModel.getGender());
        values.put(USER_COLUMN_DOB, localUserModel.getDob());
        values.put(USER_COLUMN_INITIAL, localUserModel.getInitial());
        values.put(USER_COLUMN_PREFFRED_ACTIVITY, localUserModel.getPrefered_activity());
        values.put(USER_COLUMN_PROFILE_PIC, localUserModel.getProfile_pic());
        values.put(USER_COLUMN_ACCEPT_PRIVACY_POLICY, localUserModel.getAccept_privacy_policy());
        db.insert(USER_TABLE_NAME, null, values);
    }

    public boolean isUserAvailableInDatabase(String user_id) {
        boolean isUserAvailable = false;
        // True when at least one row has this user_id. getCount runs the query, and the cursor is
        // closed before the result is returned.
        Cursor cursor = db.rawQuery("select * from " + USER_TABLE_NAME + " where " + USER_COLUMN_USER_ID + " = ?",
                new String[]{String.valueOf(user_id)});
        if (cursor.getCount() > 0) {
            isUserAvailable = true;
        }
        cursor.close();
        return isUserAvailable;
    }

    public void updateUserPrivacyTerms(String user_id, String privacy_terms) {
        // Reopens the handle if needed, then sets accept_privacy_policy on every row with the
        // given user_id. Both values are bound, so quotes inside them need no escaping.
        if (!db.isOpen()) {
            openDataBase();
        }
        db.execSQL("update " + USER_TABLE_NAME + " set " + USER_COLUMN_ACCEPT_PRIVACY_POLICY + " = ? where " + USER_COLUMN_USER_ID + " = ?",
                new Object[]{String.valueOf(privacy_terms), String.valueOf(user_id)});
    }

    public LocalUserModel checkUserDataAvilabilityData(String email_id, String user_name) {
        LocalUserModel localUserModel = null;
        // Matches on email OR user name, so either one alone is enough. The loop passes every
        // match and keeps the last; with two matching rows the second one returned wins, and with
        // none the result is null.
        Cursor cursor = db.rawQuery("select * from " + USER_TABLE_NAME + " where " + USER_COLUMN_EMAIL_ID + " = ? OR " + USER_COLUMN_USER_NAME + " = ?",
                new String[]{String.valueOf(email_id), String.valueOf(user_name)});
        while (cursor.moveToNext()) {
            localUserModel = cursorToUserModel(cursor);
        }
        cursor.close();
        return localUserModel;
    }

    public LocalUserModel getUserData(String user_id) {
        // Starts from an empty LocalUserModel, so a missing user yields an object with unset
        // fields instead of null. When rows are duplicated, the last one wins.
        LocalUserModel localUserModel = new LocalUserModel();
        Cursor cursor = db.rawQuery("select * from " + USER_TABLE_NAME + " where " + USER_COLUMN_USER_ID + " = ?",
                new String[]{String.valueOf(user_id)});
        while (cursor.moveToNext()) {
            localUserModel = cursorToUserModel(cursor);
        }
        cursor.close();
        return localUserModel;
    }

    /**
     * Maps every profile column by name. Each one, including dob and zip, is read as a string.
     */
    public LocalUserModel cursorToUserModel(Cursor cursor) {
        LocalUserModel localUserModel = new LocalUserModel();
        localUserModel.setEmail_id(cursor.getString(cursor.getColumnIndex(USER_COLUMN_EMAIL_ID)));
        localUserModel.setUser_name(cursor.getString(cursor.getColumnIndex(USER_COLUMN_USER_NAME)));
        localUserModel.setPassword(cursor.getString(cursor.getColumnIndex(USER_COLUMN_PASSWORD)));
        localUserModel.setUser_id(cursor.getString(cursor.getColumnIndex(USER_COLUMN_USER_ID)));
        localUserModel.setFirstname(cursor.getString(cursor.getColumnIndex(USER_COLUMN_FIRSTNAME)));
        localUserModel.setLastname(cursor.getString(cursor.getColumnIndex(USER_COLUMN_LASTNAME)));
        localUserModel.setAddress(cursor.getString(cursor.getColumnIndex(USER_COLUMN_ADDRESS)));
        localUserModel.setZip(cursor.getString(cursor.getColumnIndex(USER_COLUMN_ZIP)));
        localUserModel.setCity(cursor.getString(cursor.getColumnIndex(USER_COLUMN_CITY)));
        localUserModel.setCountry(cursor.getString(cursor.getColumnIndex(USER_COLUMN_COUNTRY)));
        localUserModel.setGender(cursor.getString(cursor.getColumnIndex(USER_COLUMN_GENDER)));
        localUserModel.setDob(cursor.getString(cursor.getColumnIndex(USER_COLUMN_DOB)));
        localUserModel.setInitial(cursor.getString(cursor.getColumnIndex(USER_COLUMN_INITIAL)));
        localUserModel.setPrefered_activity(cursor.getString(cursor.getColumnIndex(USER_COLUMN_PREFFRED_ACTIVITY)));
        localUserModel.setProfile_pic(cursor.getString(cursor.getColumnIndex(USER_COLUMN_PROFILE_PIC)));
        localUserModel.setAccept_privacy_policy(cursor.getString(cursor.getColumnIndex(USER_COLUMN_ACCEPT_PRIVACY_POLICY)));
        return localUserModel;
    }

    public void deleteFromUserTable(String user_id) {
        // Removes every row for the user_id, including duplicates left by repeated addUserData
        // calls.
        db.execSQL("delete from " + USER_TABLE_NAME + " where " + USER_COLUMN_USER_ID + " = ?", new Object[]{String.valueOf(user_id)});
    }
    /*End User Logic*/

    /*Start Settings Logic*/
    public void addSettingsData(SettingsModel settingsModel) {
        // Adds one settings row per call. There is no key, so getSettingsInfoByID reads back the
        // last row stored for a user.
        ContentValues values = new ContentValues();
        values.put(SETTINGS_COLUMN_SETTINGS_ID, settingsModel.getSettig_id());
        values.put(SETTINGS_COLUMN_USER_ID, settingsModel.getUser_id());
        values.put(SETTINGS_COLUMN_TIME_FORMAT, settingsModel.getTime_format());
        values.put(SETTINGS_COLUMN_SPEED, settingsModel.getSpeed());
        values.put(SETTINGS_COLUMN_LANGUAGE, settingsModel.getLanguage());
        values.put(SETTINGS_COLUMN_BLE_DEVICE_TYPE, settingsModel.getBLE_DEVICE_TYPE());
        values.put(SETTINGS_COLUMN_NEWS_LETTERS, settingsModel.getNews_letter());
        values.put(SETTINGS_COLUMN_FULL_SCREEN_LIVE, settingsModel.getFull_screen_live());
        values.put(SETTINGS_COLUMN_CREATED_AT, settingsModel.getCreated_at());
        db.insert(SETTINGS_TABLE_NAME, null, values);
    }

    public SettingsModel getSettingsInfoByID(String user_id) {
        SettingsModel settingsModel = new SettingsModel();
        // Returns a blank SettingsModel when the user has no settings row. Otherwise it returns
        // the last matching row the cursor yields.
        Cursor cursor = db.rawQuery("select * from " + SETTINGS_TABLE_NAME + " where " + SETTINGS_COLUMN_USER_ID + " = ?",
                new String[]{String.valueOf(user_id)});
        while (cursor.moveToNext()) {
            settingsModel = cursorToSettingsModel(cursor);
        }
        cursor.close();
        return settingsModel;
    }

    public void deleteSettingsById(String user_id) {
        // Removes all settings rows for the user. Running this before addSettingsData leaves
        // exactly one row for that user.
        db.execSQL("delete from " + SETTINGS_TABLE_NAME + " where " + SETTINGS_COLUMN_USER_ID + " = ?", new Object[]{String.valueOf(user_id)});
    }

    public SettingsModel cursorToSettingsModel(Cursor cursor) {
        SettingsModel settingsModel = new SettingsModel();
        // Every settings value, flags such as news_letter and full_screen included, comes back as
        // a string.
        settingsModel.setSettig_id(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_SETTINGS_ID)));
        settingsModel.setUser_id(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_USER_ID)));
        settingsModel.setTime_format(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_TIME_FORMAT)));
        settingsModel.setSpeed(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_SPEED)));
        settingsModel.setLanguage(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_LANGUAGE)));
        settingsModel.setBLE_DEVICE_TYPE(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_BLE_DEVICE_TYPE)));
        settingsModel.setNews_letter(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_NEWS_LETTERS)));
        settingsModel.setFull_screen_live(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_FULL_SCREEN_LIVE)));
        settingsModel.setCreated_at(cursor.getString(cursor.getColumnIndex(SETTINGS_COLUMN_CREATED_AT)));
        return settingsModel;
    }
    /*End Settings Logic*/

    /*Start Distance Logic*/
    public void addDistanceData(DistanceModel distanceModel) {
        // Stores a distance template for a user. The id is kept as text exactly as the model gives
        // it.
        ContentValues values = new ContentValues();
        values.put(DISTANCE_COLUMN_DISTANCE_ID, distanceModel.getId());
        values.put(DISTANCE_COLUMN_TEMPLATE_NAME, distanceModel.getTemplate());
        values.put(DISTANCE_COLUMN_USER_ID, distanceModel.getUser_id());
        values.put(DISTANCE_COLUMN_DISTANCE_VALUE, distanceModel.getDistance());
        db.insert(DISTANCE_TABLE_NAME, null, values);
    }

    public ArrayList<DistanceModel> getDistanceList(String user_id) {
        ArrayList<DistanceModel> distanceList = new ArrayList<DistanceModel>();
        // Returns only the templates stored for this user, in storage order, or an empty list when
        // there are none.
        Cursor c = db.rawQuery("select * from " + DISTANCE_TABLE_NAME + " where " + DISTANCE_COLUMN_USER_ID + " = ?",
                new String[]{String.valueOf(user_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            DistanceModel distanceModel = cursotToLocalDistanceModel(c);
            distanceList.add(distanceModel);
            c.moveToNext();
        }
        c.close();
        return distanceList;
    }

    public DistanceModel cursotToLocalDistanceModel(Cursor cursor) {
        DistanceModel distanceModel = new DistanceModel();
        // Maps the four distance columns by name into the model.
        distanceModel.setId(cursor.getString(cursor.getColumnIndex(DISTANCE_COLUMN_DISTANCE_ID)));
        distanceModel.setTemplate(cursor.getString(cursor.getColumnIndex(DISTANCE_COLUMN_TEMPLATE_NAME)));
        distanceModel.setUser_id(cursor.getString(cursor.getColumnIndex(DISTANCE_COLUMN_USER_ID)));
        distanceModel.setDistance(cursor.getString(cursor.getColumnIndex(DISTANCE_COLUMN_DISTANCE_VALUE)));
        return distanceModel;
    }

    public void deleteFromDistance(String user_id) {
        // Removes every template belonging to the given user and leaves other users' templates in
        // place.
        db.execSQL("delete from " + DISTANCE_TABLE_NAME + " where " + DISTANCE_COLUMN_USER_ID + " = ?", new Object[]{String.valueOf(user_id)});
    }

    public boolean isDistanceAvailable(String distance_id) {
        boolean isDistanceAvailable = false;
        // A distance_id of "0" is accepted without a query, so it counts as available even when
        // the table is empty. Any other id must appear on at least one distance row, for any user.
        if (distance_id.equalsIgnoreCase("0")) {
            isDistanceAvailable = true;
        } else {
            Cursor cursor = db.rawQuery("select * from " + DISTANCE_TABLE_NAME + " where " + DISTANCE_COLUMN_DISTANCE_ID + " = ?",
                    new String[]{String.valueOf(distance_id)});
            if (cursor.getCount() > 0) {
                isDistanceAvailable = true;
            }
            cursor.close();
        }
        return isDistanceAvailable;
    }
    /*End Distance Logic*/

    /*Start StartList Logic*/

    public void addStartList(StartListModel startListModel) {
        ContentValues values = new ContentValues();
        // A locally created list gets an id from the clock: the millisecond count as text with its
        // first four digits dropped, parsed as an int. Example: 1700000123456 gives "000123456"
        // and so 123456. Otherwise the model's id string is parsed, and a non-numeric id throws
        // NumberFormatException before anything is written.
        if (startListModel.isCreateLocal()) {
            values.put(STARTLIST_COLUMN_START_LIST_ID, Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(4)));
        } else {
            values.put(STARTLIST_COLUMN_START_LIST_ID, Integer.parseInt(startListModel.getStart_list_id()));
        }
        values.put(STARTLIST_COLUMN_PARENT_ID, startListModel.getParent_id());
        values.put(STARTLIST_COLUMN_START_ID, startListModel.getStart_id());
        values.put(STARTLIST_COLUMN_INITIAL, startListModel.getInitial());
        values.put(STARTLIST_COLUMN_USER_ID, startListModel.getUser_id());
        values.put(STARTLIST_COLUMN_CREATED_AT, startListModel.getCreated_at());
        // The booleans become 1 or 0 to meet the CHECK on both flag columns.
        values.put(STARTLIST_COLUMN_IS_LOCAL, startListModel.isLocal() ? 1 : 0);
        values.put(STARTLIST_COLUMN_IS_CREATE_LOCAL, startListModel.isCreateLocal() ? 1 : 0);
        db.insert(START_LIST_TABLE_NAME, null, values);
    }

    public void editStartListName(int start_list_id, String name) {
        // Writes the new name into start_id. The row is matched by start_list_id alone, with no
        // parent_id or user filter, and is_local is left as it was; updateStartListNameInLocal is
        // the variant that also sets the flag.
        ContentValues values = new ContentValues();
        values.put(STARTLIST_COLUMN_START_ID, name);
        db.update(START_LIST_TABLE_NAME, values, STARTLIST_COLUMN_START_LIST_ID + " = " + start_list_id, null);
    }

    public void updateStartListNameInLocal(int start_list_id, String name) {
        // Renames the list and sets is_local to 1 in one update. Only parent rows (parent_id 0)
        // owned by Constant.User_id are affected; the list id is concatenated as an int and the
        // user id is bound.
        ContentValues values = new ContentValues();
        values.put(STARTLIST_COLUMN_START_ID, name);
        values.put(STARTLIST_COLUMN_IS_LOCAL, 1);
        db.update(START_LIST_TABLE_NAME, values, STARTLIST_COLUMN_START_LIST_ID + " = " + start_list_id + " AND " + STARTLIST_COLUMN_USER_ID + " = ? AND " + STARTLIST_COLUMN_PARENT_ID + " = 0",
                new String[]{String.valueOf(Constant.User_id)});
    }

    public void addNewInitialInStartListInLocal(String Id, String initial, StartListModel startListModel) {
        // Adds a child row. Its own id comes from the clock as in addStartList, parent_id is the
        // parent model's start_list_id, start_id holds the chip id and initial holds the initial.
        // is_local is 1, created_at stays null and is_create_local takes its default of 0.
        ContentValues values = new ContentValues();
        values.put(STARTLIST_COLUMN_START_LIST_ID, Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(4)));
        values.put(STARTLIST_COLUMN_PARENT_ID, startListModel.getStart_list_id());
        values.put(STARTLIST_COLUMN_START_ID, Id);
        values.put(STARTLIST_COLUMN_INITIAL, initial);
        values.put(STARTLIST_COLUMN_USER_ID, Constant.User_id);
        values.put(STARTLIST_COLUMN_IS_LOCAL, 1);
        db.insert(START_LIST_TABLE_NAME, null, values);
    }

    public void updateParentListSetLocal(int start_list_id) {
        // Marks the row with this start_list_id as changed locally. deleteFromStartList skips
        // parent rows that carry this flag.
        ContentValues values = new ContentValues();
        values.put(STARTLIST_COLUMN_IS_LOCAL, 1);
        db.update(START_LIST_TABLE_NAME, values, STARTLIST_COLUMN_START_LIST_ID + " = " + start_list_id, null);
    }

    public void editInitialInLocal(String id, String initial, StartListModel startListModel) {
        // Replaces the chip id and initial on one child row, found through the model's parent_id
        // and its start_list_id parsed to an int. The child's is_local flag is not changed here.
        ContentValues values = new ContentValues();
        values.put(STARTLIST_COLUMN_START_ID, id);
        values.put(STARTLIST_COLUMN_INITIAL, initial);
        db.update(START_LIST_TABLE_NAME, values, STARTLIST_COLUMN_PARENT_ID + " = " + startListModel.getParent_id() + " AND " + STARTLIST_COLUMN_START_LIST_ID + " = " + Integer.parseInt(startListModel.getStart_list_id()), null);
    }

    public boolean isStartListNameAvailable(String name) {
        boolean isNameAvailable = false;
        // Returns true when the name is already taken. It looks for a parent row of
        // Constant.User_id whose start_id equals the name; with an existing parent named A, a call
        // with "A" returns true and a call with "B" returns false.
        Cursor cursor = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_USER_ID + " = ? AND " + STARTLIST_COLUMN_START_ID + " = ? AND " + STARTLIST_COLUMN_PARENT_ID + " = 0",
                new String[]{String.valueOf(Constant.User_id), String.valueOf(name)});
        if (cursor.getCount() > 0) {
            isNameAvailable = true;
        }
        cursor.close();
        return isNameAvailable;
    }

    public boolean isChipIdAvailableInList(int start_list_id, String id) {
        boolean isChipIdAvailable = false;
        // True when a child of the given parent already holds this chip id in start_id, so true
        // means the id would be a duplicate.
        Cursor cursor = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_PARENT_ID + " = " + start_list_id + " AND " + STARTLIST_COLUMN_START_ID + " = ?",
                new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            isChipIdAvailable = true;
        }
        cursor.close();
        return isChipIdAvailable;
    }

    public boolean isInitialAvailableInList(int start_list_id, String initial) {
        boolean isInitialAvailable = false;
        // True when a child of the given parent already uses this initial. Children of other
        // parents are not checked.
        Cursor cursor = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_PARENT_ID + " = " + start_list_id + " AND " + STARTLIST_COLUMN_INITIAL + " = ?",
                new String[]{String.valueOf(initial)});
        if (cursor.getCount() > 0) {
            isInitialAvailable = true;
        }
        cursor.close();
        return isInitialAvailable;
    }

    public boolean isChipIdAvailableInListForEdit(int parent_id, int start_list_id, String id) {
        boolean isChipIdAvailable = false;
        // Works like isChipIdAvailableInList, but start_list_id != leaves out the row being
        // edited, so keeping a child's own chip id is not reported as a duplicate. Example: child
        // 5 under parent 9 with chip "12"; the call (9, 5, "12") returns false unless another
        // child of 9 also has "12".
        Cursor cursor = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_START_LIST_ID + " != " + start_list_id + " AND " + STARTLIST_COLUMN_PARENT_ID + " = " + parent_id + " AND " + STARTLIST_COLUMN_START_ID + " = ?",
                new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            isChipIdAvailable = true;
        }
        cursor.close();
        return isChipIdAvailable;
    }

    public boolean isInitialAvailableInListForEdit(int parent_id, int start_list_id, String initial) {
        boolean isInitialAvailable = false;
        // Checks initials with the same exclusion of the edited row by start_list_id.
        Cursor cursor = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_START_LIST_ID + " != " + start_list_id + " AND " + STARTLIST_COLUMN_PARENT_ID + " = " + parent_id + " AND " + STARTLIST_COLUMN_INITIAL + " = ?",
                new String[]{String.valueOf(initial)});
        if (cursor.getCount() > 0) {
            isInitialAvailable = true;
        }
        return isInitialAvailable;
    }

    public ArrayList<StartListModel> getParentStartList(String user_id) {
        ArrayList<StartListModel> parentStartList = new ArrayList<StartListModel>();
        // Reopens the handle if needed, then returns only the user's parent rows (parent_id 0).
        // Their children are fetched separately with getInnerStartList.
        if (!db.isOpen()) {
            openDataBase();
        }
        Cursor c = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_USER_ID + " = ?" + " AND " + STARTLIST_COLUMN_PARENT_ID + " = 0",
                new String[]{String.valueOf(user_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            StartListModel startListModel = cursorToLocalStartListModel(c);
            parentStartList.add(startListModel);
            c.moveToNext();
        }
        c.close();
        return parentStartList;
    }

    public ArrayList<StartListModel> getInnerStartList(int start_list_id) {
        ArrayList<StartListModel> childStartList = new ArrayList<StartListModel>();
        // Returns the rows whose parent_id equals the given id. Passing 0 returns every parent row
        // instead of any children.
        Cursor c = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_PARENT_ID + " = " + start_list_id, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            StartListModel startListModel = cursorToLocalStartListModel(c);
            childStartList.add(startListModel);
            c.moveToNext();
        }
        c.close();
        return childStartList;
    }

    public int checkLocalStartList(int start_list_id) {
        int local = 0;
        // Reads is_local of the parent row with this id. The default of 0 is also returned when no
        // parent row matches.
        Cursor cursor = db.rawQuery("select " + STARTLIST_COLUMN_IS_LOCAL + " from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_START_LIST_ID + " = " + start_list_id + " AND " + STARTLIST_COLUMN_PARENT_ID + " = 0", null);
        if (cursor.moveToLast()) {
            local = cursor.getInt(cursor.getColumnIndex(STARTLIST_COLUMN_IS_LOCAL));
        }
        cursor.close();
        return local;
    }

    public StartListModel getStartList(int start_list_id) {
        StartListModel startListModel = new StartListModel();
        // Returns a blank StartListModel when no parent row has this id. When several match, it
        // returns the last one.
        Cursor cursor = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_START_LIST_ID + " = " + start_list_id + " AND " + STARTLIST_COLUMN_PARENT_ID + "=0", null);
        if (cursor.moveToLast()) {
            startListModel = cursorToLocalStartListModel(cursor);
        }
        cursor.close();
        return startListModel;
    }

    public StartListModel cursorToLocalStartListModel(Cursor cursor) {
        StartListModel startListModel = new StartListModel();
        // start_list_id is read as an int and turned back into a string for the model. Each of the
        // two flags becomes a boolean by comparing it with 1.
        startListModel.setStart_list_id(String.valueOf(cursor.getInt(cursor.getColumnIndex(STARTLIST_COLUMN_START_LIST_ID))));
        startListModel.setParent_id(cursor.getInt(cursor.getColumnIndex(STARTLIST_COLUMN_PARENT_ID)));
        startListModel.setStart_id(cursor.getString(cursor.getColumnIndex(STARTLIST_COLUMN_START_ID)));
        startListModel.setInitial(cursor.getString(cursor.getColumnIndex(STARTLIST_COLUMN_INITIAL)));
        startListModel.setUser_id(cursor.getString(cursor.getColumnIndex(STARTLIST_COLUMN_USER_ID)));
        startListModel.setCreated_at(cursor.getString(cursor.getColumnIndex(STARTLIST_COLUMN_CREATED_AT)));
        startListModel.setLocal(cursor.getInt(cursor.getColumnIndex(STARTLIST_COLUMN_IS_LOCAL)) == 1);
        startListModel.setCreateLocal(cursor.getInt(cursor.getColumnIndex(STARTLIST_COLUMN_IS_CREATE_LOCAL)) == 1);
        return startListModel;
    }

    public void deleteFromStartList(String user_id) {
        // Deletes only the user's parent rows that are not flagged is_local, so lists changed on
        // the device survive. Child rows are not touched by this statement.
        db.execSQL("delete from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_USER_ID + " = ? AND " + STARTLIST_COLUMN_PARENT_ID + " = 0 AND " + STARTLIST_COLUMN_IS_LOCAL + " = 0",
                new Object[]{String.valueOf(user_id)});
    }

    public void deleteParticularStartList(int start_list_id) {
        // Removes only the parent row. Its children stay until deleteInnerList is called with the
        // same id.
        db.execSQL("delete from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_START_LIST_ID + " = " + start_list_id + " AND " + STARTLIST_COLUMN_PARENT_ID + " = 0");
    }

    public void deleteInnerList(int start_list_id) {
        // Removes every child whose parent_id equals the given id. Passing 0 would delete all
        // parent rows.
        db.execSQL("delete from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_PARENT_ID + " = " + start_list_id);
    }

    public void deleteParticularInitial(int parent_start_list_id, int start_list_id) {
        // Both ids must match, so a child is removed only from the parent it belongs to.
        db.execSQL("delete from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_PARENT_ID + " = " + parent_start_list_id + " AND " + STARTLIST_COLUMN_START_LIST_ID + " = " + start_list_id);
    }

    public boolean isStartListAvailable(int startlist_id) {
        boolean isStartlistAvailable = false;
        // An id of 0 counts as available without a query. Any other id must match a parent row,
        // whatever its user.
        if (startlist_id == 0) {
            isStartlistAvailable = true;
        } else {
            Cursor cursor = db.rawQuery("select * from " + START_LIST_TABLE_NAME + " where " + STARTLIST_COLUMN_START_LIST_ID + " = " + startlist_id + " AND " + STARTLIST_COLUMN_PARENT_ID + " =0", null);
            if (cursor.getCount() > 0) {
                isStartlistAvailable = true;
            }
            cursor.close();
        }
        return isStartlistAvailable;
    }
    /*End StartList Logic*/

    /* Start RunList Logic*/
    public void addRunList(RunModel runModel) {
        ContentValues values = new ContentValues();
        if (runModel.isCreateLocal()) {
            // A locally created run gets the clock-derived id kept as text, leading zeros
            // included, because runSession_id is TEXT: 1700000123456 becomes "000123456".
            // addStartList, by contrast, converts the same kind of value to an int.
            values.put(RUNLIST_COLUMN_RUNSESSION_ID, String.valueOf(System.currentTimeMillis()).substring(4));
        } else {
            values.put(RUNLIST_COLUMN_RUNSESSION_ID, runModel.getRunSession_id());
        }
        values.put(RUNLIST_COLUMN_NAME, runModel.getName());
        values.put(RUNLIST_COLUMN_SESSION_ID, runModel.getSession_id());
        values.put(RUNLIST_COLUMN_USER_ID, runModel.getUser_id());
        values.put(RUNLIST_COLUMN_IS_ACTIVE, runModel.getIsActive());
        values.put(RUNLIST_COLUMN_CREATED_AT, runModel.getCreated_at());
        // is_create_local mirrors the model's flag as 1 or 0, which meets the column's CHECK.
        if (runModel.isCreateLocal()) {
            values.put(RUNLIST_COLUMN_IS_CREATE_LOCAL, 1);
        } else {
            values.put(RUNLIST_COLUMN_IS_CREATE_LOCAL, 0);
        }
        db.insert(RUNLIST_TABLE_NAME, null, values);
    }

    public ArrayList<RunModel> getRunListOfSessionId(String session_id) {
        ArrayList<RunModel> listRun = new ArrayList<RunModel>();
        // Compares the bound text with the TEXT session_id column as an exact string, so "12" and
        // "012" count as different sessions here.
        Cursor c = db.rawQuery("select * from " + RUNLIST_TABLE_NAME + " where " + RUNLIST_COLUMN_SESSION_ID + " = ?",
                new String[]{String.valueOf(session_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            RunModel runModel = cursorToRunModel(c);
            listRun.add(runModel);
            c.moveToNext();
        }
        c.close();
        return listRun;
    }

    public ArrayList<RunModel> getRunListOfLocalOnly(String session_id) {
        ArrayList<RunModel> listRun = new ArrayList<RunModel>();
        // Same as getRunListOfSessionId, but returns only runs whose is_create_local is 1.
        Cursor c = db.rawQuery("select * from " + RUNLIST_TABLE_NAME + " where " + RUNLIST_COLUMN_SESSION_ID + " = ? AND "+ RUNLIST_COLUMN_IS_CREATE_LOCAL + " = 1",
                new String[]{String.valueOf(session_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            RunModel runModel = cursorToRunModel(c);
            listRun.add(runModel);
            c.moveToNext();
        }
        c.close();
        return listRun;
    }

    public RunModel cursorToRunModel(Cursor cursor) {
        RunModel runModel = new RunModel();
        runModel.setRunSession_id(cursor.getString(cursor.getColumnIndex(RUNLIST_COLUMN_RUNSESSION_ID)));
        runModel.setName(cursor.getString(cursor.getColumnIndex(RUNLIST_COLUMN_NAME)));
        runModel.setSession_id(cursor.getString(cursor.getColumnIndex(RUNLIST_COLUMN_SESSION_ID)));
        runModel.setUser_id(cursor.getString(cursor.getColumnIndex(RUNLIST_COLUMN_USER_ID)));
        runModel.setIsActive(cursor.getString(cursor.getColumnIndex(RUNLIST_COLUMN_IS_ACTIVE)));
        runModel.setCreated_at(cursor.getString(cursor.getColumnIndex(RUNLIST_COLUMN_CREATED_AT)));
        // The stored 0/1 flag becomes a boolean by comparing it with 1. Every other run column is
        // read as a string.
        runModel.setCreateLocal(cursor.getInt(cursor.getColumnIndex(RUNLIST_COLUMN_IS_CREATE_LOCAL)) == 1);
        return runModel;
    }

    public void updateRunIdInLocal(String session_id, String oldRunID, String newRunID) {
        // Replaces a device-made run id with newRunID, sets session_id and clears is_create_local.
        // Rows are found by the old run id alone, so every run with that id is rewritten whatever
        // its session. Frames that hold the old runSession_id are not changed here.
        ContentValues values = new ContentValues();
        values.put(RUNLIST_COLUMN_RUNSESSION_ID, newRunID);
        values.put(RUNLIST_COLUMN_SESSION_ID, session_id);
        values.put(RUNLIST_COLUMN_IS_CREATE_LOCAL, 0);
        db.update(RUNLIST_TABLE_NAME, values, RUNLIST_COLUMN_RUNSESSION_ID + " = ?", new String[]{String.valueOf(oldRunID)});
    }

    public void deleteFromRunListByUserIdOfServer(String user_id) {
        // Deletes the user's runs that have is_create_local 0 and keeps those created on the
        // device.
        db.execSQL("delete from " + RUNLIST_TABLE_NAME + " where " + RUNLIST_COLUMN_USER_ID + " = ? AND " + RUNLIST_COLUMN_IS_CREATE_LOCAL + " = 0",
                new Object[]{String.valueOf(user_id)});
    }

    public void deleteRunListFromUserId(String user_id) {
        // Deletes all of the user's runs, whatever their flag.
        db.execSQL("delete from " + RUNLIST_TABLE_NAME + " where " + RUNLIST_COLUMN_USER_ID + " = ?", new Object[]{String.valueOf(user_id)});
    }

    public void deleteRunOfSessionIsLocal(String session_id) {
        // Deletes only the runs of this session that were created on the device.
        db.execSQL("delete from " + RUNLIST_TABLE_NAME + " where " + RUNLIST_COLUMN_SESSION_ID + " = ? AND " + RUNLIST_COLUMN_IS_CREATE_LOCAL + " = 1",
                new Object[]{String.valueOf(session_id)});
    }

    public void deleteAllRunOfSession(String session_id) {
        // Deletes every run of the session, local or not.
        db.execSQL("delete from " + RUNLIST_TABLE_NAME + " where " + RUNLIST_COLUMN_SESSION_ID + " = ?", new Object[]{String.valueOf(session_id)});
    }

    public void deleteAllRunOfSessionofServer(String session_id) {
        // Deletes the session's runs whose is_create_local is 0 and keeps those created on the
        // device.
        db.execSQL("delete from " + RUNLIST_TABLE_NAME + " where " + RUNLIST_COLUMN_SESSION_ID + " = ? AND " + RUNLIST_COLUMN_IS_CREATE_LOCAL + " = 0",
                new Object[]{String.valueOf(session_id)});
    }

    /*End RunList Logic*/

    /*Start Session Logic*/
    public boolean addNewSession(LocalSessionModel localSessionModel) {
        // Returns true only when insert yields a row id. insert reports constraint failures as -1,
        // and any exception thrown while building the values is printed and also ends in false.
        try {
            ContentValues values = new ContentValues();
            // An is_session_Local of 0 keeps the given session_id; otherwise a clock-derived id is
            // stored. Example: 1700000123456 yields the text "000123456", which the INTEGER column
            // stores as 123456.
            if (localSessionModel.getIs_session_Local() == 0) {
                values.put(SESSION_COLUMN_SESSION_ID, localSessionModel.getSession_id());
            } else {
                values.put(SESSION_COLUMN_SESSION_ID, String.valueOf(System.currentTimeMillis()).substring(4));
            }
            values.put(SESSION_COLUMN_USER_ID, localSessionModel.getUser_id());
            values.put(SESSION_COLUMN_USER_NAME, localSessionModel.getUsername());
            values.put(SESSION_COLUMN_SESSION_NAME, localSessionModel.getSession_name());
            values.put(SESSION_COLUMN_IMEI, localSessionModel.getImei());
            values.put(SESSION_COLUMN_SPORT_ID, localSessionModel.getSport_id());
            values.put(SESSION_COLUMN_SPORT_NAME, localSessionModel.getSport_name());
            values.put(SESSION_COLUMN_SPORT_ICON, localSessionModel.getSport_icon());
            values.put(SESSION_COLUMN_DATE, localSessionModel.getDate());
            values.put(SESSION_COLUMN_TIME, localSessionModel.getTime());
            values.put(SESSION_COLUMN_STARTLIST_ID, localSessionModel.getStartlist_id());
            values.put(SESSION_COLUMN_DISTANCE_ID, localSessionModel.getDistance_id());
            values.put(SESSION_COLUMN_DESCRIPTION, localSessionModel.getDescription());
            values.put(SESSION_COLUMN_SOURCE, localSessionModel.getSource());
            values.put(SESSION_COLUMN_NO_ATHLETES, localSessionModel.getNo_athletes());
            values.put(SESSION_COLUMN_IS_SESSION_OPEN, localSessionModel.getIs_session_open());
            values.put(SESSION_COLUMN_FRAME_COUNT, localSessionModel.getFrame_count());
            // The three flags go in as the model's ints. A value other than 0 or 1 breaks the
            // CHECK, insert returns -1 and the method returns false.
            values.put(SESSION_COLUMN_IS_WATCH_SESSION, localSessionModel.getIs_Watch_Session());
            values.put(SESSION_COLUMN_IS_LOCAL, localSessionModel.getIs_Local());
            values.put(SESSION_COLUMN_IS_SESSION_LOCAL, localSessionModel.getIs_session_Local());
            values.put(SESSION_COLUMN_IS_OLD_USER, localSessionModel.getIsOldUser());
            values.put(SESSION_COLUMN_EXIT_CHIPID_INITIAL, localSessionModel.getExitChipIdInitial());
            values.put(SESSION_COLUMN_IS_LIVE, localSessionModel.getIsLive());
            values.put(SESSION_COLUMN_BLE_DEVICE_TYPE, localSessionModel.getBLE_DEVICE_TYPE());
            values.put(SESSION_COLUMN_SESSION_OWNER, localSessionModel.getSession_owner());
            values.put(SESSION_COLUMN_DOWNLOAD_PATH, localSessionModel.getDownload_path());
            return db.insert(SESSION_TABLE_NAME, null, values) != -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void editSession(LocalSessionModel localSessionModel, int session_id) {
        // Updates twelve columns, from the name to the device type and both local flags. User,
        // imei, source, frame_count and the other columns keep their stored values, and rows are
        // matched by session_id.
        ContentValues values = new ContentValues();
        values.put(SESSION_COLUMN_SESSION_NAME, localSessionModel.getSession_name());
        values.put(SESSION_COLUMN_SPORT_ID, localSessionModel.getSport_id());
        values.put(SESSION_COLUMN_SPORT_NAME, localSessionModel.getSport_name());
        values.put(SESSION_COLUMN_SPORT_ICON, localSessionModel.getSport_icon());
        values.put(SESSION_COLUMN_DATE, localSessionModel.getDate());
        values.put(SESSION_COLUMN_TIME, localSessionModel.getTime());
        values.put(SESSION_COLUMN_STARTLIST_ID, localSessionModel.getStartlist_id());
        values.put(SESSION_COLUMN_DISTANCE_ID, localSessionModel.getDistance_id());
        values.put(SESSION_COLUMN_DESCRIPTION, localSessionModel.getDescription());
        values.put(SESSION_COLUMN_IS_LOCAL, localSessionModel.getIs_Local());
        values.put(SESSION_COLUMN_IS_SESSION_LOCAL, localSessionModel.getIs_session_Local());
        values.put(SESSION_COLUMN_BLE_DEVICE_TYPE, localSessionModel.getBLE_DEVICE_TYPE());
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateFrameCount(int session_id) {
        ContentValues values = new ContentValues();
        // Resets frame_count to "0". updateFrameCountOfSession writes an int instead, but the TEXT
        // column stores both forms as text.
        values.put(SESSION_COLUMN_FRAME_COUNT, "0");
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateSessionIsLocal(int session_id) {
        ContentValues values = new ContentValues();
        // Sets is_Local to 1 on every row with this session_id. getLocalSessionData then includes
        // the session.
        values.put(SESSION_COLUMN_IS_LOCAL, 1);
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateIsLocalInSession(int session_id) {
        ContentValues values = new ContentValues();
        // Clears is_Local on every row with this session_id.
        values.put(SESSION_COLUMN_IS_LOCAL, 0);
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateAllSessionInLocal(String user_id) {
        ContentValues values = new ContentValues();
        // Clears both local flags on all of the user's sessions in one update.
        values.put(SESSION_COLUMN_IS_LOCAL, 0);
        values.put(SESSION_COLUMN_IS_SESSION_LOCAL, 0);
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_USER_ID + " = ?", new String[]{String.valueOf(user_id)});
    }

    public void updateFrameCountOfSession(int session_id, int frame_count) {
        // Reopens the handle if needed, then stores the new count in frame_count for every row
        // with this session_id.
        if (!db.isOpen()) {
            openDataBase();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(SESSION_COLUMN_FRAME_COUNT, frame_count);
        db.update(SESSION_TABLE_NAME, contentValues, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateExitIdIntitalArrayList(int session_id, String exitIdInitialList) {
        // Stores the string unchanged. getExitChipIdInitialList turns it back into a list through
        // BaseActivity.convertStringToArrayList, so the string must use the format that method
        // reads.
        ContentValues contentValues = new ContentValues();
        contentValues.put(SESSION_COLUMN_EXIT_CHIPID_INITIAL, exitIdInitialList);
        db.update(SESSION_TABLE_NAME, contentValues, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateSessionIsLiveChange(int session_id, String isLive) {
        // Reopens the handle if needed, then writes the isLive string as given.
        if (!db.isOpen()) {
            openDataBase();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(SESSION_COLUMN_IS_LIVE, isLive);
        db.update(SESSION_TABLE_NAME, contentValues, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateSessionBleDeviceType(int session_id, String type, int isLocal) {
        // Writes the device type and the is_Local value together in a single update.
        ContentValues values = new ContentValues();
        values.put(SESSION_COLUMN_BLE_DEVICE_TYPE, type);
        values.put(SESSION_COLUMN_IS_LOCAL, isLocal);
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public void updateSessionIdInLocal(int oldSessionId, int newSessionId) {
        // Replaces a device-made session_id with newSessionId and clears both local flags in one
        // update. Frames and runs that still carry the old id are not changed by this call.
        ContentValues values = new ContentValues();
        values.put(SESSION_COLUMN_IS_SESSION_LOCAL, 0);
        values.put(SESSION_COLUMN_IS_LOCAL, 0);
        values.put(SESSION_COLUMN_SESSION_ID, newSessionId);
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_SESSION_ID + " = " + oldSessionId, null);
    }

    public void updateS3PathArrayList(int session_id, String s3Path) {
        // Stores the path string in the path column for this session.
        ContentValues values = new ContentValues();
        values.put(SESSION_COLUMN_DOWNLOAD_PATH, s3Path);
        db.update(SESSION_TABLE_NAME, values, SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
    }

    public LocalSessionModel getLastAddedSession(String user_id) {
        // Selects the user's sessions with is_session_local 1 and maps the row at position count
        // minus one. No ORDER BY is given, so that row is the last one in the order SQLite
        // returns.
        Cursor cursor = db.rawQuery("select * from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? AND " + SESSION_COLUMN_IS_SESSION_LOCAL + " = 1",
                new String[]{String.valueOf(user_id)});
        cursor.moveToPosition(cursor.getCount() - 1);
        LocalSessionModel localSessionModel = cursorToLocalSessionModel(cursor);
        cursor.close();
        return localSessionModel;
    }

    public ArrayList<LocalSessionModel> getLocalSessionData(String user_id) {
        ArrayList<LocalSessionModel> listSession = new ArrayList<LocalSessionModel>();
        // Returns the user's sessions with is_Local 1, in storage order.
        Cursor c = db.rawQuery("select * from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? AND " + SESSION_COLUMN_IS_LOCAL + " = 1",
                new String[]{String.valueOf(user_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            LocalSessionModel localSessionModel = cursorToLocalSessionModel(c);
            listSession.add(localSessionModel);
            c.moveToNext();
        }
        c.close();
        return listSession;
    }

    public ArrayList<LocalSessionModel> getAllSessionData(String user_id) {
        ArrayList<LocalSessionModel> listSession = new ArrayList<LocalSessionModel>();
        // Sorts by date, then time, both descending and compared as text. Newest-first order
        // therefore holds only when the stored strings sort chronologically character by
        // character.
        Cursor c = db.rawQuery("select * from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? order by " + SESSION_COLUMN_DATE + " desc," + SESSION_COLUMN_TIME + " desc",
                new String[]{String.valueOf(user_id)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            LocalSessionModel localSessionModel = cursorToLocalSessionModel(c);
            listSession.add(localSessionModel);
            c.moveToNext();
        }
        c.close();
        return listSession;
    }

    public boolean isSessionAvailable(int session_id) {
        boolean isSessionAvailable = false;
        // The session must belong to Constant.User_id; the user id is bound, while session_id is
        // concatenated as an int.
        Cursor cursor = db.rawQuery("select * from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? AND " + SESSION_COLUMN_SESSION_ID + " = " + session_id,
                new String[]{String.valueOf(Constant.User_id)});
        if (cursor.getCount() > 0) {
            isSessionAvailable = true;
        }
        cursor.close();
        return isSessionAvailable;
    }

    public ArrayList<String> getExitChipIdInitialList(int session_id) {
        ArrayList<String> exitIdInitial = new ArrayList<String>();
        // Returns an empty list when no session has this id. Otherwise it parses the value from
        // the last matching row.
        Cursor cursor = db.rawQuery("select " + SESSION_COLUMN_EXIT_CHIPID_INITIAL + " from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
        if (cursor.moveToLast()) {
            exitIdInitial = BaseActivity.convertStringToArrayList(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_EXIT_CHIPID_INITIAL)));
        }
        cursor.close();
        return exitIdInitial;
    }

    public int getLocalOfSessionID(int session_id) {
        int local = 0;
        // Returns the is_Local value of the last matching row, or 0 when there is none.
        Cursor cursor = db.rawQuery("select " + SESSION_COLUMN_IS_LOCAL + " from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
        if (cursor.moveToLast()) {
            local = cursor.getInt(cursor.getColumnIndex(SESSION_COLUMN_IS_LOCAL));
        }
        cursor.close();
        return local;
    }

    public int getLastSessionId() {
        int session_id = 0;
        // Reads session_id from every session of every user and returns the value on the last row
        // the cursor yields, or 0 when the table is empty.
        Cursor cursor = db.rawQuery("select " + SESSION_COLUMN_SESSION_ID + " from " + SESSION_TABLE_NAME, null);
        if (cursor.moveToLast()) {
            session_id = cursor.getInt(cursor.getColumnIndex(SESSION_COLUMN_SESSION_ID));
        }
        cursor.close();
        return session_id;
    }

    public LocalSessionModel getSessionBySessionId(int session_id) {
        LocalSessionModel localSessionModel = new LocalSessionModel();
        // Returns a blank LocalSessionModel when nothing matches. When several rows share the id,
        // the last one is returned.
        Cursor cursor = db.rawQuery("select * from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
        while (cursor.moveToNext()) {
            localSessionModel = cursorToLocalSessionModel(cursor);
        }
        cursor.close();
        return localSessionModel;
    }

    public String getStartListOfSessionId(int session_id) {
        String startlist_id = null;
        // Returns null when no session has this id.
        Cursor cursor = db.rawQuery("select " + SESSION_COLUMN_STARTLIST_ID + " from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
        while (cursor.moveToNext()) {
            startlist_id = cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_STARTLIST_ID));
        }
        cursor.close();
        return startlist_id;
    }

    public String getDistanceOfSessionId(int session_id) {
        String distance_id = null;
        // Returns null when no session has this id. Otherwise it returns the distance_id text of
        // the last match.
        Cursor cursor = db.rawQuery("select " + SESSION_COLUMN_DISTANCE_ID + " from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
        while (cursor.moveToNext()) {
            distance_id = cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_DISTANCE_ID));
        }
        cursor.close();
        return distance_id;
    }

    public String getS3PathList(int session_id) {
        String path = "";
        // Returns the empty string when no session has this id.
        Cursor cursor = db.rawQuery("select " + SESSION_COLUMN_DOWNLOAD_PATH + " from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_SESSION_ID + " = " + session_id, null);
        if (cursor.moveToLast()) {
            path = cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_DOWNLOAD_PATH));
        }
        cursor.close();
        return path;
    }

    public LocalSessionModel cursorToLocalSessionModel(Cursor cursor) {
        LocalSessionModel localSessionModel = new LocalSessionModel();
        // session_id and the three flags are read with getInt. Every other column, counts such as
        // frame_count included, comes back as a string.
        localSessionModel.setSession_id(cursor.getInt(cursor.getColumnIndex(SESSION_COLUMN_SESSION_ID)));
        localSessionModel.setUser_id(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_USER_ID)));
        localSessionModel.setUsername(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_USER_NAME)));
        localSessionModel.setSession_name(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_SESSION_NAME)));
        localSessionModel.setImei(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_IMEI)));
        localSessionModel.setSport_id(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_SPORT_ID)));
        localSessionModel.setSport_name(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_SPORT_NAME)));
        localSessionModel.setSport_icon(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_SPORT_ICON)));
        localSessionModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_DATE)));
        localSessionModel.setTime(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_TIME)));
        localSessionModel.setStartlist_id(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_STARTLIST_ID)));
        localSessionModel.setDistance_id(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_DISTANCE_ID)));
        localSessionModel.setDescription(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_DESCRIPTION)));
        localSessionModel.setSource(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_SOURCE)));
        localSessionModel.setNo_athletes(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_NO_ATHLETES)));
        localSessionModel.setFrame_count(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_FRAME_COUNT)));
        localSessionModel.setIs_session_open(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_IS_SESSION_OPEN)));
        localSessionModel.setIs_Watch_Session(cursor.getInt(cursor.getColumnIndex(SESSION_COLUMN_IS_WATCH_SESSION)));
        localSessionModel.setIs_Local(cursor.getInt(cursor.getColumnIndex(SESSION_COLUMN_IS_LOCAL)));
        localSessionModel.setIs_session_Local(cursor.getInt(cursor.getColumnIndex(SESSION_COLUMN_IS_SESSION_LOCAL)));
        localSessionModel.setIsOldUser(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_IS_OLD_USER)));
        localSessionModel.setExitChipIdInitial(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_EXIT_CHIPID_INITIAL)));
        localSessionModel.setIsLive(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_IS_LIVE)));
        localSessionModel.setBLE_DEVICE_TYPE(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_BLE_DEVICE_TYPE)));
        localSessionModel.setSession_owner(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_SESSION_OWNER)));
        localSessionModel.setDownload_path(cursor.getString(cursor.getColumnIndex(SESSION_COLUMN_DOWNLOAD_PATH)));
        return localSessionModel;
    }

    public void deleteFromSessionDataById(int session_id) {
        // Removes session rows only. The session's frames are removed separately with
        // deleteFromFrameDataBySessionId.
        db.execSQL("delete from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_SESSION_ID + " = " + session_id);
    }

    public void deleteFromSessionWhichLocal(String user_id) {
        // Deletes the user's sessions with is_session_local 1, which are the ones whose id
        // addNewSession took from the clock.
        db.execSQL("delete from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? AND " + SESSION_COLUMN_IS_SESSION_LOCAL + " = 1",
                new Object[]{String.valueOf(user_id)});
    }

    public void deleteSessionOfServer(String user_id) {
        // Deletes the user's sessions whose id was kept from the model, that is is_session_local
        // 0.
        db.execSQL("delete from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? AND " + SESSION_COLUMN_IS_SESSION_LOCAL + " = 0",
                new Object[]{String.valueOf(user_id)});
    }

    public void deleteSessionInLocal(String user_id) {
        // Deletes the user's sessions with is_Local 0 and keeps those flagged 1.
        db.execSQL("delete from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? AND " + SESSION_COLUMN_IS_LOCAL + " = 0",
                new Object[]{String.valueOf(user_id)});
    }

    public boolean deleteAfterTwentySession(String user_id) {
        if (!db.isOpen()) {
            openDataBase();
        }
        // Keeps the first 20 session_ids the inner query returns for the user and deletes the
        // user's other sessions unless is_Local is 1. Example: 25 sessions, two of them outside
        // the first 20 with is_Local 1, leaves 22 rows. The inner select is wrapped in a derived
        // table named s, and the same user_id is bound to all three placeholders.
        db.execSQL("delete from " + SESSION_TABLE_NAME +
                " where " + SESSION_COLUMN_USER_ID + " = ?" +
                " AND " + SESSION_COLUMN_SESSION_ID + " NOT IN (select * from (select " + SESSION_COLUMN_SESSION_ID + " from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_USER_ID + " = ? limit 20) s) and " + SESSION_COLUMN_IS_LOCAL + " != 1 and " + SESSION_COLUMN_USER_ID + " = ?",
                new Object[]{String.valueOf(user_id), String.valueOf(user_id), String.valueOf(user_id)});
        // Returns true whenever execSQL does not throw, so a failure surfaces as an exception,
        // never as false.
        return true;
    }
    /*End Session Logic*/

    /*Start Frame Logic*/
    public void addFrameData(FrameModel frameModel) {
        ContentValues values = new ContentValues();
        // session_id and position are parsed with Integer.parseInt, so a null or non-numeric value
        // throws NumberFormatException and no row is written.
        values.put(FRAME_COLUMN_SESSION_ID, Integer.parseInt(frameModel.getSession_id()));
        values.put(FRAME_COLUMN_FRAME_ID, frameModel.getFrame_id());
        values.put(FRAME_COLUMN_FRAME, frameModel.getFrame());
        values.put(FRAME_COLUMN_SOURCE, frameModel.getSource());
        values.put(FRAME_COLUMN_INITIALNAME, frameModel.getInitialName());
        values.put(FRAME_COLUMN_LAPSCOUNT, frameModel.getLapscount());
        values.put(FRAME_COLUMN_DISTANCE, frameModel.getDistance());
        values.put(FRAME_COLUMN_USER_ID, frameModel.getUser_id());
        values.put(FRAME_COLUMN_POSITION, Integer.parseInt(frameModel.getPosition()));
        values.put(FRAME_COLUMN_RUN_SESSION_ID, frameModel.getRunSession_id());
        db.insert(FRAME_TABLE_NAME, null, values);
    }

    public ArrayList<FrameModel> getFrameDataOfSessionId(int session_id) {
        // Reopens the handle if needed, then returns every frame of the session in storage order,
        // or an empty list when there are none.
        if (!db.isOpen()) {
            openDataBase();
        }
        ArrayList<FrameModel> localFrameList = new ArrayList<FrameModel>();
        Cursor c = db.rawQuery("select * from " + FRAME_TABLE_NAME + " where " + FRAME_COLUMN_SESSION_ID + " = " + session_id, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            FrameModel frameModel = cursorToFramDataModel(c);
            localFrameList.add(frameModel);
            c.moveToNext();
        }
        c.close();
        return localFrameList;
    }

    public FrameModel cursorToFramDataModel(Cursor cursor) {
        FrameModel frameModel = new FrameModel();
        // The INTEGER session_id and pos are read with getInt and turned back into strings for the
        // model.
        frameModel.setSession_id(String.valueOf(cursor.getInt(cursor.getColumnIndex(FRAME_COLUMN_SESSION_ID))));
        frameModel.setFrame_id(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_FRAME_ID)));
        frameModel.setFrame(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_FRAME)));
        frameModel.setSource(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_SOURCE)));
        frameModel.setInitialName(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_INITIALNAME)));
        frameModel.setLapscount(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_LAPSCOUNT)));
        frameModel.setDistance(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_DISTANCE)));
        frameModel.setUser_id(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_USER_ID)));
        frameModel.setPosition(String.valueOf(cursor.getInt(cursor.getColumnIndex(FRAME_COLUMN_POSITION))));
        frameModel.setRunSession_id(cursor.getString(cursor.getColumnIndex(FRAME_COLUMN_RUN_SESSION_ID)));
        return frameModel;
    }

    public void deleteFromFrameDataBySessionId(int session_id) {
        // Removes all frames of the session in one statement.
        db.execSQL("delete from " + FRAME_TABLE_NAME + " where " + FRAME_COLUMN_SESSION_ID + " = " + session_id);
    }

    public void deleteFrameByUserId(String user_id) {
        // Removes every frame whose user_id matches, across all sessions.
        db.execSQL("delete from " + FRAME_TABLE_NAME + " where " + FRAME_COLUMN_USER_ID + " = ?", new Object[]{String.valueOf(user_id)});
    }

    public boolean isSessionFrameAvailable(int session_id, String frame) {
        boolean isFrameAvailable = false;
        // True when this session already holds a frame with exactly this frame text. The text is
        // bound and the id is concatenated.
        Cursor cursor = db.rawQuery("select * from " + FRAME_TABLE_NAME + " where " + FRAME_COLUMN_SESSION_ID + " = " + session_id + " AND " + FRAME_COLUMN_FRAME + " = ?",
                new String[]{String.valueOf(frame)});
        if (cursor.getCount() > 0) {
            isFrameAvailable = true;
        }
        cursor.close();
        return isFrameAvailable;
    }

    public int getFrameAvailable(String name) {
        int count = 0;
        Cursor cursor = db.rawQuery("select * from " + FRAME_TABLE_NAME + " where " + FRAME_COLUMN_FRAME + "=?",
                new String[]{String.valueOf(name)});
        // Counts frames with this frame value across all sessions and users. moveToPosition(-1)
        // places the cursor before the first row, so the loop visits each row once; the result
        // equals the row count, or 0 when none match.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count;
    }

    public int getFile(String date, String time) {
        int count = 0;
        // Counts sessions of any user whose date and time strings both equal the arguments
        // exactly, using the same before-first loop as getFrameAvailable.
        Cursor cursor = db.rawQuery("select * from " + SESSION_TABLE_NAME + " where " + SESSION_COLUMN_DATE + " = ? and " + SESSION_COLUMN_TIME + " = ?",
                new String[]{String.valueOf(date), String.valueOf(time)});
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count;
    }
    /*End Frame Logic*/
}
