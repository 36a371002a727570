package bluetooth3;

/**
 * Interface for receiving callbacks
 */
public interface OnResultListener
{
    /**
     * Callback on result
     * @param result - the received data
     */
    public void onResult(ScanResult result);
}
