/*
 * Carries everything one scan produced: barcode text and raw bytes, NFC UID and tag data, magnetic
 * stripe data, GPS text, a timestamp, and the detected symbology, tag type and input source. It
 * passes all of this between Android components as a single Bundle inside a Parcel. Package code
 * fills the fields directly, and public callers read them through getters. The byte tests near the
 * end sort single bytes by value, and the static arrays map positions to symbologies and tag
 * types.
 */
package bluetooth3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Holds the data of a scan together with helper methods to extract information about it.
 */
public class ScanResult implements Parcelable
{
    boolean encrypted;
    int dataAndHeaderLength;
    int dataLength;
    byte[] rawData;
    String data;
    String gpsData;
    String record;

    /**
     * The NFC UID read in this scan
     */
    String nfcUid;

    /**
     * The NFC UID read in this scan, reversed
     */
    String nfcUidReversed;

    /**
     * The NFC tag data read in this scan
     */
    String nfcData;

    /**
     * The NFC data read in this scan, in raw byte[] format
     */
    byte[] nfcRawData;

    /**
     * The magnetic stripe data read in this scan, in raw byte[] format
     */
    byte[] msrRawData;

    /**
     * The magnetic stripe data read in this scan, as text
     */
    String msrData;

    /**
     * The date/time this scan result occurred
     */
    Date timestamp;

    /**
     * The barcode symbology (format) identified in this scan result
     */
    BarcodeSymbology barcodeSymbology;

    /**
     * The NFC tag type identified in this scan result
     */
    TagType nfcTag;
    
    /**
     * Indicates what type of data was produced by a scan
     */
    InputSource dataType;
    
    /**
     * Entries are significant by position: of the 19, positions 12, 13 and 18, counting from zero,
     * hold UNDEFINED.
     */
    static final BarcodeSymbology[] SYMBOLOGY_DEFAULTS = { BarcodeSymbology.EAN13, BarcodeSymbology.EAN8, BarcodeSymbology.UPCA, BarcodeSymbology.UPCE, BarcodeSymbology.CODE39,
        BarcodeSymbology.ITF14, BarcodeSymbology.CODE128, BarcodeSymbology.I2OF5, BarcodeSymbology.CODABAR, BarcodeSymbology.GS1128, BarcodeSymbology.CODE93, BarcodeSymbology.CODE35,
        BarcodeSymbology.UNDEFINED, BarcodeSymbology.UNDEFINED, BarcodeSymbology.BOOKLANDEAN, BarcodeSymbology.GS1_OMNI, BarcodeSymbology.GS1_LIMITED, BarcodeSymbology.GS1_EXPANDED,
        BarcodeSymbology.UNDEFINED };
    
    /**
     * A longer table of 46 entries, where the same symbology can sit at a different position than
     * in SYMBOLOGY_DEFAULTS; for example, EAN13 is at index 0 there and at index 21 here.
     */
    static final BarcodeSymbology[] SYMBOLOGY_ALL = { BarcodeSymbology.CODE32, BarcodeSymbology.TRIOPTIC, BarcodeSymbology.KOREA_POST, BarcodeSymbology.AUSTRALIAN_POST, BarcodeSymbology.BRITISH_POST,
        BarcodeSymbology.CANADIAN_POST, BarcodeSymbology.EAN8, BarcodeSymbology.UPCE, BarcodeSymbology.GS1128, BarcodeSymbology.JAPANESE_POST, BarcodeSymbology.KIX_POST,
        BarcodeSymbology.PLANET_CODE, BarcodeSymbology.OCR, BarcodeSymbology.POSTNET, BarcodeSymbology.CHINA_POST, BarcodeSymbology.MICROPDF417, BarcodeSymbology.TCL39, BarcodeSymbology.POSICODE,
        BarcodeSymbology.CODABAR, BarcodeSymbology.CODE39, BarcodeSymbology.UPCA, BarcodeSymbology.EAN13, BarcodeSymbology.I2OF5, BarcodeSymbology.S2OF5IATA, BarcodeSymbology.MSI,
        BarcodeSymbology.CODE11, BarcodeSymbology.CODE93, BarcodeSymbology.CODE128, BarcodeSymbology.CODE49, BarcodeSymbology.MATRIX2OF5, BarcodeSymbology.PLESSEY_CODE, BarcodeSymbology.CODE16K,
        BarcodeSymbology.CODABLOCK_F, BarcodeSymbology.PDF417, BarcodeSymbology.QR_CODE, BarcodeSymbology.TELEPEN, BarcodeSymbology.VERICODE, BarcodeSymbology.DATA_MATRIX, BarcodeSymbology.MAXICODE,
        BarcodeSymbology.GS1_OMNI, BarcodeSymbology.GS1_LIMITED, BarcodeSymbology.AZTEC_CODE, BarcodeSymbology.GS1_EXPANDED, BarcodeSymbology.HANXIN, BarcodeSymbology.UNDEFINED,
        BarcodeSymbology.DRIVER_LICENSE };

    /**
     * Tag types in positional order, 15 entries ending with UNDEFINED at index 14.
     */
    static final TagType[] NFC_TAG_TYPES = { TagType.NDEF_TYPE1, TagType.NDEF_TYPE2, TagType.RFID, TagType.CALYPSO, TagType.MIFARE_4K, TagType.TYPE_A, TagType.TYPE_B, TagType.FELICA,
        TagType.JEWEL, TagType.MIFARE_1K, TagType.MIFARE_UL_C, TagType.MIFARE_UL, TagType.MIFARE_DESFIRE, TagType.ISO15693, TagType.UNDEFINED };
    
    /**
     * Sets every reference to null and the three enums to UNKNOWN or UNDEFINED. writeToParcel
     * calls ordinal() on those enums, so they must stay non-null.
     */
    ScanResult()
    {
        encrypted = false;
        dataAndHeaderLength = 0;
        dataLength = 0;
        rawData = null;
        data = null;
        gpsData = null;
        record = null;
        nfcUid = null;
        nfcUidReversed = null;
        nfcData = null;
        nfcRawData = null;
        msrRawData = null;
        msrData = null;
        timestamp = null;
        dataType = InputSource.UNKNOWN;
        barcodeSymbology = BarcodeSymbology.UNDEFINED;
        nfcTag = TagType.UNDEFINED;
    }

    protected ScanResult(Parcel in)
    {
        restoreFromParcel(in);
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>()
    {
        @Override
        public ScanResult createFromParcel(Parcel in) { return new ScanResult(in); }

        @Override
        public ScanResult[] newArray(int size) { return new ScanResult[size]; }
    };

    /**
     * Reads back the one Bundle that writeToParcel writes, using the same keys, and passes the
     * class loader so the Bundle can rebuild its contents. Enums come back from their ordinals, so
     * an index outside values() throws, and a missing int key reads as 0, which is the first
     * constant.
     */
    private void restoreFromParcel(Parcel parcel)
    {
        Bundle b = parcel.readBundle(this.getClass().getClassLoader());
        encrypted = b.getBoolean("_isEncrypted");
        dataAndHeaderLength = b.getInt("_dataAndHeaderLength");
        dataLength = b.getInt("_dataLength");
        rawData = b.getByteArray("_rawData");
        data = b.getString("_data");
        gpsData = b.getString("_gpsData");
        record = b.getString("_record");
        nfcUid = b.getString("_nfcUID");
        nfcUidReversed = b.getString("_nfcUIDReversed");
        nfcData =  b.getString("_nfcData");
        nfcRawData = b.getByteArray("_nfcRawData");
        msrData =  b.getString("_msrData");
        msrRawData = b.getByteArray("_msrRawData");
        // The Date travels as a Serializable, so a null timestamp round-trips as null.
        timestamp = (Date)b.getSerializable("_timestamp");
        dataType = InputSource.values()[b.getInt("_dataType")];
        barcodeSymbology = BarcodeSymbology.values()[b.getInt("_barcodeSymbology")];
        nfcTag = TagType.values()[b.getInt("_nfcTag")];
    }

    /**
     * @return The symbology (format) of the barcode data in the scan
     * @see BarcodeSymbology
     */
    public BarcodeSymbology getBarcodeSymbology()
    {
        return barcodeSymbology;
    }

    /**
     * @return The data of the scan
     */
    public String getData()
    {
        return data;
    }

    /**
     * @return The magnetic stripe data of the scan
     */
    public String getMsrData()
    {
        return msrData;
    }

    /**
     * @return The NFC tag data of the scan
     */
    public String getNfcData()
    {
        return nfcData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return The NFC UID of the scan, reversed
     */
    public String getNfcUidReversed()
    {
        return nfcUidReversed;
    }
    
    /**
     * Masks the argument to 0..255, so a negative Java byte such as (byte)0xE0 reads as 224.
     * Alternate mode accepts 0..61 and standard mode accepts 0..29, so a length of 40 passes only
     * in alternate mode.
     */
    boolean isValidLength(boolean isAlternate, int length)
    {
        final int n = length & 0xFF;
        if(n < 0) return false;
        if(isAlternate)
        {
            if(n > 61) return false;
        }
        else
        {
            if(n > 29) return false;
        }
        return true;
    }
    
    /**
     * Terminators sit one past the largest valid length: 62 in alternate mode and 30 in standard
     * mode. So 30 ends a run in standard mode but is an ordinary length in alternate mode.
     */
    boolean isTerminator(boolean isAlternate, int test)
    {
        final int n = test & 0xFF;
        if(isAlternate)
        {
            if(n != 62) return false;
        }
        else
        {
            if(n != 30) return false;
        }
        return true;
    }
    
    /**
     * The mask lets a signed byte value of -2 match 0xFE, which is 254.
     */
    boolean isEscapeByte(int test)
    {
        return ((test & 0xFF) == 0xFE);
    }
    
    boolean isTildeByte(int test)
    {
        // 0x7E is the ASCII tilde.
        return ((test & 0xFF) == 0x7E);
    }
    
    /**
     * Accepts 0x70 to 0x7D inclusive, which is 112 to 125, so the tilde at 0x7E falls just
     * outside.
     */
    boolean isControlRange(int test)
    {
        final int n = test & 0xFF;
        if(n < 0x70 || n > 0x7d) return false;
        return true;
    }

    /**
     * Packs every field into one Bundle, so restoreFromParcel reads them by key and not by order;
     * a key renamed here must be renamed there too. Enums travel as ordinals, so reordering the
     * InputSource, BarcodeSymbology or TagType constants changes what a parcel decodes to.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("_isEncrypted", encrypted);
        bundle.putInt("_dataAndHeaderLength", dataAndHeaderLength);
        bundle.putInt("_dataLength", dataLength);
        bundle.putByteArray("_rawData", rawData);
        bundle.putString("_data", data);
        bundle.putString("_gpsData", gpsData);
        bundle.putString("_record", record);
        bundle.putString("_nfcUID", nfcUid);
        bundle.putString("_nfcUIDReversed", nfcUidReversed);
        bundle.putString("_nfcData", nfcData);
        bundle.putByteArray("_nfcRawData", nfcRawData);
        bundle.putString("_msrData", msrData);
        bundle.putByteArray("_msrRawData", msrRawData);
        bundle.putSerializable("_timestamp", timestamp);
        bundle.putInt("_dataType", dataType.ordinal());
        bundle.putInt("_barcodeSymbology", barcodeSymbology.ordinal());
        bundle.putInt("_nfcTag", nfcTag.ordinal());

        parcel.writeBundle(bundle);
    }
}
