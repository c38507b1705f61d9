package mobi.io.vande.main.katana;

/**
 * Key of the trackers MyApplication keeps.
 */
public enum TrackerType {
    APP_TRACKER
}
