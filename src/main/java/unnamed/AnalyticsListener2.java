/*
 * Declares a callback that receives one tracked analytics event.
 */
package unnamed;

public interface AnalyticsListener2 {
    void onEventTracked(String category, String action, boolean value, int item_id);
}
