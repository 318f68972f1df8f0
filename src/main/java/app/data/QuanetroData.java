/*
 * Holds, in plain mutable fields, everything the taximeter pages read and write about one ride,
 * plus a small value class for a next-order offer. Setters store exactly the reference or number
 * passed in, with no copying, checking or locking, and no field is derived from another. A caller
 * that changes the order must therefore update orderId, endpoints, phones and lastEndpoint itself.
 * The only defaults are the preference store chosen at construction, a distance of -1 and an empty
 * phoneNumbers list; every other reference starts null, every flag false and every counter 0.
 */
package app.data;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.common.PreferenceStore;
import app.common.QuanetroBridge;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.TariffType;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * State of the running order shared by the taximeter pages (QuanetroViewModel): the order, its
 * phones and route points, the GraphHopper routing objects and the taximeter steps.
 */
public class QuanetroData {
    /**
     * Fixed for the object's lifetime; both constructors set it and no setter replaces it.
     */
    private final PreferenceStore session;
    private FeedOrderModel feedOrder;
    private int orderId;
    private List<FeedOrderModel.Endpoint> endpoints;
    /**
     * Starts at -1. Nothing sets it back to -1 after construction, so -1 means unknown only until
     * the first setDistance call.
     */
    private int distance = -1;
    private String phoneCell;
    private String phoneHome;
    private String whereCallTo;
    /**
     * Starts null and is replaced as a whole by setPhoneList, unlike phoneNumbers.
     */
    private ArrayList<String> phoneList;
    /**
     * Created once and never reassigned, so code holding this list keeps seeing later additions.
     */
    private final ArrayList<String> phoneNumbers = new ArrayList<>();
    private GHRequest request;
    private GHResponse response;
    private PathWrapper wrapper;
    private GraphHopper graphHopper;
    /**
     * Null until setState is called; isRunning then returns false and getTaxiStatus returns 0.
     */
    private QuanetroBridge.QuanetroState state;
    private boolean alertShown;
    private boolean autoStart;
    /**
     * These counters start at 0 and change only through their setters; nothing here increments
     * them.
     */
    private int statusCount;
    private int tariffIndex;
    private int orderStep;
    private int routeStep;
    private int timerStep;
    private int orderCount;
    private List<TariffType> tariffs;
    private GeoPoint lastEndpoint;
    private boolean onClickReject;
    private boolean onlyQuanetro;
    private boolean pressButtonGo;

    /**
     * Builds the store from ValtavanApplication's context, so that context must already be
     * available when this runs.
     */
    public QuanetroData() {
        this(new PreferenceStore(ValtavanApplication.getContext()));
    }

    /**
     * Lets a caller pass in a PreferenceStore instead of building one from the application
     * context.
     */
    public QuanetroData(PreferenceStore session) {
        this.session = session;
    }

    public PreferenceStore getSession() { return session; }

    public FeedOrderModel getFeedOrder() { return feedOrder; }

    /**
     * Does not touch orderId, endpoints or the phone fields; set those separately when the order
     * changes.
     */
    public void setFeedOrder(FeedOrderModel feedOrder) { this.feedOrder = feedOrder; }

    public int getOrderId() { return orderId; }

    public void setOrderId(int orderId) { this.orderId = orderId; }

    public List<FeedOrderModel.Endpoint> getEndpoints() { return endpoints; }

    /**
     * lastEndpoint is not derived from this list and must be set on its own.
     */
    public void setEndpoints(List<FeedOrderModel.Endpoint> endpoints) { this.endpoints = endpoints; }

    /** Road distance in metres from the last check, -1 while unknown. */
    public int getDistance() { return distance; }

    public void setDistance(int distance) { this.distance = distance; }

    public String getPhoneCell() { return phoneCell; }

    public void setPhoneCell(String phoneCell) { this.phoneCell = phoneCell; }

    public String getPhoneHome() { return phoneHome; }

    public void setPhoneHome(String phoneHome) { this.phoneHome = phoneHome; }

    public String getWhereCallTo() { return whereCallTo; }

    public void setWhereCallTo(String whereCallTo) { this.whereCallTo = whereCallTo; }

    public ArrayList<String> getPhoneList() { return phoneList; }

    public void setPhoneList(ArrayList<String> phoneList) { this.phoneList = phoneList; }

    /** Numbers added during the ride; the list itself is kept, callers add to it. */
    public ArrayList<String> getPhoneNumbers() { return phoneNumbers; }

    public GHRequest getRequest() { return request; }

    public void setRequest(GHRequest request) { this.request = request; }

    public GHResponse getResponse() { return response; }

    public void setResponse(GHResponse response) { this.response = response; }

    public PathWrapper getWrapper() { return wrapper; }

    public void setWrapper(PathWrapper wrapper) { this.wrapper = wrapper; }

    public GraphHopper getGraphHopper() { return graphHopper; }

    /**
     * The routing objects are stored independently, so request, response and wrapper can belong to
     * different routes unless callers update them together.
     */
    public void setGraphHopper(GraphHopper graphHopper) { this.graphHopper = graphHopper; }

    public QuanetroBridge.QuanetroState getState() { return state; }

    public void setState(QuanetroBridge.QuanetroState state) { this.state = state; }

    public boolean isAlertShown() { return alertShown; }

    public void setAlertShown(boolean alertShown) { this.alertShown = alertShown; }

    public boolean isAutoStart() { return autoStart; }

    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    /** The taximeter counts while its state says it is running. */
    public boolean isRunning() { return state != null && state.running; }

    /** 1 while the taximeter runs, 0 otherwise. */
    public int getTaxiStatus() { return isRunning() ? 1 : 0; }

    public int getStatusCount() { return statusCount; }

    public void setStatusCount(int statusCount) { this.statusCount = statusCount; }

    public int getTariffIndex() { return tariffIndex; }

    public void setTariffIndex(int tariffIndex) { this.tariffIndex = tariffIndex; }

    public int getOrderStep() { return orderStep; }

    public void setOrderStep(int orderStep) { this.orderStep = orderStep; }

    public int getRouteStep() { return routeStep; }

    public void setRouteStep(int routeStep) { this.routeStep = routeStep; }

    public int getTimerStep() { return timerStep; }

    public void setTimerStep(int timerStep) { this.timerStep = timerStep; }

    public int getOrderCount() { return orderCount; }

    public void setOrderCount(int orderCount) { this.orderCount = orderCount; }

    public List<TariffType> getTariffs() { return tariffs; }

    public void setTariffs(List<TariffType> tariffs) { this.tariffs = tariffs; }

    /** The last route point of the order: the point the ride heads for. */
    public GeoPoint getLastEndpoint() { return lastEndpoint; }

    public void setLastEndpoint(GeoPoint lastEndpoint) { this.lastEndpoint = lastEndpoint; }

    public boolean isOnClickReject() { return onClickReject; }

    public void setOnClickReject(boolean onClickReject) { this.onClickReject = onClickReject; }

    public boolean isOnlyQuanetro() { return onlyQuanetro; }

    public void setOnlyQuanetro(boolean onlyQuanetro) { this.onlyQuanetro = onlyQuanetro; }

    public boolean isPressButtonGo() { return pressButtonGo; }

    public void setPressButtonGo(boolean pressButtonGo) { this.pressButtonGo = pressButtonGo; }

    /**
     * A feed order offered as the next order during a ride, with its road distance in metres.
     */
    public static final class OfferFeedOrder {
        /**
         * Both fields are final, so an offer cannot change after it is built.
         */
        private final FeedModel feedModel;
        private final int distance;

        public OfferFeedOrder(FeedModel feedModel, int distance) {
            this.feedModel = feedModel;
            this.distance = distance;
        }

        public FeedModel getFeedModel() { return feedModel; }

        public int getDistance() { return distance; }

        /**
         * Two offers are equal when their distances match and Objects.equals holds for their
         * models, so two offers with null models and the same distance are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof OfferFeedOrder)) return false;
            OfferFeedOrder other = (OfferFeedOrder) o;
            return distance == other.distance && Objects.equals(feedModel, other.feedModel);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal offers always get equal hash
            // codes.
            return Objects.hash(feedModel, distance);
        }

        @Override
        public String toString() {
            return "OfferFeedOrder(feedModel=" + feedModel + ", distance=" + distance + ")";
        }
    }
}
