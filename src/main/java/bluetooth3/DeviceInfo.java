/*
 * Holds what is known about a connected scanner: the serial number, version strings, output mode
 * and the KdcModel found from one character of the serial number. It answers capability questions
 * from that model. Package code builds it from a serial number and fills the versions through
 * setters. writeToParcel and the Parcel constructor carry it between Android components, and both
 * must handle the fields in the same order.
 */
package bluetooth3;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Represents the (physical) scanner. The model is parsed from the serial number.
 */
public class DeviceInfo implements Parcelable
{
    // Position and length of the model code within the serial number
    private static final int SN_MODEL_POS = 2;
    /**
     * With position 2 and length 1, the model code is the single third character of the serial
     * number, taken by substring(2, 3).
     */
    private static final int SN_MODEL_LEN = 1;

    private String serialNumber;
    private String firmwareVersion;
    private String osVersion;
    private String bootloaderVersion;
    private String kernelVersion;
    private String modelCode;
    private KdcModel deviceModel = null;
    private OutputMode packetType;
    private String name;
    private String address;
    private String bluetoothVersion;

    /**
     * Reads the layout that writeToParcel writes: six flag-and-string pairs, then the packet type
     * ordinal and the model ordinal, with -1 standing for null. A flag of 0 leaves that field at
     * the empty default set by initDefaults. name, address and bluetoothVersion are not in the
     * parcel, so they come back null.
     */
    protected DeviceInfo(Parcel in)
    {
        initDefaults();
        if(in.readByte() == 1) serialNumber = in.readString();
        if(in.readByte() == 1) firmwareVersion = in.readString();
        if(in.readByte() == 1) osVersion = in.readString();
        if(in.readByte() == 1) bootloaderVersion = in.readString();
        if(in.readByte() == 1) kernelVersion = in.readString();
        if(in.readByte() == 1) modelCode = in.readString();
        int n = in.readInt();
        packetType = (n == -1 ? null : OutputMode.values()[n]);
        n = in.readInt();
        deviceModel = (n == -1 ? null : KdcModel.values()[n]);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>()
    {
        @Override
        public DeviceInfo createFromParcel(Parcel in) { return new DeviceInfo(in); }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Keeps the serial number only when it has exactly 10 characters; otherwise every field stays
     * at its default and the model stays UNKNOWN. The model is the first KdcModel whose code
     * equals the character at index 2, so a serial such as 0123456789 gives the code "2".
     */
    DeviceInfo(String serialNumber)
    {
        String message;
        deviceModel = null;
        // initDefaults replaces the null set just above with KdcModel.UNKNOWN, which is what
        // remains when no model code matches.
        initDefaults();
        if(serialNumber == null || serialNumber.length() != 10)
        {
            message = "KDCDeviceInfo:Invalid Serial Number: " + serialNumber;
        }
        else
        {
            this.serialNumber = serialNumber;
            modelCode = serialNumber.substring(SN_MODEL_POS, (SN_MODEL_POS + SN_MODEL_LEN));
            for(KdcModel model : KdcModel.values())
            {
                if(model.getCode().equals(modelCode))
                {
                    deviceModel = model;
                    break;
                }
            }
            message = "KDCDeviceInfo:Found model" + deviceModel.getDisplayName();
        }

        // Log result
        Log.d("KDCDeviceInfo", message);
    }

    /**
     * Empty strings rather than nulls make writeToParcel write a present flag for every string.
     * PACKET_DATA and UNKNOWN give the two enum fields non-null starting values.
     */
    private void initDefaults()
    {
        serialNumber = "";
        firmwareVersion = "";
        osVersion = "";
        bootloaderVersion = "";
        kernelVersion = "";
        modelCode = "";
        packetType = OutputMode.PACKET_DATA;
        deviceModel = KdcModel.UNKNOWN;
    }

    public String getSerialNumber() {
        return serialNumber;
    }


    /**
     * True for every model except KBMXP67, including UNKNOWN.
     */
    public boolean isStandardModel()
    {
        return (deviceModel != KdcModel.KBMXP67);
    }


    public boolean supportsBluetooth()
    {
        return (deviceModel.hasBluetooth());
    }


    public boolean supportsWifi()
    {
        return (deviceModel.hasScreen());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads the model's hasUsb field directly, where the other checks call model methods.
     */
    public boolean supportsUsb()
    {
        return (deviceModel.hasUsb);
    }


    public boolean supportsBattery()
    {
        return (deviceModel.hasBluetooth());
    }

    // Package-level accessors

    KdcModel getDeviceModel() { return deviceModel; }

    void setBootloaderVersion(String bootloaderVersion) { this.bootloaderVersion = bootloaderVersion; }

    void setKernelVersion(String kernelVersion) { this.kernelVersion = kernelVersion; }

    void setOsVersion(String osVersion) { this.osVersion = osVersion; }

    void setPacketType(OutputMode packetType) { this.packetType = packetType; }

    void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    void setName(String name) { this.name = name; }

    void setAddress(String address) { this.address = address; }

    void setBluetoothVersion(String bluetoothVersion) { this.bluetoothVersion = bluetoothVersion; }


    /**
     * Each string goes out as a flag byte, either 1 followed by the string when it is non-null, or
     * 0 alone, so a reader can tell null from empty. Enums go out as ordinals with -1 for null, so
     * reordering the KdcModel or OutputMode constants changes what an earlier parcel decodes to.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        if(serialNumber != null)
        {
            parcel.writeByte((byte)1);
            parcel.writeString(serialNumber);
        }
        else parcel.writeByte((byte)0);
        if(firmwareVersion != null)
        {
            parcel.writeByte((byte)1);
            parcel.writeString(firmwareVersion);
        }
        else parcel.writeByte((byte)0);
        if(osVersion != null)
        {
            parcel.writeByte((byte)1);
            parcel.writeString(osVersion);
        }
        else parcel.writeByte((byte)0);
        if(bootloaderVersion != null)
        {
            parcel.writeByte((byte)1);
            parcel.writeString(bootloaderVersion);
        }
        else parcel.writeByte((byte)0);
        if(kernelVersion != null)
        {
            parcel.writeByte((byte)1);
            parcel.writeString(kernelVersion);
        }
        else parcel.writeByte((byte)0);
        if(modelCode != null)
        {
            parcel.writeByte((byte)1);
            parcel.writeString(modelCode);
        }
        else parcel.writeByte((byte)0);
        int n = (packetType == null ? -1 : packetType.ordinal());
        parcel.writeInt(n);
        n = (deviceModel != null ? deviceModel.ordinal() : -1);
        parcel.writeInt(n);
    }
}
