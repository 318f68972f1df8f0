/*
 * A feed entry for creating a minibus route. Its view type is always CREATE_MINIBUS_ROUTE, and its
 * identity rests on the id alone, so equals and hashCode agree on the id.
 */
package app.driver;

import kz.valtavan.aparupassenger.model.DriverLentaType;

final public class RouteCreateItem implements FeedAdapter.FeedItem {

    private long id;

    public RouteCreateItem(long id) {
        this.id = id;
    }

    @Override
    public DriverLentaType getViewType() {
        return DriverLentaType.CREATE_MINIBUS_ROUTE;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "MinibusRouteCreateItem(id=" + id + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A null argument or any other type fails this check and is not equal.
        if (!(o instanceof RouteCreateItem)) return false;

        RouteCreateItem routeCreateItem = (RouteCreateItem) o;

        return (id == routeCreateItem.id);
    }
}
