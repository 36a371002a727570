/*
 * Holds tag-length-value data as a compacted byte array plus a one-letter card brand, and makes
 * them Parcelable through a Bundle. The array constructor runs parseTlvs in two passes: the first
 * counts entries whose tag starts with a zero byte and calls detectCardBrand for tag 0x84, the
 * second copies entries into a buffer sized from that count.
 */
package bluetooth3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TlvCardData implements Parcelable {

    /**
     * Equals tlvs.length after a successful parse and 0 after a failed one.
     */
    short tlvsLength;
    byte[] tlvs;  // The EMV data as Tag - length - value
    char cardBrand;

    // Tags written with a leading 0x00 byte are stored as single-byte tags
    private void parseTlvs(byte[] tlvsTemp, short length) {
        // Returning here leaves tlvs null, tlvsLength 0 and cardBrand at the char default, since
        // this constructor path sets no defaults.
        if (tlvsTemp == null || length == 0) {
            return;
        }
        try {
            int alg = 0;
            int tlvLen = 0;
            int lenTaglen = 2;
            // Each input entry is two tag bytes, one length byte and that many value bytes, so the
            // step is 3 plus the length.
            for (int j = 0; j < length; j = j+3+tlvLen) {
                if (tlvsTemp[j] == 0) {
                    ++alg;
                }
                tlvLen = tlvsTemp[j+2] & 0xFF;
                // Only the zero-led form 00 84 triggers brand detection; if several qualify, the
                // last with at least five value bytes decides.
                if (tlvsTemp[j] == 0 && (tlvsTemp[j+1] & 0xFF) == 0x84)
                {
                    detectCardBrand(tlvsTemp, j+3, tlvLen);
                }
            }
            // Each leading zero byte is dropped: 00 84 02 A0 00 9F 02 01 05 (9 bytes, alg 1)
            // becomes 84 02 A0 00 9F 02 01 05 (8 bytes).
            tlvs = new byte[tlvsLength=(short)(length-alg)];
            int k = 0;
            tlvLen = 0;
            // lenTaglen ends each pass at the value start, so lenTaglen+tlvLen is the next entry;
            // its initial 2 is never read because the update runs only after the body.
            for (int j = 0; j < length; j = lenTaglen+tlvLen) {
                if (tlvsTemp[j] == 0) {
                    tlvs[k++] = tlvsTemp[j+1];
                }
                else {
                    tlvs[k++] = tlvsTemp[j];
                    tlvs[k++] = tlvsTemp[j+1];

                }
                lenTaglen = j+2;
                tlvLen = tlvsTemp[lenTaglen++] & 0xFF;
                tlvs[k++] = (byte)tlvLen;
                if (tlvLen == 0) {
                    continue;
                }
                System.arraycopy(tlvsTemp, lenTaglen, tlvs, k, tlvLen);
                k += tlvLen;
            }
        }
        catch (Exception e) {
            // A length field that runs past the input or the output buffer discards the whole
            // result, but a brand set in the first pass is kept.
            e.printStackTrace();
            tlvs = null;
            tlvsLength = 0;
        }
    }

    // Picks the card brand from the prefix of the tag 0x84 value
    private void detectCardBrand(byte[] tlv, int dfValOffset, int dfValLen) {
        // Shorter values leave cardBrand unchanged.
        if (dfValLen < 5) return;
        try {
            // && binds tighter than ||, so 'V' matches either the 5-byte prefix A0 00 00 00 03 or
            // the 6-byte prefix starting D4 10; the sixth byte is read only after the first five
            // match.
            if ((tlv[dfValOffset]&0xFF) == 0xA0 && tlv[dfValOffset+1] == 0x00 && tlv[dfValOffset+2] == 0x00 &&
                    tlv[dfValOffset+3] == 0x00 && tlv[dfValOffset+4] == 0x03    ||
                    (tlv[dfValOffset]&0xFF) == 0xD4 && tlv[dfValOffset+1] == 0x10 && tlv[dfValOffset+2] == 0x00 &&
                            tlv[dfValOffset+3] == 0x00 && tlv[dfValOffset+4] == 0x01 && tlv[dfValOffset+5] == 0x10) {
                cardBrand = 'V';
            }
            else if ((tlv[dfValOffset]&0xFF) == 0xA0 && tlv[dfValOffset+1] == 0x00 && tlv[dfValOffset+2] == 0x00 &&
                    tlv[dfValOffset+3] == 0x03 && tlv[dfValOffset+4] == 0x33) {
                cardBrand = 'C';
            }
            else {
                // Any other prefix, and any exception while reading, gives 'M'.
                cardBrand = 'M';
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            cardBrand = 'M';
        }

    }

    protected TlvCardData(Parcel in) {
        readFromParcel(in);
    }

    public TlvCardData() {
        tlvsLength = 0;
        tlvs = null;
        cardBrand = 'M';
    }
    public TlvCardData(byte[] tlvs, short length) {
        parseTlvs(tlvs, length);
    }

    /**
     * Keys must match writeToParcel; a missing "_cardBrand" reads as the char zero value.
     */
    private void readFromParcel(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        tlvsLength = bundle.getShort("_tlvsLength");
        tlvs = bundle.getByteArray("_tlvs");
        cardBrand = bundle.getChar("_cardBrand");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putShort("_tlvsLength", tlvsLength);
        bundle.putByteArray("_tlvs", tlvs);
        bundle.putChar("_cardBrand", cardBrand);
        dest.writeBundle(bundle);
    }


    public static final Creator<TlvCardData> CREATOR = new Creator<TlvCardData>() {
        @Override
        public TlvCardData createFromParcel(Parcel in) {
            return new TlvCardData(in);
        }

        @Override
        public TlvCardData[] newArray(int size) {
            return new TlvCardData[size];
        }
    };
}
