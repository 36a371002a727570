/*
 * Callback handed one ScanResult per message.
 */
package bluetooth3;

public interface ReplyListener {
    void onMessage(ScanResult result);
}
