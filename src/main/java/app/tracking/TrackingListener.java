package app.tracking;

import java.util.HashMap;

import kz.valtavan.aparupassenger.model.FeedOrderModel;

/**
 * Callbacks for tracking progress. Implementers also build request parameters from route
 * statistics.
 */
public interface TrackingListener {
    public void onTick(long checkStartLatency);
    public void onOrderChanged(FeedOrderModel order);
    public void onOrderReceived(FeedOrderModel order);
    public HashMap<String, String> buildSnapshotParams(RouteProcessor.RouteStats stats, boolean tail);
}
