/*
 * Parcelable holder for a slot's index, priority and raw name bytes. It is filled through
 * package-private setters and crosses Parcel boundaries inside one Bundle.
 */
package bluetooth3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SlotInfo implements Parcelable {
    short index;
    short priority;
    byte[] name;

    protected SlotInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SlotInfo createFromParcel(Parcel in) {
            return new SlotInfo(in);
        }

        @Override
        public SlotInfo[] newArray(int size) {
            return new SlotInfo[size];
        }
    };

    public SlotInfo() {

    }

    /**
     * Reads the keys writeToParcel writes; a missing short comes back as 0 and a missing name as
     * null.
     */
    private void readFromParcel(Parcel source) {
        Bundle bundle = source.readBundle(getClass().getClassLoader());
        this.index = bundle.getShort("_index");
        this.priority = bundle.getShort("_priority");
        this.name = bundle.getByteArray("_name");
    }

    void setIndex(short index) {
        this.index = index;
    }

    void setPriority(short priority) {
        this.priority = priority;
    }

    void setName(byte[] name) {
        this.name = name;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putShort("_index", this.index);
        bundle.putShort("_priority", this.priority);
        bundle.putByteArray("_name", this.name);
        dest.writeBundle(bundle);
    }
}
