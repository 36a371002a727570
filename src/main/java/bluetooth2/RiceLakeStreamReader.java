/*
 * Reads a serial stream of STX-framed messages, where byte 2 ends one frame and starts the next,
 * and passes each new message to the driver. Bytes before the first STX are discarded as a partial
 * frame. A frame identical to the previous one is dropped, and trailing CR and LF are stripped
 * before handleData. The loop ends at end of stream, on interrupt, or on any exception, which is
 * only logged.
 */
package bluetooth2;

import android.util.Log;

import java.io.InputStream;
import java.util.Objects;

import app.scanner.driver.ScannerDriver;

public class RiceLakeStreamReader implements Runnable {
    private ScannerDriver driver;
    private InputStream stream;
    private String lastMessage;
    private String line;
    private boolean running;


    public RiceLakeStreamReader(ScannerDriver driver, InputStream stream) {
        Objects.requireNonNull(driver, "null driver provided to RiceLakeStreamReader");
        Objects.requireNonNull(stream, "null input stream provided to RiceLakeStreamReader");
        this.driver = driver;
        this.stream = stream;
        running = false;
    }

    /**
     * Walks back over trailing \r and \n, e.g. "12.5\r\n" gives "12.5"; an empty or all-newline
     * string gives an empty string.
     */
    protected static String trimTrailingNewlines(String message) {
        int pos = message.length() - 1;
        String newlines = "\r\n";
        while (pos >= 0 ) {
            if (-1 == newlines.indexOf(message.charAt(pos))) {
                break;
            }
            pos--;
        }

        pos++;
        return message.substring(0, pos);
    }


    @Override
    public void run() {
        int _byte;
        boolean ignore_partial;

        ignore_partial = true;
        running = true;
        this.line = "";
        // Starts with a marker so the first real frame differs from lastMessage.
        this.lastMessage = "@SENTINEL@";
        try {
            Log.d("APP-BT", String.format("[%s] Sterial thread created for %s",
                    "RiceLakeStreamReader",
                    this.driver.getId()));
            while (running == true) {
                if (java.lang.Thread.currentThread().isInterrupted() == true) {
                    break;
                }
                if ((_byte = this.stream.read()) < 0) {
                    Log.d("APP-BT", String.format("[%s] Reached end of stream.", "RiceLakeStreamReader"));
                    running = false;
                    continue;
                }
                // The first STX only syncs the reader; each later one closes the current line.
                if (2 == _byte) {
                    if (true == ignore_partial) {
                        ignore_partial = false;
                        continue;
                    }
                    // The duplicate check uses the untrimmed line, e.g. frames "A\r" and then "A"
                    // are both sent.
                    if (this.line.equals(this.lastMessage) == false) {
                        this.lastMessage = this.line;
                        this.driver.handleData(trimTrailingNewlines(this.lastMessage));
                    }
                    this.line = "";
                    continue;
                }
                // if we've just connected but haven't found
                // the STX yet, we skip  writing bytes...
                if (false == ignore_partial) {
                    // Appends the byte as the char with the same code.
                    this.line = this.line + String.format("%c", _byte);
                }
            }

        } catch (Exception e) {
            Log.e("APP-BT",String.format("[%s] Serial thread exception  %s",
                                                "RiceLakeStreamReader",
                                                e.getMessage() ));

        }
    }
}
