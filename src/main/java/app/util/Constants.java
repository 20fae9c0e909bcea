package app.util;

/**
 * App-wide settings: the storage folder and the storage mode.
 */
public class Constants {
    /** The app's folder under the storage root. */
    public static String basePath = "/RemoteControl";
    /** 0: files go to external storage when it is mounted; otherwise to the app's own folder. */
    public static int statusCode = 0;
}
