package bluetooth3;

/**
 * Interface to receive barcode scans
 */
public interface OnBarcodeListener
{
    /**
     * Callback on barcode scan
     * @param result - the decoded and received barcode data
     */
    void onBarcode(ScanResult result);
}
