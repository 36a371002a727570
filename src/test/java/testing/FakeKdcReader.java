package testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Plays a KDC200 reader on the device end of the RFCOMM socket that the KDC library opened: it
 * answers each command it reads with its reply bytes and sends the frames a test queues. It keeps
 * running until stopped, so the link's pipes stay open.
 */
public final class FakeKdcReader extends Thread {
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> replies = new HashMap<>();
    private final ConcurrentLinkedQueue<byte[]> frames = new ConcurrentLinkedQueue<>();
    private final BluetoothSocket socket;
    private volatile boolean running = true;

    public FakeKdcReader(BluetoothSocket socket, String serial) {
        super("FakeKdcReader");
        this.socket = socket;
        reply("W", "@");
        reply("M", serial + "@");
        reply("V", "1.06@");
        reply("w1#", "@");
        reply("GnF", "\u0001@");
        reply("GnMDS1#", "@");
    }

    /** The bytes sent back when the command arrives; each ends in '@' (done) or '!' (failed). */
    public void reply(String command, String bytes) {
        replies.put(command, bytes);
    }

    public void send(byte[] frame) {
        frames.add(frame);
    }

    public void finish() throws InterruptedException {
        running = false;
        join();
    }

    /**
     * A wedge barcode frame: start byte 3, three length bytes, the header (its length, the
     * symbology index), the data, four time bytes, then one trailing byte.
     */
    public static byte[] wedgeFrame(int symbologyIndex, String data, byte[] time) {
        byte[] text = data.getBytes(StandardCharsets.ISO_8859_1);
        int length = 9 + text.length;
        byte[] frame = new byte[length + 2];
        frame[0] = 3;
        frame[1] = (byte) (length >> 16);
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        frame[4] = (byte) (text.length + 5);
        frame[5] = (byte) symbologyIndex;
        System.arraycopy(text, 0, frame, 6, text.length);
        System.arraycopy(time, 0, frame, 6 + text.length, 4);
        frame[length + 1] = '\r';
        return frame;
    }

    /** The socket of the library's connected thread for that device, once it has one. */
    public static BluetoothSocket awaitSocket(String address) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("ConnectedThread".equals(thread.getName()) && thread.isAlive()) {
                    BluetoothSocket socket = ReflectionHelpers.getField(thread, "socket");
                    if (address.equals(socket.getRemoteDevice().getAddress())) {
                        return socket;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no connection to " + address);
    }

    @Override
    public void run() {
        try {
            InputStream fromLibrary = shadowOf(socket).getOutputStreamSink();
            OutputStream toLibrary = shadowOf(socket).getInputStreamFeeder();
            StringBuilder command = new StringBuilder();
            while (running) {
                byte[] frame = frames.poll();
                if (frame != null) {
                    toLibrary.write(frame);
                    toLibrary.flush();
                } else if (fromLibrary.available() > 0) {
                    command.append((char) fromLibrary.read());
                    String reply = replies.get(command.toString());
                    if (reply != null) {
                        commands.add(command.toString());
                        toLibrary.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                        toLibrary.flush();
                        command.setLength(0);
                    }
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
