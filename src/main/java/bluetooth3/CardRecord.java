/*
 * Holds one card record: a four-character code and a 127-byte block that parse builds from raw
 * reader bytes. Both travel across Parcel boundaries inside a single Bundle.
 */
package bluetooth3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

class CardRecord implements Parcelable {

    private static final byte[] PREFIX = {'S', 'E', 'C', 'U'};
    private static final byte[] CARD_PREFIX = {'K', '5', '0', '0'};

    private String code = null;
    private byte[] data = null;

    protected CardRecord(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CardRecord createFromParcel(Parcel in) {
            return new CardRecord(in);
        }

        @Override
        public CardRecord[] newArray(int size) {
            return new CardRecord[size];
        }
    };

    public CardRecord() {

    }

    /**
     * Uses the same keys as writeToParcel; a key missing from the bundle leaves its field null.
     */
    private void readFromParcel(Parcel source) {
        Bundle bundle = source.readBundle(getClass().getClassLoader());
        this.code = bundle.getString("_vanCode");
        this.data = bundle.getByteArray("_cardData");
    }

    /**
     * Fills a 127-byte block with spaces and writes the two fixed four-byte prefixes at 0–7. Input
     * bytes 4–7 go to 8–11, 8–9 to 12–13, 12–31 to 16–35 and 32–95 to 36–99, so 14–15 and 100–126
     * stay spaces. Input shorter than 96 bytes makes a copy throw, and parse returns false with
     * code and data already partly overwritten.
     */
    boolean parse(byte[] encryptedData) {
        if (encryptedData == null) {
            return false;
        }

        try {
            byte[] encrypted;
            data = new byte[127];
            encrypted = new byte[4];
            Arrays.fill(data, (byte) 0x20);

            System.arraycopy(encryptedData, 0, encrypted, 0, 4);
            // Decoded with the platform default charset.
            code = new String(encrypted);

            System.arraycopy(PREFIX, 0, data, 0, 4);
            System.arraycopy(CARD_PREFIX, 0, data, 4, 4);
            System.arraycopy(encryptedData, 4, data, 8, 4);
            System.arraycopy(encryptedData, 8, data, 12, 2);
            System.arraycopy(encryptedData, 12, data, 16, 20);
            System.arraycopy(encryptedData, 32, data, 36, 64);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("_vanCode", this.code);
        bundle.putByteArray("_cardData", this.data);
        dest.writeBundle(bundle);
    }
}
