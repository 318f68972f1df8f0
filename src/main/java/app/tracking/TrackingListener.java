/*
 * Callbacks for order tracking: distance updates, mode changes, order start, and building a report
 * map from route statistics.
 */
package app.tracking;

import java.util.HashMap;

import kz.valtavan.aparupassenger.model.FeedOrderModel;

public interface TrackingListener {
    public void setAccumulatedDistance(long accumulatedDistance);
    public void onModeChanged(FeedOrderModel order);
    public void startOrder(FeedOrderModel order);
    public HashMap<String, String> buildReport(RouteProcessor.RouteStats stats, boolean active);
}
