/*
 * Carries five byte arrays and lets them travel as a Parcelable. writeToParcel packs every field
 * into one Bundle under string keys and the Parcel constructor reads the same keys back through
 * readFromParcel, so the key strings in both methods must stay identical. The public constructor
 * stores the arrays it is given without copying them.
 */
package bluetooth3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CardData implements Parcelable {

    byte[] issuerCode;
    byte[] track3Data;
    byte[] cardSerialNumber;
    byte[] bypassPIN;
    byte[] encryptedData;

    protected CardData(Parcel in) {
        readFromParcel(in);
    }

    public CardData(byte[] issuerCode, byte[] track3Data, byte[] cardSerialNumber,
                           byte[] bypassPIN, byte[] encryptedData) {
        this.issuerCode = issuerCode;
        this.track3Data = track3Data;
        this.cardSerialNumber = cardSerialNumber;
        this.bypassPIN = bypassPIN;
        this.encryptedData = encryptedData;
    }

    /**
     * A key absent from the Bundle, or written with a null array, yields a null field.
     */
    private void readFromParcel(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        issuerCode = bundle.getByteArray("issuerCode");
        track3Data = bundle.getByteArray("track3Data");
        cardSerialNumber = bundle.getByteArray("cardSerialNumber");
        bypassPIN = bundle.getByteArray("bypassPIN");
        encryptedData = bundle.getByteArray("encryptedData");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("issuerCode", issuerCode);
        bundle.putByteArray("track3Data", track3Data);
        bundle.putByteArray("cardSerialNumber", cardSerialNumber);
        bundle.putByteArray("bypassPIN", bypassPIN);
        bundle.putByteArray("encryptedData", encryptedData);
        parcel.writeBundle(bundle);
    }

    /**
     * Raw Creator type; createFromParcel still returns CardData and pairs with writeToParcel to
     * rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };
}
