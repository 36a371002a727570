/*
 * Implements Android's ServiceConnection with empty callbacks, so binding through it neither keeps
 * the binder nor reacts to disconnection.
 */
package bluetooth3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ScannerServiceConnection implements ServiceConnection
{
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
