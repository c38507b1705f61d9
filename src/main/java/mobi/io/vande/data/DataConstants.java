/*
 * Declares a final class that has no fields or methods.
 */
package mobi.io.vande.data;

public final class DataConstants {

}
