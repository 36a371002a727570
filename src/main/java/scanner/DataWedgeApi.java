/*
 * Sends commands as broadcast intents that carry a fixed API action, with the command name as the
 * extra key and its argument as the value. sendCommandWithResult takes a string argument, can ask
 * for a result through SEND_RESULT, and always tags the intent with a fixed COMMAND_IDENTIFIER.
 * sendCommand takes a Bundle argument and adds neither extra.
 */
package scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DataWedgeApi {
    /**
     * The companion has no members; its DefaultConstructorMarker constructor only delegates to the
     * private one, so passing null is accepted.
     */
    public static final DataWedgeCompanion instance = new DataWedgeCompanion(null);

    public static final class DataWedgeCompanion {
        private DataWedgeCompanion() {
        }

        public DataWedgeCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public final void sendCommandWithResult(Context context, String command, String parameter, boolean sendResult) {
        // A null argument fails at once with a NullPointerException whose message names that
        // parameter.
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(command, "command");
        Objects.requireNonNull(parameter, "parameter");
        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra(command, parameter);
        if (sendResult) {
            // The flag is sent as the string "true", not as a boolean extra.
            intent.putExtra("SEND_RESULT", "true");
        }
        intent.putExtra("COMMAND_IDENTIFIER", "com.necs.COMMAND");
        // sendBroadcast returns at once, so any result arrives later and never through this
        // method.
        context.sendBroadcast(intent);
    }

    public final void sendCommand(Context context, String command, Bundle parameter) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(command, "command");
        Objects.requireNonNull(parameter, "parameter");
        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra(command, parameter);
        context.sendBroadcast(intent);
    }
}
