package scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import u1.k_2;

public final class DataWedgeApi {
    public static final DataWedgeCompanion instance = new DataWedgeCompanion(null);

    public static final class DataWedgeCompanion {
        private DataWedgeCompanion() {
        }

        public DataWedgeCompanion(u1.g_2 constructorMarker) {
            this();
        }
    }

    public final void sendCommandWithResult(Context context, String command, String parameter, boolean sendResult) {
        k_2.e(context, "context");
        k_2.e(command, "command");
        k_2.e(parameter, "parameter");
        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra(command, parameter);
        if (sendResult) {
            intent.putExtra("SEND_RESULT", "true");
        }
        intent.putExtra("COMMAND_IDENTIFIER", "com.necs.COMMAND");
        context.sendBroadcast(intent);
    }

    public final void sendCommand(Context context, String command, Bundle parameter) {
        k_2.e(context, "context");
        k_2.e(command, "command");
        k_2.e(parameter, "parameter");
        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra(command, parameter);
        context.sendBroadcast(intent);
    }
}
