package soldarix.com.soldarix_android.settings;

/**
 * App-wide state: the user's display settings and whether the server answers.
 */
public class AppConfig {

    /** Written by NetworkService; false while the server does not answer. */
    public static boolean serverAvailable = true;
    /** A paid feature; nothing here turns it on. */
    public static boolean isPremium = false;

    public static String timeFormat = "24";
    /** Full-screen board: "1", "2" or "4" slots. */
    public static String fullScreenLive = "2";
    public static String fullScreenType = "";
    public static String searchText = "";
    public static String pageNumber = "1";
    /** 1 once a watch answered. */
    public static int watchState = 0;
}
