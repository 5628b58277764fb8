/*
 * Keeps the app's local SQLite data: workout sessions with their recorded frames, start-list
 * trees, run lists, rosters, user records and downloaded lookup tables such as activities,
 * countries, translations and device types. Every table has a create statement built from the
 * column-name fields; onCreate runs all of them, and onUpgrade adds tables and columns step by
 * step from older schema versions up to 15. The data methods reopen the shared database handle if
 * it is closed, then run one query, insert, update or delete; read methods turn each cursor row
 * into a model object through a matching to... converter. Several methods scope rows to the
 * current user by reading the "user_id" string from the default shared preferences. Locally
 * created sessions, start-list entries and run-list rows get ids cut from the current time, and
 * they carry flag columns that let later calls rename, keep or delete them apart from rows without
 * the flag.
 */
package soldarix.com.soldarix_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import soldarix.com.soldarix_android.activity.BaseActivity;
import soldarix.com.soldarix_android.model.ActivityItem;
import soldarix.com.soldarix_android.model.Athlete;
import soldarix.com.soldarix_android.model.Country;
import soldarix.com.soldarix_android.model.Device;
import soldarix.com.soldarix_android.model.LapRecord;
import soldarix.com.soldarix_android.model.RosterEntry;
import soldarix.com.soldarix_android.model.LocalSessionModel;
import soldarix.com.soldarix_android.model.Translation;
import soldarix.com.soldarix_android.model.TreeNode;
import soldarix.com.soldarix_android.model.UserDetails;
import soldarix.com.soldarix_android.model.UserSettings;
import soldarix.com.soldarix_android.model.Workout;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/** This class helps us create, read, update and delete SQLite entries **/
public class SoldarixDatabase extends SQLiteOpenHelper {

    // Database variables
    private SQLiteDatabase database;
    /**
     * Table names; every SQL string in this class is built by concatenating these names with the
     * column fields below, so renaming a field value changes the schema that new databases get but
     * not tables that already exist on a device.
     */
    private String sessionTable = "session";
    private String frameTable = "frame";
    private String studentTable = "student";
    private String rosterTable = "roster";
    private String localRosterListTable = "roster_list_local";
    private String activityTable = "activity";
    private String userDetailsTable = "userdetails";
    private String distanceTable = "distance";
    private String startListTable = "startlist";
    private String countryTable = "country";
    private String languageTable = "language";
    private String settingsTable = "settings";
    private String runListTable = "runlist";
    private String bleDeviceTypeTable = "ble_device_type";

    // Table session columns
    private String rowIdColumn = "row_id";
    /**
     * session_id is the value other tables and methods use to refer to a session, separate from
     * the autoincrement row_id; sessions flagged session-local get a time-derived value in
     * insertSession, and updateSessionIdAndClearFlags can later replace it.
     */
    private String sessionIdColumn = "session_id";
    private String userIdColumn = "user_id";
    private String usernameColumn = "username";
    private String sessionNameColumn = "session_name";
    private String imeiColumn = "imei";
    private String sportIdColumn = "sport_id";
    private String sportNameColumn = "sport_name";
    private String sportIconColumn = "sport_icon";
    private String dateColumn = "date";
    private String timeColumn = "time";
    private String startlistIdColumn = "startlist_id";
    private String distanceIdColumn = "distance_id";
    private String descriptionColumn = "description";
    private String sourceColumn = "source";
    private String noAthletesColumn = "no_athletes";
    private String frameCountColumn = "frame_count";
    private String sessionOpenColumn = "is_session_open";
    /**
     * These three flags are stored as integers restricted to 0 or 1 by CHECK constraints in the
     * create statement, while the other session columns are TEXT; an insert with any other value
     * fails.
     */
    private String watchSessionColumn = "is_Watch_Session";
    private String localColumn = "is_Local";
    private String sessionLocalColumn = "is_session_local";
    private String oldUserColumn = "is_old_user";
    private String existChipIdInitialColumn = "existChipIdInitial";
    private String liveColumn = "isLive";
    private String bleDeviceTypeColumn = "BLE_DEVICE_TYPE";
    private String sessionOwnerColumn = "session_owner";
    private String pathColumn = "path";
    private String latestAttemptNumberColumn = "latest_attempt_number";
    /**
     * Holds either a Gson JSON form of one RosterEntry or an empty string, written by
     * insertSession and updateSession and returned unparsed by getRosterData.
     */
    private String rosterDataColumn = "roster_data";

    /**
     * Table frame columns
     **/

    public String getSessionPath(int sessionId) {
        // database is null until openDatabase has run once, so openDatabase must be called before
        // this or any other data method; after that, a handle that has been closed is reopened
        // here.
        if (!database.isOpen()) {
            openDatabase();
        }

        String path = "";
        // Returns the path of the last matching row, or "" when no row has this session id; a row
        // whose path column was never set gives null from getString.
        Cursor cursor = database.rawQuery("select " + pathColumn + " from " + sessionTable +
                " where " + sessionIdColumn + " = " + sessionId, null);
        if (cursor.moveToLast()) {
            path = cursor.getString(cursor.getColumnIndex(pathColumn));
        }
        cursor.close();
        return path;
    }

    /**
     * Frame table columns; frame rows find their session by session_id, which the create statement
     * declares as a foreign key to the session table, and find their run-list row by
     * runSession_id.
     */
    private String frameIdColumn = "frame_id";
    private String frameSessionIdColumn = "session_id";
    private String frameColumn = "frame";
    private String frameSourceColumn = "source";
    private String initialNameColumn = "InitialName";
    private String lapsCountColumn = "lapscount";
    private String frameDistanceColumn = "distance";
    private String frameUserIdColumn = "user_id";
    private String positionColumn = "pos";
    private String runSessionIdColumn = "runSession_id";
    private String studentIdColumn = "student_id";
    private String attemptColumn = "attempt";

    /**
     * Student table columns; the table is created in onCreate and in the version 9 upgrade step.
     */
    private String idColumn = "id";
    private String studentSessionIdColumn = "session_id";
    private String athleteColumn = "athlete";
    private String studentNameColumn = "name";
    private String studentUserIdColumn = "user_id";
    private String studentAttemptColumn = "attempt";

    //Roster list
    private String rosterListIdColumn = "roster_list_id";
    /**
     * Shared by the roster and roster_list_local tables. In roster_list_local, rows with parent_id
     * '0' are the ones getLocalRosterEntriesForUser and deleteRosterListForUser select; other rows
     * are found through deleteRosterListByParent and getLocalRosterEntries by matching parent_id
     * to a list id.
     */
    private String parentIdColumn = "parent_id";
    private String rosterAthleteColumn = "athlete";
    private String rosterNameColumn = "name";
    private String rosterAttemptColumn = "attempt";
    private String rosterSessionIdColumn = "session_id";
    private String rosterUserIdColumn = "user_id";

    // Table activity columns
    private String activityIdColumn = "activity_id";
    private String activityIconColumn = "icon";
    private String activityNameColumn = "name";

    // Table userdetails columns
    private String emailColumn = "email_id";
    private String userNameColumn = "user_name";
    private String passwordColumn = "password";
    private String detailsUserIdColumn = "user_id";
    private String firstNameColumn = "firstname";
    private String lastNameColumn = "lastname";
    private String addressColumn = "address";
    private String zipColumn = "zip";
    private String cityColumn = "city";
    private String countryColumn = "country";
    private String genderColumn = "gender";
    private String dobColumn = "dob";
    private String initialColumn = "initial";
    private String preferredActivityColumn = "prefered_activity";
    private String profilePicColumn = "prfile_pic";
    /**
     * Defaults to 'no' both in the create statement and in the version 3 upgrade, so rows inserted
     * without a value and rows that existed before the upgrade read 'no'.
     */
    private String acceptPrivacyPolicyColumn = "accept_privacy_policy";
    private String authKeyColumn = "auth_key";
    private String socialEmailHideColumn = "is_social_email_hide";
    private String loginTypeColumn = "loginType";

    // Table distance columns
    private String distanceRecordIdColumn = "distance_id";
    private String templateNameColumn = "template_name";
    private String distanceUserIdColumn = "user_id";
    private String distanceValueColumn = "distance";

    // Table startlist columns
    private String startListEntryIdColumn = "start_list_id";
    /**
     * A parent_id of 0 marks a root entry of a user's start-list tree; insertStartListEntry gives
     * each child the start_list_id of the node it is added under as its parent_id.
     */
    private String startListParentIdColumn = "parent_id";
    private String startIdColumn = "start_id";
    private String startListInitialColumn = "initial";
    private String startListUserIdColumn = "user_id";
    private String startListCreatedAtColumn = "created_at";
    private String startListLocalColumn = "is_local";
    private String startListCreateLocalColumn = "is_create_local";
    /**
     * Added in the version 15 upgrade with default 0; insertStartListEntry always writes 0, while
     * insertStartListNode copies the node's own entry type.
     */
    private String entryTypeColumn = "entry_type";

    // Table country columns
    private String countryIdColumn = "country_id";
    private String countryNameColumn = "name";

    // Table language columns
    private String languageIdColumn = "languages_id";
    private String languageKeyColumn = "key";
    private String languageNameColumn = "name";
    private String languageCreatedAtColumn = "created_at";

    // Table settings columns
    private String settingsIdColumn = "settig_id";
    private String settingsUserIdColumn = "user_id";
    private String timeFormatColumn = "time_format";
    private String settingsDistanceColumn = "distance";
    private String speedColumn = "speed";
    private String languageColumn = "language";
    private String settingsBleDeviceTypeColumn = "BLE_DEVICE_TYPE";
    private String newsLetterColumn = "news_letter";
    private String fullScreenColumn = "full_screen";
    private String fullScreenTypeColumn = "full_screen_type";
    private String settingsCreatedAtColumn = "created_at";

    // Table runlist columns
    private String runListRunSessionIdColumn = "runSession_id";
    private String runListNameColumn = "name";
    private String runListSessionIdColumn = "session_id";
    private String runListUserIdColumn = "user_id";
    private String runListCreatedAtColumn = "created_at";
    private String runListActiveColumn = "isActive";
    private String runListCreateLocalColumn = "is_create_local";

    // Table ble_device_type columns
    private String bleKeyColumn = "key";
    private String bleNameColumn = "name";
    private String bleDeviceIdColumn = "device_id";

    // preferences
    SharedPreferences preferences;

    /** Create table queries **/

    // Create table session query
    private String createSessionTableSql = "CREATE TABLE IF NOT EXISTS " + sessionTable + "("
            + rowIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + sessionIdColumn + " INTEGER,"
            + userIdColumn + " TEXT,"
            + usernameColumn + " TEXT,"
            + sessionNameColumn + " TEXT,"
            + imeiColumn + " TEXT,"
            + sportIdColumn + " TEXT,"
            + sportNameColumn + " TEXT,"
            + sportIconColumn + " TEXT,"
            + dateColumn + " TEXT,"
            + timeColumn + " TEXT,"
            + startlistIdColumn + " TEXT,"
            + distanceIdColumn + " TEXT,"
            + descriptionColumn + " TEXT,"
            + sourceColumn + " TEXT,"
            + noAthletesColumn + " TEXT,"
            + sessionOpenColumn + " TEXT,"
            + frameCountColumn + " TEXT,"
            + watchSessionColumn + " INTEGER DEFAULT 0 check(" + watchSessionColumn + " IN (0,1)),"
            + localColumn + " INTEGER DEFAULT 0 check(" + localColumn + " IN (0,1)),"
            + sessionLocalColumn + " INTEGER DEFAULT 0 check(" + sessionLocalColumn + " IN (0,1)),"
            + oldUserColumn + " TEXT,"
            + existChipIdInitialColumn + " TEXT,"
            + liveColumn + " TEXT,"
            + bleDeviceTypeColumn + " TEXT,"
            + sessionOwnerColumn + " TEXT,"
            + pathColumn + " TEXT,"
            + latestAttemptNumberColumn + " TEXT,"
            + rosterDataColumn + " TEXT"
            + ")";

    // Create table frame query
    private String createFrameTableSql = "CREATE TABLE IF NOT EXISTS "
            + frameTable + "("
            + frameIdColumn + " TEXT,"
            + frameSessionIdColumn + " INTEGER,"
            + frameColumn + " TEXT,"
            + frameSourceColumn + " TEXT,"
            + initialNameColumn + " TEXT,"
            + lapsCountColumn + " TEXT,"
            + frameDistanceColumn + " TEXT,"
            + frameUserIdColumn + " TEXT,"
            + positionColumn + " INTEGER,"
            + runSessionIdColumn + " TEXT,"
            + studentIdColumn + " TEXT,"
            + attemptColumn + " TEXT,"
            + " FOREIGN KEY (" + frameSessionIdColumn + ") REFERENCES " + sessionTable + " (" + sessionIdColumn + "))";

    // Create table activity query
    private String createActivityTableSql = "CREATE TABLE IF NOT EXISTS "
            + activityTable + "("
            + activityIdColumn + " TEXT,"
            + activityIconColumn + " TEXT,"
            + activityNameColumn + " TEXT)";

    // Create table userdetails query
    private String createUserDetailsTableSql = "CREATE TABLE IF NOT EXISTS "
            + userDetailsTable + "("
            + emailColumn + " TEXT,"
            + userNameColumn + " TEXT,"
            + passwordColumn + " TEXT,"
            + detailsUserIdColumn + " TEXT,"
            + firstNameColumn + " TEXT,"
            + lastNameColumn + " TEXT,"
            + addressColumn + " TEXT,"
            + zipColumn + " TEXT,"
            + cityColumn + " TEXT,"
            + countryColumn + " TEXT,"
            + genderColumn + " TEXT,"
            + dobColumn + " TEXT,"
            + initialColumn + " TEXT,"
            + preferredActivityColumn + " TEXT,"
            + profilePicColumn + " TEXT,"
            + acceptPrivacyPolicyColumn + " TEXT DEFAULT 'no',"
            + authKeyColumn + " TEXT,"
            + socialEmailHideColumn + " TEXT,"
            + loginTypeColumn + " TEXT)";

    // Create table distance query
    private String createDistanceTableSql = "CREATE TABLE IF NOT EXISTS "
            + distanceTable + "("
            + distanceRecordIdColumn + " TEXT,"
            + templateNameColumn + " TEXT,"
            + distanceUserIdColumn + " TEXT,"
            + distanceValueColumn + " TEXT)";

    // Create table startlist query
    private String createStartListTableSql = "CREATE TABLE IF NOT EXISTS " + startListTable + "("
            + startListEntryIdColumn + " INTEGER,"
            + startListParentIdColumn + " INTEGER,"
            + startIdColumn + " TEXT,"
            + startListInitialColumn + " TEXT,"
            + startListUserIdColumn + " TEXT,"
            + startListCreatedAtColumn + " TEXT,"
            + entryTypeColumn + " INTEGER DEFAULT 0,"
            + startListLocalColumn + " INTEGER DEFAULT 0 check(" + startListLocalColumn + " IN (0,1)),"
            + startListCreateLocalColumn + " INTEGER DEFAULT 0 check(" + startListCreateLocalColumn + " IN (0,1)))";

    // Create table country query
    private String createCountryTableSql = "CREATE TABLE IF NOT EXISTS "
            + countryTable + "("
            + countryIdColumn + " TEXT,"
            + countryNameColumn + " TEXT)";

    // Create table language query
    private String createLanguageTableSql = "CREATE TABLE IF NOT EXISTS " + languageTable + "("
            + languageIdColumn + " TEXT,"
            + languageKeyColumn + " TEXT,"
            + languageNameColumn + " TEXT,"
            + languageCreatedAtColumn + " TEXT)";

    // Create table settings query
    private String createSettingsTableSql = "CREATE TABLE IF NOT EXISTS " + settingsTable + "("
            + settingsIdColumn + " TEXT,"
            + settingsUserIdColumn + " TEXT,"
            + timeFormatColumn + " TEXT,"
            + settingsDistanceColumn + " TEXT,"
            + speedColumn + " TEXT,"
            + languageColumn + " TEXT,"
            + settingsBleDeviceTypeColumn + " TEXT,"
            + newsLetterColumn + " TEXT,"
            + fullScreenColumn + " TEXT,"
            + fullScreenTypeColumn + " TEXT,"
            + settingsCreatedAtColumn + " TEXT)";

    // Create table runlist query
    private String createRunListTableSql = "CREATE TABLE IF NOT EXISTS " + runListTable + "("
            + runListRunSessionIdColumn + " TEXT,"
            + runListNameColumn + " TEXT,"
            + runListSessionIdColumn + " TEXT,"
            + runListUserIdColumn + " TEXT,"
            + runListActiveColumn + " TEXT,"
            + runListCreatedAtColumn + " TEXT,"
            + runListCreateLocalColumn + " INTEGER DEFAULT 0 check(" + runListCreateLocalColumn + " IN (0,1)))";

    /**
     * Student table: all columns are TEXT, including the session id, so its session ids are stored
     * as text rather than as the INTEGER used by the session and frame tables.
     */
    private String createStudentTableSql = "CREATE TABLE IF NOT EXISTS " + studentTable + "("
            + idColumn + " TEXT,"
            + studentSessionIdColumn + " TEXT,"
            + athleteColumn + " TEXT,"
            + studentNameColumn + " TEXT,"
            + studentUserIdColumn + " TEXT,"
            + studentAttemptColumn + " TEXT)";

    /**
     * Roster table: one row per entry per session, with attempt as an INTEGER that
     * updateRosterAttempt sets and resetRosterAttempts puts back to 0.
     */
    private String createRosterTableSql = "CREATE TABLE IF NOT EXISTS " + rosterTable + "("
            + rosterListIdColumn + " TEXT,"
            + parentIdColumn + " TEXT,"
            + rosterNameColumn + " TEXT,"
            + rosterAthleteColumn + " TEXT,"
            + rosterAttemptColumn + " INTEGER,"
            + rosterSessionIdColumn + " TEXT)";

    /**
     * Local roster table: unlike the roster table it has a user_id column and no attempt or
     * session_id columns, which is why its rows are read with toRosterEntry rather than
     * toRosterEntryWithAttempt.
     */
    private String createLocalRosterListTableSql = "CREATE TABLE IF NOT EXISTS " + localRosterListTable + "("
            + rosterListIdColumn + " TEXT,"
            + parentIdColumn + " TEXT,"
            + rosterNameColumn + " TEXT,"
            + rosterAthleteColumn + " TEXT,"
            + rosterUserIdColumn + " TEXT)";

    // Create table ble_device_type query
    private String createBleDeviceTypeTableSql = "CREATE TABLE IF NOT EXISTS " + bleDeviceTypeTable + "("
            + bleDeviceIdColumn + " INTEGER,"
            + bleKeyColumn + " TEXT,"
            + bleNameColumn + " TEXT)";

    public SoldarixDatabase(Context context) {
        // Database file "Soldarix" at schema version 15; SQLiteOpenHelper runs onCreate for a new
        // file and onUpgrade when the stored version is lower, at the first getWritableDatabase
        // call.
        super(context, "Soldarix", null, 15);
        // The string stored under "user_id" identifies the current user for the methods that scope
        // rows to that user; when it is missing, "" is used and only rows with an empty user id
        // match.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Utility functions
    public void openDatabase() {
        // getWritableDatabase hands back the helper's cached handle while it stays open, so
        // calling this again is cheap; the first call is where onCreate or onUpgrade runs.
        database = getWritableDatabase();
    }

    // Creates a country object from a cursor
    public Country toCountry(Cursor c) {
        // Columns are looked up by name, so the cursor must come from a select that includes them;
        // a missing column gives index -1 and reading it fails.
        Country country = new Country();
        country.setCountryId(c.getString(c.getColumnIndex(this.countryIdColumn)));
        country.setName(c.getString(c.getColumnIndex(this.countryNameColumn)));

        return country;
    }

    // Creates a session object from a cursor
    public LocalSessionModel toSessionRecord(Cursor c) {
        LocalSessionModel session = new LocalSessionModel();
        // Copies every session column except row_id, latest_attempt_number and roster_data; the
        // three 0/1 flag columns are read as ints and the rest as strings.
        session.setSession_id(c.getInt(c.getColumnIndex(this.sessionIdColumn)));
        session.setUser_id(c.getString(c.getColumnIndex(this.userIdColumn)));
        session.setUsername(c.getString(c.getColumnIndex(this.usernameColumn)));
        session.setSession_name(c.getString(c.getColumnIndex(this.sessionNameColumn)));
        session.setImei(c.getString(c.getColumnIndex(this.imeiColumn)));
        session.setSport_id(c.getString(c.getColumnIndex(this.sportIdColumn)));
        session.setSport_name(c.getString(c.getColumnIndex(this.sportNameColumn)));
        session.setSport_icon(c.getString(c.getColumnIndex(this.sportIconColumn)));
        session.setDate(c.getString(c.getColumnIndex(this.dateColumn)));
        session.setTime(c.getString(c.getColumnIndex(this.timeColumn)));
        session.setStartlist_id(c.getString(c.getColumnIndex(this.startlistIdColumn)));
        session.setDistance_id(c.getString(c.getColumnIndex(this.distanceIdColumn)));
        session.setDescription(c.getString(c.getColumnIndex(this.descriptionColumn)));
        session.setSource(c.getString(c.getColumnIndex(this.sourceColumn)));
        session.setNo_athletes(c.getString(c.getColumnIndex(this.noAthletesColumn)));
        session.setFrame_count(c.getString(c.getColumnIndex(this.frameCountColumn)));
        session.setIs_session_open(c.getString(c.getColumnIndex(this.sessionOpenColumn)));
        session.setIs_Watch_Session(c.getInt(c.getColumnIndex(this.watchSessionColumn)));
        session.setIs_Local(c.getInt(c.getColumnIndex(this.localColumn)));
        session.setIs_session_Local(c.getInt(c.getColumnIndex(this.sessionLocalColumn)));
        session.setIsOldUser(c.getString(c.getColumnIndex(this.oldUserColumn)));
        session.setExitChipIdInitial(c.getString(c.getColumnIndex(this.existChipIdInitialColumn)));
        session.setIsLive(c.getString(c.getColumnIndex(this.liveColumn)));
        session.setBLE_DEVICE_TYPE(c.getString(c.getColumnIndex(this.bleDeviceTypeColumn)));
        session.setSession_owner(c.getString(c.getColumnIndex(this.sessionOwnerColumn)));
        // The path column fills the model's download path, the same value getSessionPath returns
        // and updateSessionPath writes.
        session.setDownload_path(c.getString(c.getColumnIndex(this.pathColumn)));

        return session;
    }

    // Creates a device object from a cursor
    public Device toDevice(Cursor c) {
        Device device = new Device();
        device.setDeviceId(c.getInt(c.getColumnIndex(this.bleDeviceIdColumn)));
        device.setKey(c.getString(c.getColumnIndex(this.bleKeyColumn)));
        device.setName(c.getString(c.getColumnIndex(this.bleNameColumn)));

        return device;
    }

    // Creates a roster entry object from a cursor
    public RosterEntry toRosterEntry(Cursor c) {
        // Used for roster_list_local rows, which have no attempt column, so the entry's attempt is
        // not set here.
        RosterEntry entry = new RosterEntry();
        entry.setRosterListId(c.getString(c.getColumnIndex(this.rosterListIdColumn)));
        entry.setParentId(c.getString(c.getColumnIndex(this.parentIdColumn)));
        entry.setAthlete(c.getString(c.getColumnIndex(this.rosterAthleteColumn)));
        entry.setName(c.getString(c.getColumnIndex(this.rosterNameColumn)));

        return entry;
    }

    // Creates a roster entry object with attempt from a cursor
    public RosterEntry toRosterEntryWithAttempt(Cursor c) {
        // Used for roster table rows, where attempt is an INTEGER column that updateRosterAttempt
        // and resetRosterAttempts change.
        RosterEntry entry = new RosterEntry();
        entry.setRosterListId(c.getString(c.getColumnIndex(this.rosterListIdColumn)));
        entry.setParentId(c.getString(c.getColumnIndex(this.parentIdColumn)));
        entry.setName(c.getString(c.getColumnIndex(this.rosterNameColumn)));
        entry.setAthlete(c.getString(c.getColumnIndex(this.rosterAthleteColumn)));
        entry.setAttempt(c.getInt(c.getColumnIndex(this.rosterAttemptColumn)));

        return entry;
    }

    // Creates an athlete object from a cursor
    public Athlete toAthlete(Cursor c) {
        Athlete athlete = new Athlete();
        // Reads a run-list row; isActive is copied as stored text, with no conversion.
        athlete.setRunSessionId(c.getString(c.getColumnIndex(this.runListRunSessionIdColumn)));
        athlete.setName(c.getString(c.getColumnIndex(this.runListNameColumn)));
        athlete.setSessionId(c.getString(c.getColumnIndex(this.runListSessionIdColumn)));
        athlete.setUserId(c.getString(c.getColumnIndex(this.runListUserIdColumn)));
        athlete.setActive(c.getString(c.getColumnIndex(this.runListActiveColumn)));
        athlete.setCreatedAt(c.getString(c.getColumnIndex(this.runListCreatedAtColumn)));
        // createLocal is true only when is_create_local holds exactly 1, the value insertRunList
        // writes for locally created rows.
        athlete.setCreateLocal((c.getInt(c.getColumnIndex(this.runListCreateLocalColumn)) == 1));

        return athlete;
    }

    // Creates a user setting object from a cursor
    public UserSettings toUserSettings(Cursor c) {
        UserSettings userSettings = new UserSettings();
        userSettings.setSettingId(c.getString(c.getColumnIndex(this.settingsIdColumn)));
        userSettings.setUserId(c.getString(c.getColumnIndex(this.settingsUserIdColumn)));
        userSettings.setTimeFormat(c.getString(c.getColumnIndex(this.timeFormatColumn)));
        userSettings.setDistance(c.getString(c.getColumnIndex(this.settingsDistanceColumn)));
        userSettings.setSpeed(c.getString(c.getColumnIndex(this.speedColumn)));
        userSettings.setLanguage(c.getString(c.getColumnIndex(this.languageColumn)));
        userSettings.setBleDeviceType(c.getString(c.getColumnIndex(this.settingsBleDeviceTypeColumn)));
        userSettings.setNewsLetter(c.getString(c.getColumnIndex(this.newsLetterColumn)));
        userSettings.setFullScreenLive(c.getString(c.getColumnIndex(this.fullScreenColumn)));
        userSettings.setFullScreenType(c.getString(c.getColumnIndex(this.fullScreenTypeColumn)));
        userSettings.setCreatedAt(c.getString(c.getColumnIndex(this.settingsCreatedAtColumn)));

        return userSettings;
    }

    // Creates a frame object from a cursor
    public LapRecord toLapRecord(Cursor c) {
        LapRecord lapRecord = new LapRecord();
        // session_id and pos are INTEGER columns read as ints and turned back into strings, the
        // reverse of insertLapRecord, which parses both with Integer.parseInt; a stored session id
        // 42 comes back as "42".
        lapRecord.setSessionId(String.valueOf(c.getInt(c.getColumnIndex(this.frameSessionIdColumn))));
        lapRecord.setFrameId(c.getString(c.getColumnIndex(this.frameIdColumn)));
        lapRecord.setFrame(c.getString(c.getColumnIndex(this.frameColumn)));
        lapRecord.setInitialName(c.getString(c.getColumnIndex(this.initialNameColumn)));
        lapRecord.setLapsCount(c.getString(c.getColumnIndex(this.lapsCountColumn)));
        lapRecord.setDistance(c.getString(c.getColumnIndex(this.frameDistanceColumn)));
        lapRecord.setUserId(c.getString(c.getColumnIndex(this.frameUserIdColumn)));
        lapRecord.setPosition(String.valueOf(c.getInt(c.getColumnIndex(this.positionColumn))));
        lapRecord.setRunSessionId(c.getString(c.getColumnIndex(this.runSessionIdColumn)));
        lapRecord.setStudentId(c.getString(c.getColumnIndex(this.studentIdColumn)));
        lapRecord.setAttempt(c.getString(c.getColumnIndex(this.attemptColumn)));

        return lapRecord;
    }

    // Creates a start list or tree node object from a cursor
    public TreeNode toTreeNode(Cursor c) {
        TreeNode treeNode = new TreeNode();
        // start_list_id is read as an int and kept as a string, while parent_id stays an int, so
        // callers compare a child's parent id with Integer.parseInt of a root's start list id.
        treeNode.setStartListId(String.valueOf(c.getInt(c.getColumnIndex(this.startListEntryIdColumn))));
        treeNode.setParentId(c.getInt(c.getColumnIndex(this.startListParentIdColumn)));
        treeNode.setStartId(c.getString(c.getColumnIndex(this.startIdColumn)));
        treeNode.setInitial(c.getString(c.getColumnIndex(this.startListInitialColumn)));
        treeNode.setUserId(c.getString(c.getColumnIndex(this.startListUserIdColumn)));
        treeNode.setEntryType(c.getInt(c.getColumnIndex(this.entryTypeColumn)));
        treeNode.setCreatedAt(c.getString(c.getColumnIndex(this.startListCreatedAtColumn)));
        // The is_local flag becomes the node's enabled state and is_create_local its expanded
        // state; insertStartListNode writes them back with the same pairing, so a node read here
        // and inserted again keeps both flags.
        treeNode.setEnabled((c.getInt(c.getColumnIndex(this.startListLocalColumn)) == 1));
        treeNode.setExpanded((c.getInt(c.getColumnIndex(this.startListCreateLocalColumn)) == 1));

        return treeNode;
    }

    // Creates a user details object from a cursor
    public UserDetails toUserDetails(Cursor c) {
        UserDetails details = new UserDetails();
        // Reads every userdetails column, including the stored password and auth key, into one
        // UserDetails object.
        details.setEmail(c.getString(c.getColumnIndex(this.emailColumn)));
        details.setUserName(c.getString(c.getColumnIndex(this.userNameColumn)));
        details.setPassword(c.getString(c.getColumnIndex(this.passwordColumn)));
        details.setUserId(c.getString(c.getColumnIndex(this.detailsUserIdColumn)));
        details.setFirstName(c.getString(c.getColumnIndex(this.firstNameColumn)));
        details.setLastName(c.getString(c.getColumnIndex(this.lastNameColumn)));
        details.setAddress(c.getString(c.getColumnIndex(this.addressColumn)));
        details.setZip(c.getString(c.getColumnIndex(this.zipColumn)));
        details.setCity(c.getString(c.getColumnIndex(this.cityColumn)));
        details.setCountry(c.getString(c.getColumnIndex(this.countryColumn)));
        details.setGender(c.getString(c.getColumnIndex(this.genderColumn)));
        details.setDob(c.getString(c.getColumnIndex(this.dobColumn)));
        details.setInitial(c.getString(c.getColumnIndex(this.initialColumn)));
        details.setPreferredActivity(c.getString(c.getColumnIndex(this.preferredActivityColumn)));
        details.setProfilePic(c.getString(c.getColumnIndex(this.profilePicColumn)));
        details.setAcceptPrivacyPolicy(c.getString(c.getColumnIndex(this.acceptPrivacyPolicyColumn)));
        details.setAuthKey(c.getString(c.getColumnIndex(this.authKeyColumn)));
        details.setSocialEmailHide(c.getString(c.getColumnIndex(this.socialEmailHideColumn)));
        details.setLoginType(c.getString(c.getColumnIndex(this.loginTypeColumn)));

        return details;
    }

    // Creates an activity object from a cursor
    public ActivityItem toActivityItem(Cursor c) {
        ActivityItem activityItem = new ActivityItem();
        activityItem.setActivityId(c.getString(c.getColumnIndex(this.activityIdColumn)));
        activityItem.setIcon(c.getString(c.getColumnIndex(this.activityIconColumn)));
        activityItem.setName(c.getString(c.getColumnIndex(this.activityNameColumn)));

        return activityItem;
    }

    // Creates a workout object from a cursor
    public Workout toWorkout(Cursor c) {
        Workout workout = new Workout();
        // Workouts live in the distance table: distance_id becomes the workout id, template_name
        // the template, and the distance column the distance value.
        workout.setId(c.getString(c.getColumnIndex(this.distanceRecordIdColumn)));
        workout.setTemplate(c.getString(c.getColumnIndex(this.templateNameColumn)));
        workout.setUserId(c.getString(c.getColumnIndex(this.distanceUserIdColumn)));
        workout.setDistance(c.getString(c.getColumnIndex(this.distanceValueColumn)));

        return workout;
    }

    // Creates a translation object from a cursor
    public Translation toTranslation(Cursor c) {
        Translation translation = new Translation();
        // The language table's name column fills the translation's translated name, and key holds
        // the lookup key for that text.
        translation.setLanguagesId(c.getString(c.getColumnIndex(this.languageIdColumn)));
        translation.setKey(c.getString(c.getColumnIndex(this.languageKeyColumn)));
        translation.setTranslateName(c.getString(c.getColumnIndex(this.languageNameColumn)));
        translation.setCreatedAt(c.getString(c.getColumnIndex(this.languageCreatedAtColumn)));

        return translation;
    }

    // Get all activities
    public ArrayList<ActivityItem> getAllActivities() {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<ActivityItem> data = new ArrayList<>();

        // The moveToFirst and isAfterLast loop also covers an empty table: moveToFirst fails, the
        // cursor already counts as after the last row, and an empty list is returned. The other
        // list getters follow the same pattern.
        Cursor c = database.rawQuery("select * from " + this.activityTable, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ActivityItem activityItem = toActivityItem(c);
            data.add(activityItem);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    // Get all countries
    public ArrayList<Country> getAllCountries() {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<Country> data = new ArrayList<>();

        // Rows come back in the order SQLite returns them, with no ORDER BY; insertCountry appends
        // rows and deleteCountries clears them.
        Cursor c = database.rawQuery("select * from " + this.countryTable, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Country country = toCountry(c);
            data.add(country);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    // Get all run list entries for a session
    public ArrayList<Athlete> getRunList(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<Athlete> athleteData = new ArrayList<>();

        // Matches every run-list row of the session whatever its is_create_local flag;
        // getRunListActive narrows this to rows flagged 1.
        Cursor c = database.rawQuery("select * from " + this.runListTable + " where " + this.runListSessionIdColumn + " = ?", new String[]{String.valueOf(sessionId)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Athlete athlete = toAthlete(c);
            athleteData.add(athlete);
            c.moveToNext();
        }
        c.close();

        return athleteData;
    }

    public ArrayList<Athlete> getRunListActive(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<Athlete> athleteData = new ArrayList<>();

        // Filters on is_create_local = 1, not on the isActive column, so it returns rows that
        // insertRunList stored as locally created and that updateRunList has not yet cleared.
        Cursor c = database.rawQuery("select * from " + this.runListTable + " where " + this.runListSessionIdColumn + " = ?" + " AND " + this.runListCreateLocalColumn + " = 1", new String[]{String.valueOf(sessionId)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Athlete athlete = toAthlete(c);
            athleteData.add(athlete);
            c.moveToNext();
        }
        c.close();

        return athleteData;
    }

    // Get all frames of a session
    public ArrayList<LapRecord> getFramesForSession(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<LapRecord> frames = new ArrayList<>();

        // Frames come back in SQLite's row order, with no ORDER BY; an unknown session id gives an
        // empty list.
        Cursor c = database.rawQuery("select * from " + this.frameTable + " where " + this.frameSessionIdColumn + " = " + sessionId, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            LapRecord frame = toLapRecord(c);
            frames.add(frame);
            c.moveToNext();
        }
        c.close();

        return frames;
    }

    // Get all sessions of a user, newest first
    public ArrayList<LocalSessionModel> getSessionsForUser(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<LocalSessionModel> allSessions = new ArrayList<>();

        // date and time are TEXT, so the descending sort compares strings: "9:05" sorts before
        // "10:00" because '9' is greater than '1', and the order is newest first only for
        // fixed-width formats that put the largest unit first.
        Cursor c = database.rawQuery("select * from " + this.sessionTable + " where " + this.userIdColumn + " = ?" + " order by " + this.dateColumn + " desc," + this.timeColumn + " desc", new String[]{String.valueOf(userId)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            LocalSessionModel session = toSessionRecord(c);
            allSessions.add(session);
            c.moveToNext();
        }
        c.close();

        return allSessions;
    }

    // Get all translations
    public ArrayList<Translation> getAllTranslations() {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<Translation> data = new ArrayList<>();

        // Returns every stored translation; deleteLanguages clears the table and insertTranslation
        // adds rows one by one, with no duplicate check.
        Cursor c = database.rawQuery("select * from " + this.languageTable, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Translation translation = toTranslation(c);
            data.add(translation);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    // Get all ble device types
    public ArrayList<Device> getAllDevices() {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<Device> data = new ArrayList<>();

        // Returns every stored BLE device type, read through toDevice.
        Cursor c = database.rawQuery("select * from " + this.bleDeviceTypeTable, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Device bleDevice = toDevice(c);
            data.add(bleDevice);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    // Get all workouts of a user
    public ArrayList<Workout> getWorkouts(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<Workout> workouts = new ArrayList<>();

        // Returns the user's rows from the distance table as Workout objects; deleteDistances
        // removes the same set.
        String sql = "select * from " + this.distanceTable + " where " + this.distanceUserIdColumn + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(userId)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Workout workout = toWorkout(c);
            workouts.add(workout);
            c.moveToNext();
        }
        c.close();

        return workouts;
    }

    // Is a start list entry a root node
    public boolean isRootStartListEntry(int startListId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // An id of 0 counts as root without a query, matching the parent_id 0 that root entries
        // carry; any other id is root only if a row with that start_list_id has parent_id 0.
        if (startListId == 0) {
            return true;
        }

        String sql = "select * from " + this.startListTable + " where " + startListEntryIdColumn + " = " + startListId + " AND " + this.startListParentIdColumn + " =0";
        Cursor c = database.rawQuery(sql, null);

        return hasRows(c);
    }

    // Does a child of a start list entry have this initial
    public boolean hasStartListInitial(int startListId, String value) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Looks only at children of the given entry, comparing the initial column exactly; hasRows
        // closes the cursor before returning.
        String sql = "select * from " + this.startListTable + " where " + this.startListParentIdColumn + " = " + startListId + " AND " + this.startListInitialColumn + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(value)});

        return hasRows(c);
    }

    // Is a workout distance present or not
    public boolean hasDistanceRecord(String id) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // An id equal to "0", ignoring case, is reported as present without reading the table, the
        // same shortcut isRootStartListEntry takes for id 0.
        if (id.equalsIgnoreCase("0")) {
            return true;
        }

        String sql = "select * from " + this.distanceTable + " where " + this.distanceRecordIdColumn + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{id});

        return hasRows(c);
    }

    // Does a child of a start list entry have this start id
    public boolean startListExists(int startListId, String chipId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // chipId is compared against the start_id column of the entry's children only; root
        // entries with the same start id do not count.
        String sql = "select * from " + this.startListTable + " where " + this.startListParentIdColumn + " = " + startListId + " AND " + this.startIdColumn + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(chipId)});

        return hasRows(c);
    }

    // Does the current user have a root start list entry with this start id
    public boolean hasStartIdForUser(String startId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Checks only the current user's root entries, taking the user id from preferences rather
        // than from a parameter.
        String sql = "select * from " + this.startListTable + " where " + this.startListUserIdColumn + " = ? AND " + this.startIdColumn + " = ? AND " + this.startListParentIdColumn + " = 0";
        Cursor c = database.rawQuery(sql, new String[]{preferences.getString("user_id", ""), String.valueOf(startId)});

        return hasRows(c);
    }

    // Does a start id exist for another entry under the same parent
    public boolean hasOtherStartListEntry(int parentId, int startListEntryId, String startId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Excludes the entry being edited by its own id, so keeping its current start id is not a
        // clash; with parent 7, entry 12 and start id "A", the result is true only if a child of 7
        // other than 12 has start_id "A".
        String sql = "select * from " + this.startListTable + " where " + this.startListEntryIdColumn + " != " + startListEntryId + " AND " + this.startListParentIdColumn + " = " + parentId + " AND " + this.startIdColumn + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(startId)});

        return hasRows(c);
    }

    // Does the same initial exist for another entry under the same parent
    public boolean hasOtherStartListInitial(int parentId, int startListEntryId, String initial) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Same test as hasOtherStartListEntry but on the initial column: true only if a sibling
        // under parentId, other than startListEntryId, already uses this initial.
        String sql = "select * from " + this.startListTable + " where " + this.startListEntryIdColumn + " != " + startListEntryId + " AND " + this.startListParentIdColumn + " = " + parentId + " AND " + this.startListInitialColumn + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(initial)});

        return hasRows(c);
    }

    // Does a session belong to the current user
    public boolean hasSessionForUser(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // True when a session row with this id has the current user's id from preferences; rows of
        // other users with the same session id do not count.
        String sql = "select * from " + this.sessionTable + " where " + this.userIdColumn + " = ? AND " + this.sessionIdColumn + " = " + sessionId;
        Cursor c = database.rawQuery(sql, new String[]{preferences.getString("user_id", "")});

        return hasRows(c);
    }

    // Is a frame played in the same session
    public boolean frameExists(int sessionId, String frame) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Compares the full frame text exactly, within one session only; countFramesForFrame does
        // the same count across all sessions.
        String sql = "select * from " + this.frameTable + " where " + this.frameSessionIdColumn + " = " + sessionId + " AND " + this.frameColumn + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(frame)});

        return hasRows(c);
    }

    // Count sessions for a date time
    public int countSessionsAt(String date, String time) {
        if (!database.isOpen()) {
            openDatabase();
        }

        int count = 0;

        Cursor c = database.rawQuery("select * from " + this.sessionTable + " where " + this.dateColumn + " = ?" +
                " and " + this.timeColumn + " = ?", new String[]{String.valueOf(date), String.valueOf(time)});
        // Counts by stepping through the matching rows; date and time must equal the stored
        // strings exactly, so "9:05" and "09:05" count as different times.
        while (c.moveToNext()) {
            count++;
        }
        c.close();

        return count;
    }

    // Count frames with this frame value
    public int countFramesForFrame(String frame) {
        if (!database.isOpen()) {
            openDatabase();
        }

        int count = 0;

        // Counts matching frames in every session, not just one.
        Cursor c = database.rawQuery("select * from " + this.frameTable + " where " + this.frameColumn + "=?", new String[]{String.valueOf(frame)});
        while (c.moveToNext()) {
            count++;
        }
        c.close();

        return count;
    }

    // Session id of the last session row
    public int getMaxSessionId() {
        if (!database.isOpen()) {
            openDatabase();
        }

        int maxSessionId = 0;
        // Selects every session_id with no ORDER BY and keeps the one in the last cursor row; an
        // empty table gives 0.
        Cursor c = database.rawQuery("select " + sessionIdColumn + " from " + sessionTable, null);
        if (c.moveToLast()) {
            maxSessionId = c.getInt(c.getColumnIndex(sessionIdColumn));
        }
        c.close();

        return maxSessionId;
    }

    // Get distance id for a session
    public String getSessionDistanceId(int sessionId) {
        String data = null;
        if (!this.database.isOpen()) {
            openDatabase();
        }

        // The loop keeps the value of the last matching row, so duplicate session ids resolve to
        // the last one; with no match the result is null.
        Cursor c = this.database.rawQuery("select " + this.distanceIdColumn + " from " + this.sessionTable + " where " + this.sessionIdColumn + " = " + sessionId, null);
        while (c.moveToNext()) {
            data = c.getString(c.getColumnIndex(this.distanceIdColumn));
        }
        c.close();

        return data;
    }

    // Get start list id for a session
    public String getSessionStartListId(int sessionId) {
        String data = null;
        if (!this.database.isOpen()) {
            openDatabase();
        }

        // Same last-row rule as getSessionDistanceId: null when no session has this id.
        Cursor c = this.database.rawQuery("select " + this.startlistIdColumn + " from " + this.sessionTable + " where " + this.sessionIdColumn + " = " + sessionId, null);
        while (c.moveToNext()) {
            data = c.getString(c.getColumnIndex(this.startlistIdColumn));
        }
        c.close();

        return data;
    }

    // Get exist chip id columns for a session
    public ArrayList<String> getExistChipIds(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<String> existChipIdInitial = new ArrayList<>();

        // Takes the stored string of the last matching row and hands it to
        // BaseActivity.splitStrings; with no matching row the empty list created above is
        // returned.
        Cursor c = database.rawQuery("select " + this.existChipIdInitialColumn + " from " + this.sessionTable + " where " + this.sessionIdColumn + " = " + sessionId, null);
        if (c.moveToLast()) {
            String existValues = c.getString(c.getColumnIndex(this.existChipIdInitialColumn));
            existChipIdInitial = BaseActivity.splitStrings(existValues);
        }
        c.close();

        return existChipIdInitial;
    }

    // Get activity name for an activity id
    public String getActivityName(String activityId) {
        String activityName = "";
        if (!database.isOpen()) {
            openDatabase();
        }

        // Returns "" when no activity has this id; with duplicate ids, moveToLast picks the last
        // row.
        Cursor cursor = database.rawQuery("select " + this.activityNameColumn + " from " + this.activityTable + " where " + this.activityIdColumn + " = ?", new String[]{String.valueOf(activityId)});
        if (cursor.moveToLast()) {
            activityName = cursor.getString(cursor.getColumnIndex(this.activityNameColumn));
        }
        cursor.close();

        return activityName;
    }

    // Get activity icon for an activity id
    public String getActivityIcon(String activityId) {
        String activityIcon = "";
        if (!database.isOpen()) {
            openDatabase();
        }

        // Same lookup as getActivityName but for the icon column, again "" when the id is unknown.
        Cursor cursor = database.rawQuery("select " + this.activityIconColumn + " from " + this.activityTable + " where " + this.activityIdColumn + " = ?", new String[]{String.valueOf(activityId)});
        if (cursor.moveToLast()) {
            activityIcon = cursor.getString(cursor.getColumnIndex(this.activityIconColumn));
        }
        cursor.close();

        return activityIcon;
    }

    // Last recorded local session
    public LocalSessionModel getLastLocalSession(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        LocalSessionModel lastSession;

        String sql = "select * from " + this.sessionTable + " where " + this.userIdColumn + " = ? AND " + this.localColumn + " = 1";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(userId)});
        // Jumps to the last row with is_Local = 1 for this user; callers must make sure such a row
        // exists, because with none the position is -1 and toSessionRecord cannot read it.
        c.moveToPosition(c.getCount() - 1);
        lastSession = toSessionRecord(c);
        c.close();

        return lastSession;
    }

    // Insert/Create/Add queries

    // Add a new child entry under a start list node
    public void insertStartListEntry(String initial, String startId, TreeNode node) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // The id is the current millisecond count with its first four digits dropped:
        // "1234567890123" becomes 567890123. While the count has 13 digits the rest has 9, at most
        // 999999999, which fits an int.
        values.put(this.startListEntryIdColumn, Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(4)));
        // The new row becomes a child of the given node: its parent_id is the node's start list
        // id, a numeric string stored in an INTEGER column.
        values.put(this.startListParentIdColumn, node.getStartListId());
        // The first string argument goes to the start_id column and the second to the initial
        // column; updateStartListEntry uses the same pairing, so callers pass the two values in
        // this order.
        values.put(this.startIdColumn, initial);
        values.put(this.startListInitialColumn, startId);
        values.put(this.entryTypeColumn, 0);
        values.put(this.startListUserIdColumn, preferences.getString("user_id", ""));
        // New children are flagged is_local 1; created_at is not set and stays NULL.
        values.put(this.startListLocalColumn, 1);

        database.insert(startListTable, null, values);
    }

    // Create a new BLE device type
    public void insertDevice(Device device) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Appends one device type row without a duplicate check; deleteDevices clears the whole
        // table.
        values.put(this.bleDeviceIdColumn, device.getDeviceId());
        values.put(this.bleKeyColumn, device.getKey());
        values.put(this.bleNameColumn, device.getName());

        database.insert(bleDeviceTypeTable, null, values);
    }

    // Add a translation
    public void insertTranslation(Translation translation) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Appends one translation row without a duplicate check; getAllTranslations returns every
        // row, so repeated inserts show up more than once.
        values.put(this.languageIdColumn, translation.getLanguagesId());
        values.put(this.languageKeyColumn, translation.getKey());
        values.put(this.languageNameColumn, translation.getTranslateName());
        values.put(this.languageCreatedAtColumn, translation.getCreatedAt());

        database.insert(languageTable, null, values);
    }

    // Create a new workout
    public void insertWorkout(Workout workout) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Workouts are stored in the distance table, so the workout id fills distance_id and its
        // template fills template_name.
        values.put(this.distanceRecordIdColumn, workout.getId());
        values.put(this.templateNameColumn, workout.getTemplate());
        values.put(this.distanceUserIdColumn, workout.getUserId());
        values.put(this.distanceValueColumn, workout.getDistance());

        database.insert(distanceTable, null, values);
    }

    // Add a roster entry for a session
    public void insertRosterEntry(RosterEntry entry, String sessionId) {
        // The values are built before the handle is checked; ContentValues is separate from the
        // database, so the order of these two steps does not matter.
        ContentValues values = new ContentValues();
        values.put(this.rosterListIdColumn, entry.getRosterListId());
        values.put(this.parentIdColumn, entry.getParentId());
        values.put(this.rosterNameColumn, entry.getName());
        values.put(this.rosterAthleteColumn, entry.getAthlete());
        values.put(this.rosterAttemptColumn, entry.getAttempt());
        // Each entry row is tied to the session by session_id, the key that getRosterEntries,
        // updateRosterAttempt and deleteRosterEntries match on.
        values.put(this.rosterSessionIdColumn, sessionId);

        if (!database.isOpen()) {
            openDatabase();
        }

        database.insert(rosterTable, null, values);
    }

    // Add a local roster list entry for the current user
    public void insertLocalRosterEntry(RosterEntry entry) {
        ContentValues values = new ContentValues();
        values.put(this.rosterListIdColumn, entry.getRosterListId());
        values.put(this.parentIdColumn, entry.getParentId());
        values.put(this.rosterNameColumn, entry.getName());
        values.put(this.rosterAthleteColumn, entry.getAthlete());
        // The user id comes from preferences, not from the entry; the local table has no attempt
        // or session columns, so those entry fields are not stored.
        values.put(this.rosterUserIdColumn, preferences.getString("user_id", ""));

        if (!database.isOpen()) {
            openDatabase();
        }

        database.insert(localRosterListTable, null, values);
    }

    // Add a start list entry
    public void insertStartListNode(TreeNode node) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // A node flagged expanded (is_create_local) gets a fresh time-derived id, computed as in
        // insertStartListEntry; otherwise its own start list id is parsed, and a non-numeric id
        // throws NumberFormatException before anything is inserted.
        values.put(this.startListEntryIdColumn, Integer.parseInt(node.isExpanded() ? String.valueOf(System.currentTimeMillis()).substring(4) : node.getStartListId()));
        values.put(this.startListParentIdColumn, node.getParentId());
        values.put(this.startIdColumn, node.getStartId());
        values.put(this.startListInitialColumn, node.getInitial());
        values.put(this.startListUserIdColumn, node.getUserId());
        values.put(this.entryTypeColumn, node.getEntryType());
        values.put(this.startListCreatedAtColumn, node.getCreatedAt());
        // enabled becomes is_local and expanded becomes is_create_local, the pairing toTreeNode
        // reads back.
        values.put(this.startListLocalColumn, node.isEnabled() ? 1 : 0);
        values.put(this.startListCreateLocalColumn, node.isExpanded() ? 1 : 0);

        database.insert(startListTable, null, values);
    }

    public void insertRunList(Athlete athlete) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Locally created rows get a fresh time-derived run session id, kept as text such as
        // "567890123"; other rows keep the id they already carry.
        values.put(this.runListRunSessionIdColumn, athlete.isCreateLocal() ? String.valueOf(System.currentTimeMillis()).substring(4) : athlete.getRunSessionId());
        values.put(this.runListNameColumn, athlete.getName());
        values.put(this.runListSessionIdColumn, athlete.getSessionId());
        values.put(this.runListUserIdColumn, athlete.getUserId());
        values.put(this.runListActiveColumn, athlete.getActive());
        values.put(this.runListCreatedAtColumn, athlete.getCreatedAt());
        // The flag written here decides which of deleteLocalRunListEntries or
        // deleteNonLocalRunList will later remove the row, and whether getRunListActive returns
        // it.
        values.put(this.runListCreateLocalColumn, athlete.isCreateLocal() ? 1 : 0);

        database.insert(runListTable, null, values);
    }

    public void insertUserSettings(UserSettings userSettings) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Appends a settings row for the user; getUserSettings keeps the last matching row, so
        // deleteSettings clears old rows before a replacement is meant to replace them.
        values.put(this.settingsIdColumn, userSettings.getSettingId());
        values.put(this.settingsUserIdColumn, userSettings.getUserId());
        values.put(this.timeFormatColumn, userSettings.getTimeFormat());
        values.put(this.settingsDistanceColumn, userSettings.getDistance());
        values.put(this.speedColumn, userSettings.getSpeed());
        values.put(this.languageColumn, userSettings.getLanguage());
        values.put(this.settingsBleDeviceTypeColumn, userSettings.getBleDeviceType());
        values.put(this.newsLetterColumn, userSettings.getNewsLetter());
        values.put(this.fullScreenColumn, userSettings.getFullScreenLive());
        values.put(this.fullScreenTypeColumn, userSettings.getFullScreenType());
        values.put(this.settingsCreatedAtColumn, userSettings.getCreatedAt());

        database.insert(settingsTable, null, values);
    }

    // Create an entry for a frame
    public void insertLapRecord(LapRecord lapRecord) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // session_id and pos are parsed with Integer.parseInt, so a non-numeric or empty session
        // id or position throws NumberFormatException and nothing is inserted.
        values.put(this.frameSessionIdColumn, Integer.parseInt(lapRecord.getSessionId()));
        values.put(this.frameIdColumn, lapRecord.getFrameId());
        values.put(this.frameColumn, lapRecord.getFrame());
        values.put(this.initialNameColumn, lapRecord.getInitialName());
        values.put(this.lapsCountColumn, lapRecord.getLapsCount());
        values.put(this.frameDistanceColumn, lapRecord.getDistance());
        values.put(this.frameUserIdColumn, lapRecord.getUserId());
        values.put(this.positionColumn, Integer.parseInt(lapRecord.getPosition()));
        values.put(this.runSessionIdColumn, lapRecord.getRunSessionId());
        values.put(this.studentIdColumn, lapRecord.getStudentId());
        values.put(this.attemptColumn, lapRecord.getAttempt());

        database.insert(frameTable, null, values);
    }

    // Create an entry for a session
    public boolean insertSession(LocalSessionModel session, RosterEntry entry) {
        ContentValues values = new ContentValues();

        try {
            // Sessions not flagged session-local keep their own id; session-local ones get a
            // time-derived id, e.g. "567890123", a string that SQLite's INTEGER affinity stores as
            // the integer 567890123.
            if (session.getIs_session_Local() == 0) {
                values.put(this.sessionIdColumn, session.getSession_id());
            } else {
                values.put(this.sessionIdColumn, String.valueOf(System.currentTimeMillis()).substring(4));
            }

            values.put(this.userIdColumn, session.getUser_id());
            values.put(this.usernameColumn, session.getUsername());
            values.put(this.sessionNameColumn, session.getSession_name());
            values.put(this.imeiColumn, session.getImei());
            values.put(this.sportIdColumn, session.getSport_id());
            values.put(this.sportNameColumn, session.getSport_name());
            values.put(this.sportIconColumn, session.getSport_icon());
            values.put(this.dateColumn, session.getDate());
            values.put(this.timeColumn, session.getTime());
            values.put(this.startlistIdColumn, session.getStartlist_id());
            values.put(this.distanceIdColumn, session.getDistance_id());
            values.put(this.descriptionColumn, session.getDescription());
            values.put(this.sourceColumn, session.getSource());
            values.put(this.noAthletesColumn, session.getNo_athletes());
            values.put(this.sessionOpenColumn, session.getIs_session_open());
            values.put(this.frameCountColumn, session.getFrame_count());
            values.put(this.watchSessionColumn, session.getIs_Watch_Session());
            values.put(this.localColumn, session.getIs_Local());
            values.put(this.sessionLocalColumn, session.getIs_session_Local());
            values.put(this.oldUserColumn, session.getIsOldUser());
            values.put(this.existChipIdInitialColumn, session.getExitChipIdInitial());
            values.put(this.liveColumn, session.getIsLive());
            values.put(this.bleDeviceTypeColumn, session.getBLE_DEVICE_TYPE());
            values.put(this.sessionOwnerColumn, session.getSession_owner());
            values.put(this.pathColumn, session.getDownload_path());

            // Gson turns the entry into JSON through a RosterEntry type token; with no entry the
            // column gets "" rather than NULL.
            if (entry != null) {
                Type type = new TypeToken<RosterEntry>() {
                }.getType();
                String rosterData = new Gson().toJson(entry, type);
                values.put(this.rosterDataColumn, rosterData);
            } else {
                values.put(this.rosterDataColumn, "");
            }

            if (!database.isOpen()) {
                openDatabase();
            }

            // insert returns -1 when the row is rejected, for example when a flag is neither 0 nor
            // 1 and breaks a CHECK constraint, and that becomes a false result.
            if (database.insert(sessionTable, null, values) == -1) {
                return false;
            }
        } catch (Exception e) {
            // Any exception thrown while building or inserting the row, such as from a model
            // getter or Gson, also makes the result false instead of reaching the caller.
            return false;
        }

        return true;
    }

    // Create an entry for a user
    public void insertUserDetails(UserDetails userDetails) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Appends a row with every user field; deleteUserDetails removes rows by user id, and
        // getUserDetails keeps the last match.
        values.put(this.emailColumn, userDetails.getEmail());
        values.put(this.userNameColumn, userDetails.getUserName());
        values.put(this.passwordColumn, userDetails.getPassword());
        values.put(this.detailsUserIdColumn, userDetails.getUserId());
        values.put(this.firstNameColumn, userDetails.getFirstName());
        values.put(this.lastNameColumn, userDetails.getLastName());
        values.put(this.addressColumn, userDetails.getAddress());
        values.put(this.zipColumn, userDetails.getZip());
        values.put(this.cityColumn, userDetails.getCity());
        values.put(this.countryColumn, userDetails.getCountry());
        values.put(this.genderColumn, userDetails.getGender());
        values.put(this.dobColumn, userDetails.getDob());
        values.put(this.initialColumn, userDetails.getInitial());
        values.put(this.preferredActivityColumn, userDetails.getPreferredActivity());
        values.put(this.profilePicColumn, userDetails.getProfilePic());
        values.put(this.acceptPrivacyPolicyColumn, userDetails.getAcceptPrivacyPolicy());
        values.put(this.authKeyColumn, userDetails.getAuthKey());
        values.put(this.socialEmailHideColumn, userDetails.getSocialEmailHide());
        values.put(this.loginTypeColumn, userDetails.getLoginType());

        database.insert(userDetailsTable, null, values);
    }

    // Create entries for activities
    public void insertActivity(ActivityItem activityItem) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(this.activityIdColumn, activityItem.getActivityId());
        contentValues.put(this.activityIconColumn, activityItem.getIcon());
        contentValues.put(this.activityNameColumn, activityItem.getName());

        // Rows are appended without a duplicate check; deleteActivities clears the table when a
        // complete list is about to be stored again.
        database.insert(this.activityTable, null, contentValues);
    }

    // Create entries for countries
    public void insertCountry(Country country) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(this.countryIdColumn, country.getCountryId());
        values.put(this.countryNameColumn, country.getName());

        // Same append-only insert for countries; deleteCountries empties the table.
        database.insert(this.countryTable, null, values);
    }

    // Update/Modify queries

    // Update roster list attempt
    public void updateRosterAttempt(String sessionId, String rosterListId, String attempt) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // attempt arrives as a String but goes into an INTEGER column, where SQLite stores numeric
        // text such as "3" as the integer 3.
        values.put(this.rosterAttemptColumn, attempt);

        // Changes only the row that matches both session and roster list id; other sessions that
        // use the same list keep their attempt.
        database.update(rosterTable, values, this.rosterSessionIdColumn + " = ? AND " + this.rosterListIdColumn + " = ?", new String[]{String.valueOf(sessionId), String.valueOf(rosterListId)});
    }

    // Reset all roster attempts of a session
    public void resetRosterAttempts(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Puts every entry of the session back to attempt 0 in one update.
        values.put(this.rosterAttemptColumn, 0);

        database.update(rosterTable, values, this.rosterSessionIdColumn + " = ?", new String[]{String.valueOf(sessionId)});
    }

    // Update runlist session id
    public void updateRunList(String sessionId, String oldRunSessionId, String runSessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Matches by the old run session id alone, across every session, then sets the new id and
        // session and clears is_create_local; the row then drops out of getRunListActive and can
        // be removed by deleteNonLocalRunList.
        values.put(this.runListRunSessionIdColumn, runSessionId);
        values.put(this.runListSessionIdColumn, sessionId);
        values.put(this.runListCreateLocalColumn, 0);

        // Frame rows that refer to the old run session id are not touched here; updateRunSessionId
        // renames them.
        database.update(runListTable, values, this.runListRunSessionIdColumn + " = ?", new String[]{String.valueOf(oldRunSessionId)});
    }

    public void updateStartListEntry(String initial, String startId, TreeNode node) {
        ContentValues vaules = new ContentValues();
        // Same pairing as insertStartListEntry: the initial argument fills start_id and the
        // startId argument fills the initial column.
        vaules.put(this.startIdColumn, initial);
        vaules.put(this.startListInitialColumn, startId);

        if (!database.isOpen()) {
            openDatabase();
        }

        // The row must match both the node's parent id and its start list id; the start list id is
        // parsed as an int, so a non-numeric value throws before the update runs.
        database.update(startListTable, vaules, this.startListParentIdColumn + " = " + node.getParentId() + " AND " + this.startListEntryIdColumn + " = " + Integer.parseInt(node.getStartListId()), null);
    }

    public void updateStartIdLocal(int startListEntryId, String startId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(this.startIdColumn, startId);
        values.put(this.startListLocalColumn, 1);

        // Only the current user's root entry with this id changes; it gets the new start id and is
        // flagged is_local 1.
        database.update(startListTable, values, this.startListEntryIdColumn + " = " + startListEntryId + " AND " + this.startListUserIdColumn + " = ? AND " + this.startListParentIdColumn + " = 0", new String[]{preferences.getString("user_id", "")});
    }

    public void updateStartId(int startListEntryId, String startId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(this.startIdColumn, startId);

        // Changes the start id of every row with this start_list_id, root or child, for any user.
        database.update(startListTable, values, this.startListEntryIdColumn + " = " + startListEntryId, null);
    }

    // Update frame session id
    public void updateFrameSessionId(int oldSessionId, int newSessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Moves every frame of the old session to the new id; pair it with
        // updateSessionIdAndClearFlags using the same two ids so frames keep pointing at their
        // session.
        values.put(this.frameSessionIdColumn, newSessionId);

        database.update(this.frameTable, values, this.frameSessionIdColumn + " = " + oldSessionId, null);
    }

    // Update session id and clear the local flags
    public void updateSessionIdAndClearFlags(int oldSessionId, int newSessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Clears both is_session_local and is_Local and replaces the id, so the row stops matching
        // markSessionLocal-style local filters and falls under deleteNonLocalSessions and
        // deleteNonSessionLocalForUser.
        values.put(this.sessionLocalColumn, 0);
        values.put(this.localColumn, 0);
        values.put(this.sessionIdColumn, newSessionId);

        database.update(sessionTable, values, this.sessionIdColumn + " = " + oldSessionId, null);
    }

    public void updateRunSessionId(String sessionId, String oldRunSessionId, String runSessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // sessionId is bound as text, but session_id is an INTEGER column, so SQLite applies
        // numeric affinity before comparing and "42" matches 42; only frames of that session with
        // the old run id change.
        values.put(this.runSessionIdColumn, runSessionId);

        database.update(this.frameTable, values, this.frameSessionIdColumn + " = ? AND " + this.runSessionIdColumn + " = ?", new String[]{String.valueOf(sessionId), String.valueOf(oldRunSessionId)});
    }

    // Update a session
    public void updateSession(LocalSessionModel sessionRecord, int sessionId, RosterEntry entry) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Only the descriptive fields, both local flags, device type and roster data change; user,
        // imei, counts, owner, path, live state and the session id itself keep their stored
        // values.
        values.put(this.sessionNameColumn, sessionRecord.getSession_name());
        values.put(this.sportIdColumn, sessionRecord.getSport_id());
        values.put(this.sportNameColumn, sessionRecord.getSport_name());
        values.put(this.sportIconColumn, sessionRecord.getSport_icon());
        values.put(this.dateColumn, sessionRecord.getDate());
        values.put(this.timeColumn, sessionRecord.getTime());
        values.put(this.startlistIdColumn, sessionRecord.getStartlist_id());
        values.put(this.distanceIdColumn, sessionRecord.getDistance_id());
        values.put(this.descriptionColumn, sessionRecord.getDescription());
        values.put(this.localColumn, sessionRecord.getIs_Local());
        values.put(this.sessionLocalColumn, sessionRecord.getIs_session_Local());
        values.put(this.bleDeviceTypeColumn, sessionRecord.getBLE_DEVICE_TYPE());

        // With no entry the roster data is overwritten with "", so passing null clears any roster
        // JSON already stored for the session.
        if (entry != null) {
            Type type = new TypeToken<RosterEntry>() {
            }.getType();
            String rosterData = new Gson().toJson(entry, type);
            values.put(this.rosterDataColumn, rosterData);
        } else {
            values.put(this.rosterDataColumn, "");
        }

        database.update(sessionTable, values, this.sessionIdColumn + " = " + sessionId, null);
    }

    // Add exist chip Id and initial
    public void updateExistChipIdInitial(int sessionId, String initialValue) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Replaces the whole stored string; getExistChipIds splits it again when reading.
        values.put(this.existChipIdInitialColumn, initialValue);
        database.update(sessionTable, values, this.sessionIdColumn + " = " + sessionId, null);
    }

    // Set session path
    public void updateSessionPath(int sessionId, String path) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Sets the value that getSessionPath returns for this session.
        values.put(this.pathColumn, path);
        database.update(sessionTable, values, this.sessionIdColumn + " = " + sessionId, null);
    }

    // Delete queries

    public void deleteRosterEntries(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes every roster entry of the session, whatever its attempt.
        String sql = "delete from " + this.rosterTable + " where " + rosterSessionIdColumn + " = ?";
        database.execSQL(sql, new Object[]{String.valueOf(sessionId)});
    }

    // Delete a user's non-local sessions beyond the first 20
    public boolean trimOldSessions(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Keeps the first 20 session ids that the inner select returns for the user, in SQLite's
        // row order since there is no ORDER BY, and deletes the user's other sessions unless
        // is_Local is 1; with 25 sessions, the five outside the 20 are removed except those
        // flagged local.
        String sql = "delete from " + this.sessionTable + " where " + this.userIdColumn + " = ? AND " + this.sessionIdColumn + " NOT IN (select * from (select " + this.sessionIdColumn + " from " + this.sessionTable + " where " + this.userIdColumn + " = ? limit 20) s) and " + this.localColumn + " != 1 and " + this.userIdColumn + " = ?";
        String user = String.valueOf(userId);
        // The same user id is bound to all three placeholders: the outer filter, the inner select
        // and the final condition.
        database.execSQL(sql, new Object[]{user, user, user});

        // Returns true whenever execSQL completes; an SQL failure throws instead.
        return true;
    }

    public void deleteDuplicateFrames(int sessionId, String frameString) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // frameString is a comma-separated list of SQL literals; parseValueList turns "'a','b'"
        // into ["a", "b"], which get one placeholder each below, so no list text reaches the SQL
        // string.
        ArrayList<String> frames = parseValueList(frameString);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < frames.size(); i++) {
            // Builds "?" for the first value and ",?" for each further one, so three values give
            // "?,?,?".
            placeholders.append(i == 0 ? "?" : ",?");
        }

        String sql = "delete from " + this.frameTable + " where " + this.frameSessionIdColumn + " = " + sessionId + " AND " + this.frameColumn + " IN (" + placeholders + ")";
        // The parsed values are bound as strings in list order; a malformed list throws from
        // parseValueList before anything is deleted.
        database.execSQL(sql, frames.toArray());

        NetworkUtils.log("Duplicate Delete Local Frame ", "True");
    }

    /** Whether c holds any row; c is closed either way. */
    private static boolean hasRows(Cursor c) {
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    // Splits a comma separated list of SQL literals ('text' or numbers) into its values
    private static ArrayList<String> parseValueList(String list) {
        ArrayList<String> values = new ArrayList<>();
        // Walks the string once with an index: commas and whitespace between values are skipped,
        // so "1 2" and ",,1" are accepted and give ["1","2"] and ["1"].
        int i = 0;
        int n = list.length();
        while (i < n) {
            char ch = list.charAt(i);
            if (Character.isWhitespace(ch) || ch == ',') {
                i++;
                continue;
            }
            StringBuilder value = new StringBuilder();
            // A quoted value runs to the next single quote that is not doubled; "'it''s'" gives
            // it's, and "''" gives an empty string.
            if (ch == '\'') {
                i++;
                while (true) {
                    if (i >= n) {
                        // Reaching the end of the input inside quotes, as in "'abc", throws
                        // instead of returning a partial value.
                        throw new IllegalArgumentException("Unterminated value in list");
                    }
                    char c = list.charAt(i++);
                    if (c != '\'') {
                        value.append(c);
                    } else if (i < n && list.charAt(i) == '\'') {
                        value.append('\'');
                        i++;
                    } else {
                        break;
                    }
                }
            } else {
                // An unquoted value runs until the next comma or whitespace, so a quoted value
                // followed directly by text, as in "'a'b", leaves "b" to be read here as a
                // separate value.
                while (i < n && list.charAt(i) != ',' && !Character.isWhitespace(list.charAt(i))) {
                    value.append(list.charAt(i++));
                }
                // Unquoted values must be plain decimal numbers: "12", "-3.5" and ".5" pass, while
                // "5.", "1e3" and "abc" throw.
                if (!value.toString().matches("[-+]?[0-9]*\\.?[0-9]+")) {
                    throw new IllegalArgumentException("Invalid value in list");
                }
            }
            // Numbers are kept as strings such as "12", so they are bound as text when
            // deleteDuplicateFrames runs its query.
            values.add(value.toString());
        }
        return values;
    }

    public void deleteNonLocalRunList(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes the session's run-list rows that are not flagged as locally created, leaving
        // rows inserted with isCreateLocal true.
        String sql = "delete from " + this.runListTable + " where " + this.runListSessionIdColumn + " = ?" + " AND " + this.runListCreateLocalColumn + " = 0";
        database.execSQL(sql, new Object[]{String.valueOf(sessionId)});
    }

    public void deleteLocalRunListEntries(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // The counterpart of deleteNonLocalRunList: removes only the session's rows flagged as
        // locally created.
        String sql = "delete from " + this.runListTable + " where " + this.runListSessionIdColumn + " = ?" + " AND " + this.runListCreateLocalColumn + " = 1";
        database.execSQL(sql, new Object[]{String.valueOf(sessionId)});
    }

    public void deleteRunList(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes every run-list row of the session, whatever its flag.
        String sql = "delete from " + this.runListTable + " where " + this.runListSessionIdColumn + " = ?";
        database.execSQL(sql, new Object[]{String.valueOf(sessionId)});
    }

    public void deleteNonLocalRunListForUser(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Same filter as deleteNonLocalRunList but by user instead of by session.
        String sql = "delete from " + this.runListTable + " where " + this.runListUserIdColumn + " = ?" + " AND " + this.runListCreateLocalColumn + " = 0";
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    public void deleteSettings(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes every settings row of the user, so a following insertUserSettings leaves one row
        // for getUserSettings to read.
        String sql = "delete from " + this.settingsTable + " where " + this.settingsUserIdColumn + " = ?";
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    public void deleteNonSessionLocalForUser(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Filters on is_session_local, while deleteNonLocalSessions filters on is_Local; a session
        // can be cleared by one of these and kept by the other.
        String sql = "delete from " + this.sessionTable + " where " + this.userIdColumn + " = ?" + " AND " + this.sessionLocalColumn + " = 0";
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    public void deleteLanguages() {
        if (!database.isOpen()) {
            openDatabase();
        }

        String sql = "delete from " + this.languageTable;
        // Empties the whole language table, for every user.
        database.execSQL(sql);
    }

    public void deleteActivities() {
        if (!database.isOpen()) {
            openDatabase();
        }

        String sql = "delete from " + this.activityTable;
        // Empties the whole activity table.
        database.execSQL(sql);
    }

    public void deleteCountries() {
        if (!database.isOpen()) {
            openDatabase();
        }

        String sql = "delete from " + this.countryTable;
        // Empties the whole country table.
        database.execSQL(sql);
    }

    public void deleteUserDetails(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        String sql = "delete from " + this.userDetailsTable + " where " + this.detailsUserIdColumn + " = ?";
        // Removes the user's details rows, matched by user id only.
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    public void deleteDistances(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        String sql = "delete from " + this.distanceTable + " where " + this.distanceUserIdColumn + " = ?";
        // Removes the user's workouts, which are stored in the distance table.
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    public void deleteDevices() {
        if (!database.isOpen()) {
            openDatabase();
        }

        String sql = "delete from " + this.bleDeviceTypeTable;
        // Empties the whole BLE device type table.
        database.execSQL(sql);
    }

    // Deletes a session
    public void deleteSession(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes only session rows; the session's frames stay until deleteFrames runs with the
        // same id.
        String sql = "delete from " + this.sessionTable + " where " + this.sessionIdColumn + " = " + sessionId;
        database.execSQL(sql);
    }

    public void deleteFrames(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        String sql = "delete from " + this.frameTable + " where " + this.frameSessionIdColumn + " = " + sessionId;
        // Removes every frame stored under this session id.
        database.execSQL(sql);
    }

    // Deletes local roster list
    public void deleteRosterListForUser(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes only the user's lists with parent_id '0'; their child rows stay until
        // deleteRosterListByParent runs with each list id.
        String sql = "delete from " + localRosterListTable + " where " + rosterUserIdColumn + " = ? AND " + parentIdColumn + " = '0'";
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    // Deletes local roster list with parent
    public void deleteRosterListByParent(String rosterListId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes every local roster row whose parent_id equals the given list id, whatever its
        // user.
        String sql = "delete from " + localRosterListTable + " where " + parentIdColumn + " = ?";
        database.execSQL(sql, new Object[]{String.valueOf(rosterListId)});
    }

    // Delete only root start list entry
    public void deleteStartListRootEntry(int startListEntryId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes only the root row; its children keep parent_id equal to this id until
        // deleteStartListByParent runs with the same value.
        String sql = "delete from " + this.startListTable + " where " + this.startListEntryIdColumn + " = " + startListEntryId + " AND " + this.startListParentIdColumn + " = 0";
        database.execSQL(sql);
    }

    // Delete a start list entry under a parent
    public void deleteStartListEntry(int parentId, int startListId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes one child only if it sits under the given parent, so an id under another parent
        // is left alone.
        String sql = "delete from " + this.startListTable + " where " + this.startListParentIdColumn + " = " + parentId + " AND " + this.startListEntryIdColumn + " = " + startListId;
        database.execSQL(sql);
    }

    // Delete start list entries on parent
    public void deleteStartListByParent(int startListId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes every child of the given entry but not the entry itself.
        String sql = "delete from " + this.startListTable + " where " + this.startListParentIdColumn + " = " + startListId;
        database.execSQL(sql);
    }

    // Delete a user's root start list entries that are not marked local
    public void deleteLocalStartListEntries(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Child entries are not matched, because the filter requires parent_id 0.
        String sql = "delete from " + this.startListTable + " where " + this.startListUserIdColumn + " = ?" + " AND " + this.startListParentIdColumn + " = 0 AND " + this.startListLocalColumn + " = 0";
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    // Delete a user's sessions that are not marked local
    public void deleteNonLocalSessions(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Removes the user's sessions with is_Local 0; their frames are left in the frame table.
        String sql = "delete from " + this.sessionTable + " where " + this.userIdColumn + " = ?" + " AND " + this.localColumn + " = 0";
        database.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    public String getRosterData(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }
        String rosterData = "";
        // session_id is INTEGER and the id is bound as text, so SQLite compares them as numbers;
        // the loop keeps the last matching row and returns "" when there is none.
        String sql = "select " + this.rosterDataColumn + " from " + this.sessionTable + " where " + this.sessionIdColumn + " = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(sessionId)});
        while (cursor.moveToNext()) {
            rosterData = cursor.getString(cursor.getColumnIndex(this.rosterDataColumn));
        }
        cursor.close();
        return rosterData;
    }

    public void resetFrameCount(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Stores "0" as text in the TEXT frame_count column.
        values.put(this.frameCountColumn, "0");

        database.update(sessionTable, values, this.sessionIdColumn + " = " + sessionId, null);
    }

    public void updatePrivacyPolicy(String userId, String privacyPolicy) {
        if (!database.isOpen()) {
            openDatabase();
        }
        // Sets the privacy flag on every details row of the user through a parameterised update.
        String sql = "update " + this.userDetailsTable + " set " + this.acceptPrivacyPolicyColumn + " = ? where " + this.detailsUserIdColumn + " = ?";
        database.execSQL(sql, new Object[]{String.valueOf(privacyPolicy), String.valueOf(userId)});
    }

    public void updateFrameCount(int sessionId, int frameCount) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // The int goes into a TEXT column, so SQLite stores it as text: 5 is stored as "5", the
        // same form resetFrameCount writes.
        values.put(this.frameCountColumn, frameCount);

        database.update(sessionTable, values, this.sessionIdColumn + " = " + sessionId, null);
    }

    public void markStartListLocal(int startListEntryId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        // Flags every row with this start_list_id as local, root or child, for any user.
        values.put(this.startListLocalColumn, 1);

        database.update(startListTable, values, this.startListEntryIdColumn + " = " + startListEntryId, null);
    }

    public int getStartListLocal(int startListId) {
        int flag = 0;
        if (!database.isOpen()) {
            openDatabase();
        }

        // Reads the flag of the root entry with this id; returns 0 when no root has that id, so a
        // missing entry looks the same as one not flagged local.
        Cursor cursor = database.rawQuery("select " + this.startListLocalColumn + " from " + this.startListTable + " where " + this.startListEntryIdColumn + " = " + startListId + " AND " + this.startListParentIdColumn + " = 0", null);
        if (cursor.moveToLast()) {
            flag = cursor.getInt(cursor.getColumnIndex(this.startListLocalColumn));
        }
        cursor.close();

        return flag;
    }

    public void markSessionLocal(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(this.localColumn, 1);

        // Sets is_Local to 1 for every row with this session id, which protects them from
        // trimOldSessions and deleteNonLocalSessions.
        database.update(sessionTable, values, this.sessionIdColumn + " = " + sessionId, null);
    }

    public void markSessionNotLocal(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(this.localColumn, 0);

        // Sets is_Local back to 0, so the session again falls under trimOldSessions and
        // deleteNonLocalSessions.
        database.update(sessionTable, values, this.sessionIdColumn + " = " + sessionId, null);
    }

    public LocalSessionModel getSession(int sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // A missing session gives an empty LocalSessionModel, never null. With duplicate rows, the
        // last one wins.
        LocalSessionModel sessionRecord = new LocalSessionModel();
        String sessions = "select * from " + this.sessionTable + " where " + this.sessionIdColumn + " = " + sessionId;
        Cursor cursor = database.rawQuery(sessions, null);
        while (cursor.moveToNext()) {
            sessionRecord = toSessionRecord(cursor);
        }
        cursor.close();

        return sessionRecord;
    }

    public TreeNode getStartListEntry(int startListEntryId) {
        TreeNode treeNode = new TreeNode();

        if (!database.isOpen()) {
            openDatabase();
        }

        // Only root entries (parent_id 0) match; for any other id an empty TreeNode is returned
        // rather than null.
        Cursor c = database.rawQuery("select * from " + startListTable + " where " + startListEntryIdColumn + " = " + startListEntryId + " AND " + startListParentIdColumn + "=0", null);
        if (c.moveToLast()) {
            treeNode = toTreeNode(c);
        }
        c.close();

        return treeNode;
    }

    public UserSettings getUserSettings(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // A user with no settings row gets an empty UserSettings, not null; with several rows the
        // last one wins.
        UserSettings userSettings = new UserSettings();

        String settings = "select * from " + this.settingsTable + " where " + this.settingsUserIdColumn + " = ?";
        Cursor c = database.rawQuery(settings, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            userSettings = toUserSettings(c);
        }
        c.close();

        return userSettings;
    }

    public UserDetails getUserDetails(String userId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Same rule as getUserSettings: an empty UserDetails when the user is unknown, the last
        // row when there are several.
        UserDetails userDetails = new UserDetails();

        String userDetailQuery = "select * from " + this.userDetailsTable + " where " + this.detailsUserIdColumn + " = ?";
        Cursor c = database.rawQuery(userDetailQuery, new String[]{String.valueOf(userId)});
        while (c.moveToNext()) {
            userDetails = toUserDetails(c);
        }
        c.close();

        return userDetails;
    }

    public UserDetails getUserDetailsByEmailOrName(String emailId, String userName) {
        if (!database.isOpen()) {
            openDatabase();
        }

        // Unlike getUserDetails, this returns null when nothing matches, so callers can tell a
        // missing user apart.
        UserDetails userDetails = null;

        String userDetailQuery = "select * from " + this.userDetailsTable + " where " + this.emailColumn
                + " = ? OR " + this.userNameColumn
                + " = ?";
        // A row matches when either the email or the user name is equal; with several matches the
        // last row is returned.
        Cursor c = database.rawQuery(userDetailQuery, new String[]{String.valueOf(emailId), String.valueOf(userName)});
        while (c.moveToNext()) {
            userDetails = toUserDetails(c);
        }
        c.close();

        return userDetails;
    }

    public ArrayList<TreeNode> getRootStartListEntries(String userId) {
        ArrayList<TreeNode> data = new ArrayList<>();

        if (!database.isOpen()) {
            openDatabase();
        }

        // Returns only the user's root entries; their children come from getStartListChildren.
        Cursor c = database.rawQuery("select * from " + this.startListTable + " where " + this.startListUserIdColumn + " = ?" + " AND " + this.startListParentIdColumn + " = 0", new String[]{String.valueOf(userId)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            TreeNode treeNode = toTreeNode(c);
            data.add(treeNode);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    public ArrayList<RosterEntry> getLocalRosterEntries(String parentId) {
        ArrayList<RosterEntry> data = new ArrayList<>();

        if (!database.isOpen()) {
            openDatabase();
        }

        // Returns the children of one local roster list, found by matching their parent_id.
        Cursor c = database.rawQuery("select * from " + this.localRosterListTable + " where " + parentIdColumn + " = ?", new String[]{String.valueOf(parentId)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            RosterEntry entry = toRosterEntry(c);
            data.add(entry);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    public ArrayList<RosterEntry> getLocalRosterEntriesForUser() {
        ArrayList<RosterEntry> data = new ArrayList<>();

        if (!database.isOpen()) {
            openDatabase();
        }

        // Returns the current user's lists with parent_id '0', the same set
        // deleteRosterListForUser removes.
        Cursor c = database.rawQuery("select * from " + this.localRosterListTable + " where " + rosterUserIdColumn + " = ?" + " AND " + parentIdColumn + " = '0'", new String[]{preferences.getString("user_id", "")});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            RosterEntry entry = toRosterEntry(c);
            data.add(entry);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    public ArrayList<RosterEntry> getRosterEntries(String sessionId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<RosterEntry> data = new ArrayList<>();

        // Reads through toRosterEntryWithAttempt because roster rows carry an attempt column.
        Cursor c = database.rawQuery("select * from " + this.rosterTable + " where " + rosterSessionIdColumn + " = ?", new String[]{String.valueOf(sessionId)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            RosterEntry entry = toRosterEntryWithAttempt(c);
            data.add(entry);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    public ArrayList<TreeNode> getStartListChildren(int parentId) {
        if (!database.isOpen()) {
            openDatabase();
        }

        ArrayList<TreeNode> data = new ArrayList<>();

        // Returns every entry whose parent_id equals the given id; passing 0 returns root entries
        // of all users.
        Cursor c = database.rawQuery("select * from " + this.startListTable + " where " + this.startListParentIdColumn + " = " + parentId, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            TreeNode treeNode = toTreeNode(c);
            data.add(treeNode);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version 15 schema directly with all 14 create statements, so onUpgrade's
        // steps never run on a new database.
        db.execSQL(createSessionTableSql);
        db.execSQL(createFrameTableSql);
        db.execSQL(createActivityTableSql);
        db.execSQL(createUserDetailsTableSql);
        db.execSQL(createDistanceTableSql);
        db.execSQL(createStartListTableSql);
        db.execSQL(createCountryTableSql);
        db.execSQL(createLanguageTableSql);
        db.execSQL(createSettingsTableSql);
        db.execSQL(createRunListTableSql);
        db.execSQL(createBleDeviceTypeTableSql);
        db.execSQL(createStudentTableSql);
        db.execSQL(createRosterTableSql);
        db.execSQL(createLocalRosterListTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a database at version 9 runs the blocks for 10 through 15 in
        // order, each adding what that version introduced.
        if (newVersion > oldVersion) {
            if (oldVersion < 2) {
                db.execSQL(createRunListTableSql);
                // ALTER TABLE ADD COLUMN gives existing rows the DEFAULT, so sessions stored
                // before version 2 read isLive 'no' and device type 'relay'.
                db.execSQL("ALTER TABLE " + this.sessionTable + " ADD COLUMN " + this.liveColumn + " TEXT DEFAULT 'no'");
                db.execSQL("ALTER TABLE " + this.sessionTable + " ADD COLUMN " + this.bleDeviceTypeColumn + " TEXT DEFAULT 'relay'");
                db.execSQL("ALTER TABLE " + this.frameTable + " ADD COLUMN " + this.runSessionIdColumn + " TEXT DEFAULT '0'");
                db.execSQL("ALTER TABLE " + this.settingsTable + " ADD COLUMN " + this.settingsBleDeviceTypeColumn + " TEXT DEFAULT 'relay'");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + this.sessionTable + " ADD COLUMN " + this.sessionOwnerColumn + " TEXT DEFAULT 'normal'");
                db.execSQL("ALTER TABLE " + this.sessionTable + " ADD COLUMN " + this.usernameColumn + " TEXT");
                db.execSQL("ALTER TABLE " + this.userDetailsTable + " ADD COLUMN " + this.acceptPrivacyPolicyColumn + " TEXT DEFAULT 'no'");
                db.execSQL("ALTER TABLE " + this.settingsTable + " ADD COLUMN " + this.newsLetterColumn + " TEXT DEFAULT 'no'");
            }
            if (oldVersion < 4) {
                // Create statements use IF NOT EXISTS, so running one here does nothing when the
                // table is already there.
                db.execSQL(createBleDeviceTypeTableSql);
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE " + this.sessionTable + " ADD COLUMN " + this.pathColumn + " TEXT");
            }
            if (oldVersion < 6) {
                // Both start-list flags arrive with default 0 and the same 0/1 CHECK constraint as
                // in the create statement.
                db.execSQL("ALTER TABLE " + this.startListTable + " ADD COLUMN " + this.startListLocalColumn + " INTEGER DEFAULT 0 check(" + startListLocalColumn + " IN (0,1))");
                db.execSQL("ALTER TABLE " + this.startListTable + " ADD COLUMN " + this.startListCreateLocalColumn + " INTEGER DEFAULT 0 check(" + startListCreateLocalColumn + " IN (0,1))");
            }
            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE " + this.settingsTable + " ADD COLUMN " + this.fullScreenColumn + " TEXT");
            }
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE " + this.userDetailsTable + " ADD COLUMN " + this.authKeyColumn + " TEXT");
            }
            if (oldVersion < 9) {
                // Version 9 adds the student table plus the frame columns student_id and attempt
                // and the session column latest_attempt_number.
                db.execSQL(createStudentTableSql);
                db.execSQL("ALTER TABLE " + this.frameTable + " ADD COLUMN " + this.studentIdColumn + " TEXT");
                db.execSQL("ALTER TABLE " + this.frameTable + " ADD COLUMN " + this.attemptColumn + " TEXT");
                db.execSQL("ALTER TABLE " + this.sessionTable + " ADD COLUMN " + this.latestAttemptNumberColumn + " TEXT");
            }
            if (oldVersion < 10) {
                db.execSQL("ALTER TABLE " + this.settingsTable + " ADD COLUMN " + this.settingsDistanceColumn + " TEXT");
            }
            if (oldVersion < 11) {
                db.execSQL(createRosterTableSql);
            }
            if (oldVersion < 12) {
                db.execSQL("ALTER TABLE " + this.userDetailsTable + " ADD COLUMN " + this.socialEmailHideColumn + " TEXT");
                db.execSQL("ALTER TABLE " + this.userDetailsTable + " ADD COLUMN " + this.loginTypeColumn + " TEXT");
            }
            if (oldVersion < 13) {
                // Version 13 adds the local roster table and the session's roster_data column;
                // sessions from before have NULL there rather than "".
                db.execSQL(createLocalRosterListTableSql);
                db.execSQL("ALTER TABLE " + this.sessionTable + " ADD COLUMN " + this.rosterDataColumn + " TEXT");
            }
            if (oldVersion < 14) {
                db.execSQL("ALTER TABLE " + this.settingsTable + " ADD COLUMN " + this.fullScreenTypeColumn + " TEXT");
            }
            if (oldVersion < 15) {
                // Existing start-list rows get entry_type 0, the same value insertStartListEntry
                // writes for new children.
                db.execSQL("ALTER TABLE " + this.startListTable + " ADD COLUMN " + this.entryTypeColumn + " INTEGER DEFAULT 0");
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the handle opened by openDatabase before the helper closes its own; a later data
        // method reopens it through openDatabase.
        if (database != null) {
            database.close();
        }
        super.close();
    }
}
