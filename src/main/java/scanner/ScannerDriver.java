/*
 * Base for the scanner drivers: subclasses read the application context through getContext and
 * implement start and stop, each returning a boolean.
 */
package scanner;

import android.content.Context;

import io.flutter.plugin.common.EventChannel;

public abstract class ScannerDriver {
    private final Context context;
    
    protected final Context getContext() {
        return context;
    }

    public ScannerDriver(Context context, final EventChannel.EventSink events) {
        this.context = context;
    }

    public abstract boolean start();

    public abstract boolean stop();
}
