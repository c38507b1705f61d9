/*
 * Holds a key, a value and two numbers parsed from strings. A timestamp or points string that is
 * null or not a valid number is ignored, leaving that field 0.
 */
package mobi.io.vande.data;

/**
 * A RecordValues is a piece of data about an entry.
 *
 */
public final class RecordValues {

    public String key;
    public String value;
    public long tstamp;
    public int points;

    public RecordValues(String keyIn, String valueIn, String tstamp, String points) {
        this.key = keyIn;
        this.value = valueIn;
        try {
            this.tstamp = Long.parseLong(tstamp);
        } catch (NumberFormatException nfe) {

        }
        try {
            this.points = Integer.parseInt(points);
        }catch(NumberFormatException nfe) {

        }
    }

}
