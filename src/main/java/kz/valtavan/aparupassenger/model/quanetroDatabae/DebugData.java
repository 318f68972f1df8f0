/*
 * Holds distance counters, error and state logs and luggage and order-type histories in public
 * fields. Only timeChanged starts non-null, as an empty string.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

import java.util.List;

public class DebugData {
    public long distSecure;
    public long distTemporary;
    public long distRestored;
    public String distItems;
    public List<String> quanetroErrorsList;
    public String[] quanetroStateLog;
    public String timeChanged = "";
    public String debugRoute;
    public String workingTime;
    public String plgnDist;
    public String plgnDistPrice;
    public List<LuggageHistory> luggageHistory;
    public List<OrderTypeHistory> orderTypeHistory;
}
