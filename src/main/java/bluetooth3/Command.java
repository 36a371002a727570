/*
 * Builds the bytes of a reader command from a name, an optional value and optional raw data.
 */
package bluetooth3;

class Command {
    private String name;
    private String value = null;
    private byte[] data = null;
    private int dataLength = 0;
    private int position = -1;
    private String separator = "#";

    Command(String name) {
        this.name = name;
    }

    Command(String name, boolean value) {
        this(name, value, 0);
    }

    Command(String name, boolean value, int type) {
        this.name = name;
        if (type == 0) {
            this.value = value ? "1" : "0";
        } else {
            this.value = ByteUtils.byteToHex(value ? ((byte) 1) : ((byte) 0));
        }
    }

    Command(String name, int value) {
        this.name = name;
        // Lower-case hex with no padding: 255 becomes "ff" and 10 becomes "a".
        this.value = Integer.toHexString(value);
    }

    /**
     * Without data the result is the name, followed by the value and "#" when a value is set. For
     * example, name "X" with int 255 gives "Xff#", and a name-only command gives "X". With data,
     * name and value are followed by the first dataLength data bytes, with no separator.
     */
    byte[] toBytes() {
        if (this.data == null) {
            return (this.name + (this.value == null ? "" : this.value + this.separator)).getBytes();
        }
        byte[] nameBytes = this.value != null ? (this.name + this.value).getBytes() : this.name.getBytes();
        byte[] result = new byte[(nameBytes.length + this.dataLength)];
        System.arraycopy(nameBytes, 0, result, 0, nameBytes.length);
        System.arraycopy(this.data, 0, result, nameBytes.length, this.dataLength);
        return result;
    }

    int getPosition() {
        return this.position;
    }
}
