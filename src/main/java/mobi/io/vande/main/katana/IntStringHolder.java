package mobi.io.vande.main.katana;

/**
 * A (profile id, name) row.
 */
public class IntStringHolder {
    public int number;
    public String label;
}
