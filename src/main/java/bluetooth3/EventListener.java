/*
 * Callback handed a CardDataResponse for each event.
 */
package bluetooth3;

public interface EventListener {
    void onEvent(CardDataResponse cardDataResponse);
}
