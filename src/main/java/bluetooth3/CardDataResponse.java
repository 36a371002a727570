package bluetooth3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class CardDataResponse extends ScanResult {
    public static final Parcelable.Creator<CardDataResponse> CREATOR = new Parcelable.Creator<CardDataResponse>() {
        @Override
        public CardDataResponse createFromParcel(Parcel inParcel) {
            return new CardDataResponse(inParcel);
        }

        @Override
        public CardDataResponse[] newArray(int size) {
            return new CardDataResponse[size];
        }
    };
    private short commandCode = 0;
    private short eventCode = 0;
    private byte[] eventData = null;
    private byte[] barcodeData = null;
    private short nfcType;
    private byte[] track1Data = new byte[256];
    private byte[] track2Data = new byte[256];
    private byte[] track3Data = new byte[256];

    private byte[] pinblockData = null;
    private byte[] ksnPinBlock = null;
    private short errorCode = 0;
    private byte[] deviceSerialNumber = null;
    private short encryptionSpec = 1;
    private short encryptionType = 0;
    private int encryptedDataSize = 0;
    private byte[] ksnCardData = null;
    private short unencryptedTrack1Length = 0;
    private short unencryptedTrack2Length = 0;
    private short unencryptedTrack3Length = 0;
    private short unencryptedPanLength = 0;
    private byte[] maskedTrack1Data = new byte[256];
    private byte[] maskedTrack2Data = new byte[256];
    private byte[] maskedTrack3Data = new byte[256];
    private short encryptedTrack1Length = 0;
    private short encryptedTrack2Length = 0;
    private short encryptedTrack3Length = 0;
    private short encryptedPanLength = 0;
    private byte[] encryptedTrack1Data = new byte[512];
    private byte[] encryptedTrack2Data = new byte[512];
    private byte[] encryptedTrack3Data = new byte[512];
    private byte[] encryptedPanData = new byte[512];
    private short digestType;
    private short track1DigestLength = 0;
    private short track2DigestLength = 0;
    private short track3DigestLength = 0;
    private short panDigestLength = 0;
    private byte[] track1Digest = new byte[128];
    private byte[] track2Digest = new byte[128];
    private byte[] track3Digest = new byte[128];
    private byte[] panDigest = new byte[128];
    private short posEntryMode = 144;
    private byte[] valueEntered = null;
    private boolean autoAppSelection = false;
    private short numberOfAids = 0;
    private SlotInfo[] emvApps;
    private TlvCardData tagList = null;
    private short emvResultCode = 0;
    private short emvFallbackType = -1;
    private char keyPressed = '\u0000';
    private short batteryStatus = 0;
    private short paypassUiRequestDataLength = 0;
    private byte[] paypassUiRequestData = new byte[128];
    private short paypassOutcomeDataLength = 0;
    private byte[] paypassOutcomeData = new byte[128];
    private short paypassDataRecordLength = 0;
    private TlvCardData paypassDataRecord;
    private short paypassDiscretionaryDataLength = 0;
    private TlvCardData paypassDiscretionaryData;
    private short paywaveTransactionResult = 0;
    private byte[] ssgEncodedPanData = new byte[32];
    private CardRecord[] cardDataEncSpec2List;
    private short numberOfAccounts = 0;
    private IndexedInfo[] icCashAccounts;
    private CardData icCashCard;
    private short selectItemIdx;

    private void restoreFromParcel(Parcel inParcel) {
        Bundle bundle = inParcel.readBundle(getClass().getClassLoader());
        this.commandCode = bundle.getShort("_commandCode");
        this.eventCode = bundle.getShort("_eventCode");
        this.eventData = bundle.getByteArray("_eventData");
        this.barcodeData = bundle.getByteArray("_barcodeData");
        this.nfcType = bundle.getShort("_nfcType");
        this.track1Data = bundle.getByteArray("_track1Data");
        this.track2Data = bundle.getByteArray("_track2Data");
        this.track3Data = bundle.getByteArray("_track3Data");

        this.pinblockData = bundle.getByteArray("_pinblockData");
        this.ksnPinBlock = bundle.getByteArray("_ksnPINBlock");
        this.errorCode = bundle.getShort("_errorCode");
        this.deviceSerialNumber = bundle.getByteArray("_deviceSerialNumber");
        this.encryptionSpec = bundle.getShort("_encryptionSpec");
        this.encryptionType = bundle.getShort("_encryptionType");
        this.encryptedDataSize = bundle.getInt("_encryptedDataSize");
        this.ksnCardData = bundle.getByteArray("_ksnCardData");
        this.unencryptedTrack1Length = bundle.getShort("_unencryptedTrack1Length");
        this.unencryptedTrack2Length = bundle.getShort("_unencryptedTrack2Length");
        this.unencryptedTrack3Length = bundle.getShort("_unencryptedTrack3Length");
        this.unencryptedPanLength = bundle.getShort("_unencryptedPANLength");
        this.maskedTrack1Data = bundle.getByteArray("_maskedTrack1Data");
        this.maskedTrack2Data = bundle.getByteArray("_maskedTrack2Data");
        this.maskedTrack3Data = bundle.getByteArray("_maskedTrack3Data");
        this.encryptedTrack1Length = bundle.getShort("_encryptedTrack1Length");
        this.encryptedTrack2Length = bundle.getShort("_encryptedTrack2Length");
        this.encryptedTrack3Length = bundle.getShort("_encryptedTrack3Length");
        this.encryptedPanLength = bundle.getShort("_encryptedPANLength");
        this.encryptedTrack1Data = bundle.getByteArray("_encryptedTrack1Data");
        this.encryptedTrack2Data = bundle.getByteArray("_encryptedTrack2Data");
        this.encryptedTrack3Data = bundle.getByteArray("_encryptedTrack3Data");
        this.encryptedPanData = bundle.getByteArray("_encryptedPANData");
        this.digestType = bundle.getShort("_digestType");
        this.track1DigestLength = bundle.getShort("_track1DigestLength");
        this.track2DigestLength = bundle.getShort("_track2DigestLength");
        this.track3DigestLength = bundle.getShort("_track3DigestLength");
        this.panDigestLength = bundle.getShort("_panDigestLength");
        this.track1Digest = bundle.getByteArray("_track1Digest");
        this.track2Digest = bundle.getByteArray("_track2Digest");
        this.track3Digest = bundle.getByteArray("_track3Digest");
        this.panDigest = bundle.getByteArray("_panDigest");
        this.posEntryMode = bundle.getShort("_posEntryMode");
        this.valueEntered = bundle.getByteArray("_valueEntered");
        this.autoAppSelection = bundle.getBoolean("_isAutoAppSelection");
        this.numberOfAids = bundle.getShort("_numberOfAIDs");
        this.emvApps = typedArray(bundle.getParcelableArray("_emvApps"), SlotInfo[].class);
        this.tagList = (TlvCardData) bundle.getParcelable("_tagList");
        this.emvResultCode = bundle.getShort("_emvResultCode");
        this.emvFallbackType = bundle.getShort("_emvFallbackType");
        this.keyPressed = bundle.getChar("_keyPressed");
        this.batteryStatus = bundle.getShort("_batteryStatus");
        this.paypassUiRequestDataLength = bundle.getShort("_paypassUIRequestDataLength");
        this.paypassUiRequestData = bundle.getByteArray("_paypassUIRequestData");
        this.paypassOutcomeDataLength = bundle.getShort("_paypassOutcomeDataLength");
        this.paypassOutcomeData = bundle.getByteArray("_paypassOutcomeData");
        this.paypassDataRecordLength = bundle.getShort("_paypassDataRecordLength");
        this.paypassDataRecord = bundle.getParcelable("_paypassDataRecord");
        this.paypassDiscretionaryDataLength = bundle.getShort("_paypassDiscretionaryDataLength");
        this.paypassDiscretionaryData = bundle.getParcelable("_paypassDiscretionaryData");
        this.paywaveTransactionResult = bundle.getShort("_paywaveTransactionResult");
        this.ssgEncodedPanData = bundle.getByteArray("_SSG_encodedPanData");
        this.cardDataEncSpec2List = typedArray(bundle.getParcelableArray("_cardDataEncSpec2List"), CardRecord[].class);
        this.numberOfAccounts = bundle.getShort("_numberOfAccounts");
        this.icCashAccounts = typedArray(bundle.getParcelableArray("_icCashAccounts"), IndexedInfo[].class);
        this.icCashCard = bundle.getParcelable("_icCashCard");
        this.selectItemIdx = bundle.getShort("_selectItemIdx");
    }

    // A bundle read from a parcel gives a plain Parcelable[]; its items are copied into the typed array.
    private static <T> T[] typedArray(Parcelable[] items, Class<T[]> type) {
        return items == null ? null : Arrays.copyOf(items, items.length, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private boolean parseEncryptedFields(byte[] data, int offset, int recordCount) {
        int byteIndex;
        try {
            if (recordCount == 1) {
                int index = offset + 1;
                this.encryptionType = (short) (data[offset] & 255);
                byteIndex = index + 1;
                this.unencryptedTrack1Length = (short) (data[index] & 255);
                index = byteIndex + 1;
                this.unencryptedTrack2Length = (short) (data[byteIndex] & 255);
                byteIndex = index + 1;
                this.unencryptedTrack3Length = (short) (data[index] & 255);
                index = byteIndex + 1;
                this.unencryptedPanLength = (short) (data[byteIndex] & 255);
                byteIndex = index + 1;
                this.encryptedTrack1Length = (short) (data[index] & 255);
                index = byteIndex + 1;
                this.encryptedTrack2Length = (short) (data[byteIndex] & 255);
                byteIndex = index + 1;
                this.encryptedTrack3Length = (short) (data[index] & 255);
                index = byteIndex + 1;
                this.encryptedPanLength = (short) (data[byteIndex] & 255);
                byteIndex = index + 1;
                this.digestType = (short) (data[index] & 255);
                index = byteIndex + 1;
                this.track1DigestLength = (short) (data[byteIndex] & 255);
                byteIndex = index + 1;
                this.track2DigestLength = (short) (data[index] & 255);
                index = byteIndex + 1;
                this.track3DigestLength = (short) (data[byteIndex] & 255);
                byteIndex = index + 1;
                this.panDigestLength = (short) (data[index] & 255);
                this.ksnCardData = new byte[20];
                System.arraycopy(data, byteIndex, this.ksnCardData, 0, 20);
                byteIndex += 20;
                if (this.encryptedTrack1Length > 0) {
                    System.arraycopy(data, byteIndex, this.encryptedTrack1Data, 0, this.encryptedTrack1Length);
                    byteIndex += this.encryptedTrack1Length;
                }
                if (this.encryptedTrack2Length > 0) {
                    System.arraycopy(data, byteIndex, this.encryptedTrack2Data, 0, this.encryptedTrack2Length);
                    byteIndex += this.encryptedTrack2Length;
                }
                if (this.encryptedTrack3Length > 0) {
                    System.arraycopy(data, byteIndex, this.encryptedTrack3Data, 0, this.encryptedTrack3Length);
                    byteIndex += this.encryptedTrack3Length;
                }
                if (this.encryptedPanLength > 0) {
                    System.arraycopy(data, byteIndex, this.encryptedPanData, 0, this.encryptedPanLength);
                    byteIndex += this.encryptedPanLength;
                }
                if (this.track1DigestLength > 0) {
                    System.arraycopy(data, byteIndex, this.track1Digest, 0, this.track1DigestLength);
                    byteIndex += this.track1DigestLength;
                }
                if (this.track2DigestLength > 0) {
                    System.arraycopy(data, byteIndex, this.track2Digest, 0, this.track2DigestLength);
                    byteIndex += this.track2DigestLength;
                }
                if (this.track3DigestLength > 0) {
                    System.arraycopy(data, byteIndex, this.track3Digest, 0, this.track3DigestLength);
                    byteIndex += this.track3DigestLength;
                }
                if (this.panDigestLength > 0) {
                    System.arraycopy(data, byteIndex, this.panDigest, 0, this.panDigestLength);
                }
                return true;
            } else if (recordCount == 2) {
                offset += 41;
                System.arraycopy(data, offset, this.ssgEncodedPanData, 0, 32);
                offset += 32;
                byte[] temp = new byte[2];
                recordCount = offset + 1;
                temp[0] = this.rawData[offset];
                offset = recordCount + 1;
                temp[1] = this.rawData[recordCount];
                recordCount = ByteUtils.bytesToShort(temp);
                if (recordCount > 0) {
                    byteIndex = offset + 1;
                    recordCount = (short) (data[offset] & 255);
                    if (recordCount > 0) {
                        this.cardDataEncSpec2List = new CardRecord[recordCount];
                        byte[] temp2 = new byte[96];
                        for (offset = 0; offset < recordCount; offset++) {
                            int idx = byteIndex + 4;
                            System.arraycopy(data, idx, temp2, 0, 96);
                            byteIndex = idx + 96;
                            this.cardDataEncSpec2List[offset] = new CardRecord();
                            if (!this.cardDataEncSpec2List[offset].parse(temp2)) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    CardDataResponse(byte[] data, int size) {
        resetFields();
        if (size >= 14) {
            byte[] tmpShort = new byte[2];
            System.arraycopy(data, 8, tmpShort, 0, 2);
            this.commandCode = ByteUtils.bytesToShort(tmpShort);
            System.arraycopy(data, 10, tmpShort, 0, 2);
            this.eventCode = ByteUtils.bytesToShort(tmpShort);
            if (this.eventCode == 257 && this.commandCode == 20483) {
                this.eventCode = 513;
            } else if (this.eventCode == 257 && this.commandCode == 20485) {
                this.eventCode = 769;
            } else if (this.eventCode == 258 && this.commandCode == 20483) {
                this.eventCode = 514;
            } else if (this.eventCode == 258 && this.commandCode == 20485) {
                this.eventCode = 770;
            }
            size -= 14;
            if (size > 0) {
                this.rawData = new byte[size];
                System.arraycopy(data, 12, this.rawData, 0, size);
            }
        }
    }

    private void resetFields() {

        this.errorCode = 0;
        this.ksnPinBlock = null;
        this.pinblockData = null;
        this.barcodeData = null;
        this.unencryptedTrack1Length = 0;
        this.unencryptedTrack2Length = 0;
        this.unencryptedTrack3Length = 0;
        this.unencryptedPanLength = 0;
        this.deviceSerialNumber = null;
        this.encryptionSpec = 0;
        this.encryptedDataSize = 0;
        this.ksnCardData = null;
        this.encryptedTrack1Length = 0;
        this.encryptedTrack2Length = 0;
        this.encryptedTrack3Length = 0;
        this.encryptedPanLength = 0;
        this.encryptionType = 0;
        this.digestType = 1;
        this.track1DigestLength = 0;
        this.track2DigestLength = 0;
        this.track3DigestLength = 0;
        this.panDigestLength = 0;
        this.valueEntered = null;
        this.autoAppSelection = false;
        this.numberOfAids = 0;
        this.emvApps = null;
        this.tagList = null;
        this.emvResultCode = 0;
        this.emvFallbackType = -1;
        this.posEntryMode = 144;
        this.keyPressed = '\u0000';
        Arrays.fill(this.track1Data, (byte) 0);
        Arrays.fill(this.track2Data, (byte) 0);
        Arrays.fill(this.track3Data, (byte) 0);
        Arrays.fill(this.maskedTrack1Data, (byte) 0);
        Arrays.fill(this.maskedTrack2Data, (byte) 0);
        Arrays.fill(this.maskedTrack3Data, (byte) 0);
        Arrays.fill(this.encryptedTrack1Data, (byte) 0);
        Arrays.fill(this.encryptedTrack2Data, (byte) 0);
        Arrays.fill(this.encryptedTrack3Data, (byte) 0);
        Arrays.fill(this.encryptedPanData, (byte) 0);
        Arrays.fill(this.track1Digest, (byte) 0);
        Arrays.fill(this.track2Digest, (byte) 0);
        Arrays.fill(this.track3Digest, (byte) 0);
        Arrays.fill(this.panDigest, (byte) 0);
        this.paypassUiRequestDataLength = 0;
        Arrays.fill(this.paypassUiRequestData, (byte) 0);
        this.paypassOutcomeDataLength = 0;
        Arrays.fill(this.paypassOutcomeData, (byte) 0);
        this.paypassDataRecordLength = 0;
        this.paypassDataRecord = null;
        this.paypassDiscretionaryDataLength = 0;
        this.paypassDiscretionaryData = null;
        this.paywaveTransactionResult = 0;
        Arrays.fill(this.ssgEncodedPanData, (byte) 0);
        this.cardDataEncSpec2List = null;
        this.numberOfAccounts = 0;
        this.icCashAccounts = null;
        this.icCashCard = null;
    }

    CardDataResponse(Parcel inParcel) {
        super(inParcel);
        restoreFromParcel(inParcel);
    }

    boolean parseResponse() {
        int i;
        short tmpDataLength;
        short tmpPos;
        int dataSize;
        int i2;
        byte[] tmpShort = new byte[2];

        try {
            if (this.eventCode == 290) {
            } else if (this.eventCode == 291) {
                if (this.rawData.length < 1) {
                    return false;
                }
                this.emvFallbackType = (short) this.rawData[0];
            } else if (this.eventCode == 513) {
            } else if (this.eventCode == 514) {
            } else if (this.eventCode == 769) {
            } else if (this.eventCode == 770) {
            } else {
                if (this.eventCode == 257) {
                } else if (this.eventCode == 258) {
                } else {
                    int track1DataLength;
                    int track2DataLength;
                    int track3DataLength;
                    if (this.eventCode == 259) {
                        if (this.rawData.length < 243) {
                            return false;
                        }
                        track1DataLength = this.rawData[0];
                        track2DataLength = this.rawData[1];
                        track3DataLength = this.rawData[2];
                        if (track1DataLength > 79 || track2DataLength > 40 || track3DataLength > 107) {
                            return false;
                        }
                        if (track1DataLength > 0) {
                            try {
                                System.arraycopy(this.rawData, 3, this.track1Data, 0, track1DataLength);
                            } catch (Exception ex2) {
                                return false;
                            }
                        }
                        if (track2DataLength > 0) {
                            try {
                                System.arraycopy(this.rawData, 83, this.track2Data, 0, track2DataLength);
                            } catch (Exception ex3) {
                                return false;
                            }
                        }
                        if (track3DataLength > 0) {
                            try {
                                System.arraycopy(this.rawData, 131, this.track3Data, 0, track3DataLength);
                            } catch (Exception ex4) {
                                return false;
                            }
                        }
                        try {
                            if (this.rawData.length - 2 > 243) {
                                this.posEntryMode = (short) (this.rawData[243] & 255);
                            }
                        } catch (Exception ex6) {
                            ex6.printStackTrace();
                            return false;
                        }
                    } else if (this.eventCode == 260) {
                        if (this.rawData.length < 2) {
                            return false;
                        }
                        this.autoAppSelection = this.rawData[0] == 1;
                        i2 = 2;
                        this.numberOfAids = (short) this.rawData[1];
                        if (this.numberOfAids > 0) {
                            this.emvApps = new SlotInfo[this.numberOfAids];
                            int i3 = i2;
                            for (i2 = 0; i2 < this.numberOfAids; i2++) {
                                this.emvApps[i2] = new SlotInfo();
                                int i4 = i3 + 1;
                                this.emvApps[i2].setIndex((short) this.rawData[i3]);
                                short tmpDataLength2 = (short) this.rawData[i4];
                                i4++;
                                this.emvApps[i2].setPriority(tmpDataLength2);
                                tmpDataLength = (short) this.rawData[i4];
                                i3 = i4 + 1;
                                if (tmpDataLength > 0) {
                                    byte[] name = new byte[tmpDataLength];
                                    System.arraycopy(this.rawData, i3, name, 0, tmpDataLength);
                                    this.emvApps[i2].setName(name);
                                    i3 += tmpDataLength;
                                }
                            }
                        }
                    } else if (this.eventCode == 262) {
                        if (this.rawData.length >= 2) {
                            try {
                                System.arraycopy(this.rawData, 0, tmpShort, 0, 2);
                            } catch (Exception ex1) {
                                return false;
                            }
                            this.errorCode = ByteUtils.bytesToShort(tmpShort);
                        }
                    } else if (this.eventCode == 263) {
                        if (this.rawData.length < 17) {
                            return false;
                        }
                        this.pinblockData = new byte[16];
                        try {
                            System.arraycopy(this.rawData, 0, this.pinblockData, 0, 16);
                        } catch (Exception ex1) {
                            return false;
                        }
                        i2 = this.rawData[16];
                        if (i2 > 0) {
                            this.ksnPinBlock = new byte[i2];
                            System.arraycopy(this.rawData, 17, this.ksnPinBlock, 0, i2);
                        }
                    } else if (this.eventCode == 264) {
                    } else if (this.eventCode == 267) {
                        if (this.rawData.length < 4) {
                            return false;
                        }
                        tmpShort[0] = this.rawData[2];
                        tmpShort[1] = this.rawData[3];
                        dataSize = ByteUtils.bytesToInt(tmpShort);
                        if (dataSize > 0 && dataSize <= this.rawData.length - 4) {
                            this.barcodeData = new byte[dataSize];
                            System.arraycopy(this.rawData, 4, this.barcodeData, 0, dataSize);
                        }
                    } else if (this.eventCode == 268) {
                        if (this.rawData.length < 16) {
                            return false;
                        }
                        this.nfcType = (short) this.rawData[0];
                        byte tmpByte = this.rawData[1];
                        if (tmpByte > 0 && tmpByte <= 12) {
                            byte[] uid = new byte[tmpByte];
                            System.arraycopy(this.rawData, 2, uid, 0, tmpByte);
                            this.nfcUid = ByteUtils.bytesToHex(uid);
                            ByteUtils.reverse(uid);
                            this.nfcUidReversed = ByteUtils.bytesToHex(uid);
                        }
                        tmpShort[0] = this.rawData[14];
                        tmpShort[1] = this.rawData[15];
                        dataSize = ByteUtils.bytesToInt(tmpShort);
                        if (dataSize > 0 && dataSize <= this.rawData.length - 16) {
                            this.nfcRawData = new byte[dataSize];
                            System.arraycopy(this.rawData, 16, this.nfcRawData, 0, dataSize);
                            this.nfcData = ByteUtils.bytesToHex(this.nfcRawData);
                        }
                    } else if (this.eventCode == 269) {
                        if (this.rawData.length < 1) {
                            return false;
                        }
                        this.selectItemIdx = (short) this.rawData[0];
                    } else if (this.eventCode == 270) {
                        if (this.rawData.length < 1) {
                            return false;
                        }
                        tmpDataLength = this.rawData[0];
                        if (tmpDataLength > 0 && tmpDataLength <= 255) {
                            this.valueEntered = new byte[tmpDataLength];
                            System.arraycopy(this.rawData, 1, this.valueEntered, 0, tmpDataLength);
                        }
                    } else if (this.eventCode == 276) {
                        if (this.rawData.length < 22) {
                            return false;
                        }
                        this.pinblockData = new byte[16];
                        System.arraycopy(this.rawData, 0, this.pinblockData, 0, 16);
                        i2 = this.rawData[16];
                        i = 16 + 1;
                        if (i2 > 0) {
                            this.ksnPinBlock = new byte[i2];
                            System.arraycopy(this.rawData, i, this.ksnPinBlock, 0, i2);
                            i += i2;
                        }
                        i2 = i + 1;
                        tmpShort[0] = this.rawData[i];
                        i = i2 + 1;
                        tmpShort[1] = this.rawData[i2];
                        tmpDataLength = ByteUtils.bytesToShort(tmpShort);
                        if (tmpDataLength > 0) {
                            byte[] tagListRaw = new byte[tmpDataLength];
                            System.arraycopy(this.rawData, i, tagListRaw, 0, tmpDataLength);
                            this.tagList = new TlvCardData(tagListRaw, tmpDataLength);
                            i += tmpDataLength;
                        }
                        if (this.rawData.length - 2 > i) {
                            i2 = i + 1;
                            this.encryptionSpec = (short) this.rawData[i];
                            i = i2 + 1;
                            tmpShort[0] = this.rawData[i2];
                            i2 = i + 1;
                            tmpShort[1] = this.rawData[i];
                            this.encryptedDataSize = ByteUtils.bytesToInt(tmpShort);
                            if (this.encryptedDataSize > 0 && !parseEncryptedFields(this.rawData, i2, this.encryptionSpec)) {
                                return false;
                            }
                        }
                    } else if (this.eventCode == 277) {
                        if (this.rawData.length < 2) {
                            return false;
                        }
                        tmpShort[0] = this.rawData[0];
                        tmpShort[1] = this.rawData[1];
                        this.emvResultCode = ByteUtils.bytesToShort(tmpShort);
                    } else if (this.eventCode == 278) {
                        if (this.rawData.length < 80) {
                            return false;
                        }
                        this.deviceSerialNumber = new byte[20];
                        System.arraycopy(this.rawData, 0, this.deviceSerialNumber, 0, 20);
                        this.posEntryMode = (short) (this.rawData[76] & 255);
                        this.encryptionSpec = (short) (this.rawData[77] & 255);
                        tmpShort[0] = this.rawData[78];
                        tmpShort[1] = this.rawData[79];
                        this.encryptedDataSize = ByteUtils.bytesToInt(tmpShort);
                        if (this.encryptedDataSize > 0 && !parseEncryptedFields(this.rawData, 80, this.encryptionSpec)) {
                            return false;
                        }
                    } else if (this.eventCode == 294) {
                        if (this.rawData.length < 1) {
                            return false;
                        }
                        this.batteryStatus = (short) this.rawData[0];
                    } else if (this.eventCode == 295) {
                        byte[] tmp3 = new byte[3];
                        byte[] tmp30 = new byte[30];
                        byte[] tmp16 = new byte[16];
                        byte[] tmp2 = new byte[2];
                        byte[] tmp132 = new byte[132];
                        System.arraycopy(this.rawData, 0, tmp3, 0, 3);
                        System.arraycopy(this.rawData, 3, tmp30, 0, 30);
                        System.arraycopy(this.rawData, 33, tmp16, 0, 16);
                        System.arraycopy(this.rawData, 49, tmp2, 0, 2);
                        System.arraycopy(this.rawData, 51, tmp132, 0, 132);
                        this.icCashCard = new CardData(tmp3, tmp30, tmp16, tmp2, tmp132);
                    } else if (this.eventCode == 296) {
                        if (this.rawData.length < 3) {
                            return false;
                        }
                        this.numberOfAccounts = (short) this.rawData[0];
                        if (this.numberOfAccounts > 0) {
                            this.icCashAccounts = new IndexedInfo[this.numberOfAccounts];
                            i2 = 1;
                            for (i = 0; i < this.numberOfAccounts; i++) {
                                byte[] account = null;
                                int i3 = i2 + 1;
                                tmpPos = (short) this.rawData[i2];
                                i2 = i3 + 1;
                                short accountDataLength = (short) this.rawData[i3];
                                if (accountDataLength > 0) {
                                    account = new byte[accountDataLength];
                                    System.arraycopy(this.rawData, i2, account, 0, accountDataLength);
                                    i2 += accountDataLength;
                                }
                                this.icCashAccounts[i] = new IndexedInfo(tmpPos, account);
                            }
                        }
                    } else if (this.eventCode == 281 || this.eventCode == 282 || this.eventCode == 286) {
                        if (this.rawData.length < 5) {
                            return false;
                        }
                        tmpShort[0] = this.rawData[0];
                        tmpShort[1] = this.rawData[1];
                        tmpDataLength = ByteUtils.bytesToShort(tmpShort);
                        i = 2;
                        if (tmpDataLength > 0) {
                            byte[] tagListRaw = new byte[tmpDataLength];
                            System.arraycopy(this.rawData, 2, tagListRaw, 0, tmpDataLength);
                            this.tagList = new TlvCardData(tagListRaw, tmpDataLength);
                            i = 2 + tmpDataLength;
                        }
                        this.encryptionSpec = (short) (this.rawData[i] & 255);
                        tmpShort[0] = this.rawData[i + 1];
                        tmpShort[1] = this.rawData[i + 2];
                        this.encryptedDataSize = ByteUtils.bytesToInt(tmpShort);
                        if (this.encryptedDataSize > 0 && !parseEncryptedFields(this.rawData, i + 3, this.encryptionSpec)) {
                            return false;
                        }
                    } else if (this.eventCode == 283) {
                        if (this.rawData.length < 1) {
                            return false;
                        }
                        this.paypassUiRequestDataLength = (short) (this.rawData[0] & 255);
                        if (this.paypassUiRequestDataLength > 128) {
                            return false;
                        }
                        if (this.paypassUiRequestDataLength > 0) {
                            System.arraycopy(this.rawData, 1, this.paypassUiRequestData, 0, this.paypassUiRequestDataLength);
                        }
                    } else if (this.eventCode == 284) {
                        if (this.rawData.length < 8) {
                            return false;
                        }
                        this.paypassOutcomeDataLength = (short) (this.rawData[0] & 255);
                        if (this.paypassOutcomeDataLength > 128) {
                            return false;
                        }
                        i2 = 1;
                        if (this.paypassOutcomeDataLength > 0) {
                            System.arraycopy(this.rawData, 1, this.paypassOutcomeData, 0, this.paypassOutcomeDataLength);
                            i2 = this.paypassOutcomeDataLength + 1;
                        }
                        i = i2 + 1;
                        tmpShort[0] = this.rawData[i2];
                        i2 = i + 1;
                        tmpShort[1] = this.rawData[i];
                        this.paypassDataRecordLength = ByteUtils.bytesToShort(tmpShort);
                        if (this.paypassDataRecordLength > 0) {
                            byte[] paypassDataRecord = new byte[this.paypassDataRecordLength];
                            System.arraycopy(this.rawData, i2, paypassDataRecord, 0, this.paypassDataRecordLength);
                            this.paypassDataRecord = new TlvCardData(paypassDataRecord, this.paypassDataRecordLength);
                            i2 += this.paypassDataRecordLength;
                        }
                        i = i2 + 1;
                        tmpShort[0] = this.rawData[i2];
                        i2 = i + 1;
                        tmpShort[1] = this.rawData[i];
                        this.paypassDiscretionaryDataLength = ByteUtils.bytesToShort(tmpShort);
                        if (this.paypassDiscretionaryDataLength > 0) {
                            byte[] paypassDiscretionaryData = new byte[this.paypassDiscretionaryDataLength];
                            System.arraycopy(this.rawData, i2, paypassDiscretionaryData, 0, this.paypassDiscretionaryDataLength);
                            this.paypassDiscretionaryData = new TlvCardData(paypassDiscretionaryData, this.paypassDiscretionaryDataLength);
                            i2 += this.paypassDiscretionaryDataLength;
                        }
                        i = i2 + 1;
                        this.encryptionSpec = (short) (this.rawData[i2] & 255);
                        i2 = i + 1;
                        tmpShort[0] = this.rawData[i];
                        i = i2 + 1;
                        tmpShort[1] = this.rawData[i2];
                        this.encryptedDataSize = ByteUtils.bytesToInt(tmpShort);
                        if (this.encryptedDataSize > 0 && !parseEncryptedFields(this.rawData, i, this.encryptionSpec)) {
                            return false;
                        }
                    } else if (this.eventCode == 285) {
                        if (this.rawData.length < 6) {
                            return false;
                        }
                        this.paywaveTransactionResult = (short) this.rawData[0];
                        tmpShort[0] = this.rawData[1];
                        tmpShort[1] = this.rawData[2];
                        i2 = 3;
                        tmpPos = ByteUtils.bytesToShort(tmpShort);
                        if (tmpPos > 0) {
                            byte[] payWaveTagList = new byte[tmpPos];
                            System.arraycopy(this.rawData, i2, payWaveTagList, 0, tmpPos);
                            this.tagList = new TlvCardData(payWaveTagList, tmpPos);
                            i2 += tmpPos;
                        }
                        i = i2 + 1;
                        this.encryptionSpec = (short) (this.rawData[i2] & 255);
                        i2 = i + 1;
                        tmpShort[0] = this.rawData[i];
                        i = i2 + 1;
                        tmpShort[1] = this.rawData[i2];
                        this.encryptedDataSize = ByteUtils.bytesToInt(tmpShort);
                        if (this.encryptedDataSize > 0 && !parseEncryptedFields(this.rawData, i, this.encryptionSpec)) {
                            return false;
                        }
                    } else if (this.eventCode == 287) {
                    } else if (this.eventCode == 293) {
                        if (this.rawData.length < 1) {
                            return false;
                        }
                        this.keyPressed = (char) this.rawData[0];
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception ex7) {
            ex7.printStackTrace();
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        super.writeToParcel(outParcel, flags);
        Bundle bundle = new Bundle();
        bundle.putShort("_commandCode", this.commandCode);
        bundle.putShort("_eventCode", this.eventCode);
        bundle.putByteArray("_eventData", this.eventData);
        bundle.putByteArray("_barcodeData", this.barcodeData);
        bundle.putShort("_nfcType", this.nfcType);
        bundle.putByteArray("_track1Data", this.track1Data);
        bundle.putByteArray("_track2Data", this.track2Data);
        bundle.putByteArray("_track3Data", this.track3Data);

        bundle.putByteArray("_pinblockData", this.pinblockData);
        bundle.putByteArray("_ksnPINBlock", this.ksnPinBlock);
        bundle.putShort("_errorCode", this.errorCode);
        bundle.putByteArray("_deviceSerialNumber", this.deviceSerialNumber);
        bundle.putShort("_encryptionSpec", this.encryptionSpec);
        bundle.putShort("_encryptionType", this.encryptionType);
        bundle.putInt("_encryptedDataSize", this.encryptedDataSize);
        bundle.putByteArray("_ksnCardData", this.ksnCardData);
        bundle.putShort("_unencryptedTrack1Length", this.unencryptedTrack1Length);
        bundle.putShort("_unencryptedTrack2Length", this.unencryptedTrack2Length);
        bundle.putShort("_unencryptedTrack3Length", this.unencryptedTrack3Length);
        bundle.putShort("_unencryptedPANLength", this.unencryptedPanLength);
        bundle.putByteArray("_maskedTrack1Data", this.maskedTrack1Data);
        bundle.putByteArray("_maskedTrack2Data", this.maskedTrack2Data);
        bundle.putByteArray("_maskedTrack3Data", this.maskedTrack3Data);
        bundle.putShort("_encryptedTrack1Length", this.encryptedTrack1Length);
        bundle.putShort("_encryptedTrack2Length", this.encryptedTrack2Length);
        bundle.putShort("_encryptedTrack3Length", this.encryptedTrack3Length);
        bundle.putShort("_encryptedPANLength", this.encryptedPanLength);
        bundle.putByteArray("_encryptedTrack1Data", this.encryptedTrack1Data);
        bundle.putByteArray("_encryptedTrack2Data", this.encryptedTrack2Data);
        bundle.putByteArray("_encryptedTrack3Data", this.encryptedTrack3Data);
        bundle.putByteArray("_encryptedPANData", this.encryptedPanData);
        bundle.putShort("_digestType", this.digestType);
        bundle.putShort("_track1DigestLength", this.track1DigestLength);
        bundle.putShort("_track2DigestLength", this.track2DigestLength);
        bundle.putShort("_track3DigestLength", this.track3DigestLength);
        bundle.putShort("_panDigestLength", this.panDigestLength);
        bundle.putByteArray("_track1Digest", this.track1Digest);
        bundle.putByteArray("_track2Digest", this.track2Digest);
        bundle.putByteArray("_track3Digest", this.track3Digest);
        bundle.putByteArray("_panDigest", this.panDigest);
        bundle.putShort("_posEntryMode", this.posEntryMode);
        bundle.putByteArray("_valueEntered", this.valueEntered);
        bundle.putBoolean("_isAutoAppSelection", this.autoAppSelection);
        bundle.putShort("_numberOfAIDs", this.numberOfAids);
        bundle.putParcelableArray("_emvApps", this.emvApps);
        bundle.putParcelable("_tagList", this.tagList);
        bundle.putShort("_emvResultCode", this.emvResultCode);
        bundle.putShort("_emvFallbackType", this.emvFallbackType);
        bundle.putChar("_keyPressed", this.keyPressed);
        bundle.putShort("_batteryStatus", this.batteryStatus);
        bundle.putShort("_paypassUIRequestDataLength", this.paypassUiRequestDataLength);
        bundle.putByteArray("_paypassUIRequestData", this.paypassUiRequestData);
        bundle.putShort("_paypassOutcomeDataLength", this.paypassOutcomeDataLength);
        bundle.putByteArray("_paypassOutcomeData", this.paypassOutcomeData);
        bundle.putShort("_paypassDataRecordLength", this.paypassDataRecordLength);
        bundle.putParcelable("_paypassDataRecord", this.paypassDataRecord);
        bundle.putShort("_paypassDiscretionaryDataLength", this.paypassDiscretionaryDataLength);
        bundle.putParcelable("_paypassDiscretionaryData", this.paypassDiscretionaryData);
        bundle.putShort("_paywaveTransactionResult", this.paywaveTransactionResult);
        bundle.putByteArray("_SSG_encodedPanData", this.ssgEncodedPanData);
        bundle.putParcelableArray("_cardDataEncSpec2List", this.cardDataEncSpec2List);
        bundle.putShort("_numberOfAccounts", this.numberOfAccounts);
        bundle.putParcelableArray("_icCashAccounts", this.icCashAccounts);
        bundle.putParcelable("_icCashCard", this.icCashCard);
        bundle.putShort("_selectItemIdx", this.selectItemIdx);
        outParcel.writeBundle(bundle);
    }
}
