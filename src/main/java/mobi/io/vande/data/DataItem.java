package mobi.io.vande.data;

/**
 * Base type for data items.
 */
public class DataItem {

}
