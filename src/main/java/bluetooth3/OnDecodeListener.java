package bluetooth3;

/**
 * Interface for decode data callbacks
 */
public interface OnDecodeListener
{
    /**
     * Callback on decoded data
     * @param result - the decoded and received data
     */
    void onDecode(ScanResult result);
}
