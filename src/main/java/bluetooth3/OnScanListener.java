package bluetooth3;

/**
 * Interface for subscribing to scan results
 */
public interface OnScanListener
{
    /**
     * Callback on scan
     * @param result - the decoded and received scan data
     */
    void onScan(ScanResult result);
}
