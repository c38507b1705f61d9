/*
 * Carries one int through an Android Parcel: writeToParcel writes it and the Parcel constructor
 * reads it back, so both must keep one matching int in the same order. CREATOR builds instances
 * through ParcelDataCreator.
 */
package mobi.io.vande.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelData implements Parcelable {
    private int value;
    
    public static final android.os.Parcelable.Creator CREATOR = new ParcelDataCreator();

    public ParcelData(Parcel in) {
        value = in.readInt();
    }
    public ParcelData() {
        
    }
    public ParcelData(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

}
