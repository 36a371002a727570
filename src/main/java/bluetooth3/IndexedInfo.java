/*
 * Pairs a short index with a byte array and makes the pair Parcelable by wrapping both in a
 * Bundle, so writeToParcel and readFromParcel must keep using the same keys, "_index" and "_info".
 * The no-argument constructor leaves index 0 and info null.
 */
package bluetooth3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class IndexedInfo implements Parcelable {

    short index;
    byte[] info;

    protected IndexedInfo(Parcel in) {
        readFromParcel(in);
    }

    public IndexedInfo() {

    }
    public IndexedInfo(short index, byte[] info) {
        this.index = index;
        this.info = info;
    }

    /**
     * A missing "_index" key reads as 0 and a missing "_info" key as null.
     */
    private void readFromParcel(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        index = bundle.getShort("_index");
        info = bundle.getByteArray("_info");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putShort("_index", index);
        bundle.putByteArray("_info", info);
        parcel.writeBundle(bundle);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public IndexedInfo createFromParcel(Parcel in) {
            return new IndexedInfo(in);
        }

        @Override
        public IndexedInfo[] newArray(int size) {
            return new IndexedInfo[size];
        }
    };
}
