/*
 * Pairs a sent Command with the bytes that came back and a success flag. A new Response has no
 * data and is unsuccessful until set, and getDataString then returns null.
 */
package bluetooth3;

class Response {
    private Command command;
    private byte[] data;
    private boolean success;

    Response(Command command) {
        this.command = command;
        this.data = null;
        this.success = false;
    }

    byte[] getData() {
        return this.data;
    }

    String getDataString() {
        return this.data != null ? new String(this.data) : null;
    }

    boolean isSuccess() {
        return this.success;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }
}
