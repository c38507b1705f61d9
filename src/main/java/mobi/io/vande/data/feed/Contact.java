package mobi.io.vande.data.feed;

/**
 * A contact row as LocalStore stores it and ContactsAdapter shows it.
 */
public final class Contact {
    public String name;
    public String imageUrl;
    public String status;
    public String timeAmount;
    public String timeUnit;
    public int uid;
    public int beepedTimes;
    public int lastBeepedTime;
}
