/*
 * Static byte helpers with no state: unsigned conversion, big-endian packing of shorts and ints,
 * lowercase hex strings, in-place reversal, and decoding of a packed 4-byte timestamp into a Date.
 * bytesToHex builds on byteToHex, which combines toUnsigned and intToHex.
 */
package bluetooth3;

import java.util.Calendar;
import java.util.Date;

class ByteUtils {

    static int toUnsigned(byte b) {
        return (b & 0xFF);
    }

    /**
     * Byte 0 holds year-2000 in its top six bits; the month spans byte 0's low two bits and byte
     * 1's top two; byte 1 holds the day in bits 5-1 and, in bit 0, a flag that adds 12 hours. Byte
     * 2's high nibble is the hour; the minute is byte 2's low nibble times 4 plus byte 3's top two
     * bits; the second is byte 3's low six bits. Bytes 0x35, 0x8F give hour 3, minute 5*4+2=22,
     * second 15. Any other length or a null array gives the fallback.
     */
    static Date decodeDate(byte[] dateTime) {
        try {
            int year, month, day, hour, minute, second;
            if (dateTime.length == 4) {
                year = (dateTime[0] >>> 2 & 0x3F) + 2000;
                // Subtracts 1 because Calendar months start at 0.
                month = ((dateTime[0] & 0x03) * 4) + ((dateTime[1] >>> 6) & 0x03) - 1;
                day = (dateTime[1] & 0x3F) >>> 1;
                int ampm = dateTime[1] & 0x01;
                hour = ((dateTime[2] >>> 4) & 0x0F) + (ampm * 12);
                minute = ((dateTime[2] & 0x0F) * 4) + ((dateTime[3] >>> 6) & 0x03);
                second = (dateTime[3] & 0x3F);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, second);
                return calendar.getTime();
            }
        } catch (Exception ex) {
        }
        // Use 1 January 1900 as default date/time
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }


    /**
     * Reverses the elements in the given array in place.
     */
    static void reverse(byte[] a) {
        if (a == null) {
            return;
        }
        // Indices close in from both ends; an odd middle element stays put.
        for (int i = 0, j = a.length - 1; j > i; i++, j--) {
            byte b = a[j];
            a[j] = a[i];
            a[i] = b;
        }
    }

    /**
     * Big-endian: 0x1234 gives {0x12, 0x34}.
     */
    static byte[] shortToBytes(short i) {
        byte[] result = new byte[2];
        result[0] = (byte) ((i >> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);
        return result;
    }

    static String byteToHex(byte b) {
        // Returns hex String representation of byte b
        return intToHex(ByteUtils.toUnsigned(b));
    }

    static String intToHex(int b) {
        String hexString;
        hexString = Integer.toHexString(b);
        // Pads odd-length output with one zero, so 0xABC becomes "0abc" and every byte yields two
        // digits.
        if ((hexString.length() % 2) > 0) hexString = "0" + hexString;
        return hexString;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        if (bytes != null) {
            for (byte aByte : bytes) {
                result.append(byteToHex(aByte));
            }
        }
        return result.toString();
    }

    static int bytesToInt(byte[] data) {
        return unsignedBytesToInt(data);
    }

    /**
     * Accumulates big-endian: {0x01, 0x02} gives 258 and null gives 0; past four bytes the
     * earliest bytes are shifted out.
     */
    static int unsignedBytesToInt(byte[] data) {
        int result = 0;
        int count = ((data != null) ? data.length : 0);
        for (int i = 0; i < count; i++) {
            result = (result << 8) | (data[i] & 0xFF);
        }
        return result;
    }

    static short bytesToShort(byte[] bytes) {
        // Reads only the first two bytes, big-endian, so {0xFF, 0xFE} gives -2; fewer than two
        // bytes throws.
        int result = (bytes[0] << 8) | (bytes[1] & 0xff);
        return (short) result;
    }

}
