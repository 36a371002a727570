/*
 * Receives the outcome of a driver connection attempt: success or an exception.
 */
package bluetooth2;

public interface ConnectCallback {
    

    public void onError(Exception e);
    public void onSuccess();
}
