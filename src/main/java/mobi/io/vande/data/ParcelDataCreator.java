/*
 * Creator for ParcelData: createFromParcel hands the Parcel to ParcelData's reading constructor,
 * and newArray allocates a typed array of that size.
 */
package mobi.io.vande.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelDataCreator implements Parcelable.Creator {
    @Override
    final public Object createFromParcel(Parcel parcel) {
        return new ParcelData(parcel);
    }
    
    @Override
    final public Object[] newArray(int size) {
        return new ParcelData[size];
    }
    
}
