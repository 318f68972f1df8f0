/*
 * Backs a ListView that shows a driver's feed with four row kinds: a create-route panel, route
 * rows, minibus request rows and taxi order rows. All rows sit in one shared items list in that
 * order. refreshAll and rebuildList refill that list and reset headerCount, routeCount and
 * updateCount, which count the leading non-order rows. The row holders read those counts to choose
 * margins, card elevation and list dividers, and to decide which order row gets the quick-take
 * button. Swipes on order rows either hide an order, stored with a timestamp for a day, or take it
 * through the listener, and both rebuild methods skip rebuilding while a swipe runs. Bonus labels
 * are shown and hidden later through one shared Handler, and each rebuild clears its pending
 * posts.
 */
package app.driver;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.gson.reflect.TypeToken;

import com.andexert.library.RippleView;

import app.device.BitmapUtils;
import app.device.ResultCodes;
import app.device.TextFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.BonusModel;
import kz.valtavan.aparupassenger.model.DriverLentaType;
import kz.valtavan.aparupassenger.model.DriverMarkupFeedModel;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.FeedRouteModel;
import kz.valtavan.aparupassenger.model.FeedUpdateModel;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.utils.PassengerUtils;
import kz.valtavan.aparupassenger.utils.SwipeLayout;
import app.common.PreferenceStore;

public class FeedAdapter extends ArrayAdapter<FeedAdapter.FeedItem> {

    /**
     * Bottom-margin base for the create panel. The panel adds 2 to it, so it gets a 3 dp bottom
     * margin when it is the only header row.
     */
    private final int topMargin = 1;
    private final int maxVisibleRows = 4;
    private final int minRowSpacing = 3;
    /**
     * Used both as the bottom margin and as the elevation, in dp, of the route or request card
     * that ends the header block.
     */
    private final int cardElevationLarge = 5;
    private final int cardElevationSmall = 6;
    private Map<Integer, SwipeLayout.SwipeListener> swipeStates = new HashMap();
    /**
     * Set when a swipe starts and cleared when it ends or is cancelled. While it is true,
     * refreshAll and rebuildList leave the items list alone, so the swiped row keeps its position.
     */
    private boolean swiping = false;
    public int scrollPosition = 0;
    /**
     * Runs the delayed bonus show and hide posts on the thread that built the adapter. refreshAll
     * and rebuildList remove all its callbacks because the positions those posts captured change
     * when the list is rebuilt.
     */
    private Handler handler = new Handler();
    /**
     * The driver's offered markups, read from the session at construction and again on each
     * refreshAll. Auction order rows look up their taxi order id here to show the driver's own
     * offer.
     */
    private List<DriverMarkupFeedModel> markups;
    public LayoutInflater inflater;
    public PreferenceStore session;
    public com.google.gson.Gson gson;
    public Activity activity;
    /**
     * The same list object handed to the ArrayAdapter constructor. Adding to, removing from or
     * clearing it changes what the adapter shows, and rows must stay in the order panel, routes,
     * requests, orders.
     */
    private ArrayList<FeedItem> items;
    private ListView listView;
    private FeedAdapter.FeedActionListener listener;
    /**
     * Number of rows before the first order row: the panel, the routes and the shown requests. The
     * first order row therefore sits at index headerCount.
     */
    private int headerCount = 0;
    /**
     * Number of route rows. Routes follow the panel, so with the panel at index 0 the last route
     * sits at index routeCount.
     */
    private int routeCount = 0;
    /**
     * Number of request rows actually added. It stays 0 while all requests are hidden, even if
     * updates are cached.
     */
    private int updateCount = 0;
    /**
     * True when the last route or request row was bound as the elevated top card, which also
     * removed the list divider. The first order row checks it to put a divider back.
     */
    private Boolean hasTopCard = false;
    /**
     * Taxi order ids the driver has swiped away. Filled by loadIgnoredOrders and saved back to the
     * session on every new hide.
     */
    private List<Integer> ignoredOrderIds;
    /**
     * Last request, route and order lists that were received. rebuildList uses them to rebuild the
     * rows without new data, for example when request rows are toggled.
     */
    private ArrayList<FeedUpdateModel> updates;
    private ArrayList<FeedRouteModel> routes;
    private List<FeedModel> feeds;
    private long lastRefreshTime = 0;

    /**
     * Callbacks into the host. onItemAction gets 0 from the panel's create button and the row
     * index from order taps and auction swipes. onOrderAction gets a progress button from quick
     * take and null from a take swipe. onSwipeStarted fires as any order row starts moving.
     */
    public interface FeedActionListener {
        void onItemAction(int position);
        void onOrderAction(int position, CircularProgressButton button, FeedModel orderToAccept);
        void onSwipeStarted();
    }

    /**
     * Each row model reports its DriverLentaType, and that type alone picks the view type, the
     * layout and the holder used in getView.
     */
    public interface FeedItem {
        DriverLentaType getViewType();
    }

    /**
     * The items list goes to super, so the adapter and this class share one list. The cached
     * route, request and order lists start empty, so a rebuildList before the first refreshAll
     * shows at most the panel.
     */
    FeedAdapter(Activity activity, ArrayList<FeedAdapter.FeedItem> items,ListView listView, FeedActionListener listener) {
        super(activity, 0, items);
        this.gson = new com.google.gson.Gson();
        this.activity = activity;
        this.listener = listener;
        session = new PreferenceStore(activity);
        this.listView = listView;
        markups = session.getDriverMarkupFeedList();
        this.items = items;
        this.updates = new ArrayList<>();
        this.routes = new ArrayList<>();
        this.feeds = new ArrayList<>();

        // Kept for callers. getView inflates through LayoutInflater.from(getContext()) rather than
        // this field.
        inflater = ( LayoutInflater ) activity.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Must run here because ignoredOrderIds starts null, and the filter, remove and swipe code
        // all read it.
        loadIgnoredOrders();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeedAdapter.FeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are not stable: after a rebuild the same id
        // can point at a different order.
        return position;
    }

    /**
     * Maps each row type to a fixed index from 0 to 3. DRIVER_ACTIVE_ITEM and any other type fall
     * to 3. ListView only hands back recycled views of the same index, which is why getView can
     * cast a view's tag to the matching holder. Every value must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).getViewType()) {
            case CREATE_MINIBUS_ROUTE:
                return 0;
            case REQUEST_MINIBUS:
                return 1;
            case FEED_ROUTE_TAXI_ORDERS:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Binds the create-route panel row. Both ripple areas flip the hide-all-requests flag and
     * rebuild the list, and the create button reports index 0, where the panel always sits when
     * present.
     */
    class CreateMinibusHolder extends RecyclerView.ViewHolder {
        Button createButton = null;
        RippleView rippleTop = null;
        CardView cardView = null;
        RippleView rippleBottom = null;
        TextView passengerCountText;

        public CreateMinibusHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up every view again on each bind instead of caching them in the holder, so a
         * recycled panel view is fully re-read.
         */
        public View bindCreateMinibus(View rootView) {

            createButton = rootView.findViewById(R.id.createRouteCRMI);
            rippleTop = rootView.findViewById(R.id.rippleViewCMRI);
            passengerCountText = rootView.findViewById(R.id.passengerParcelsCountCRMI);
            cardView = rootView.findViewById(R.id.cardViewCMRI);
            rippleBottom = rootView.findViewById(R.id.rippleViewCMRIBottom);

            // When all requests are hidden, the create button and the bottom ripple go away, and
            // only the top ripple remains to bring the requests back.
            if(!session.isHideAllRequestMinibusOrders()) {
                createButton.setVisibility(View.VISIBLE);
                rippleBottom.setVisibility(View.VISIBLE);
            } else {
                createButton.setVisibility(View.GONE);
                rippleBottom.setVisibility(View.GONE);
            }

            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(0);
                }
            });

            rippleTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the flag, clears the count-changed highlight and rebuilds from the
                    // cached lists with the new flag. Request rows drop out or return without
                    // fetching anything.
                    session.setHideAllRequestMinibusOrders(!session.isHideAllRequestMinibusOrders());
                    session.setMinibusRequestPasengerParcelCountChange(false);
                    rebuildList(session.isHideAllRequestMinibusOrders());
                }
            });

            rippleBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does the same toggle as the top ripple, so either area can show or hide the
                    // request rows.
                    session.setHideAllRequestMinibusOrders(!session.isHideAllRequestMinibusOrders());
                    session.setMinibusRequestPasengerParcelCountChange(false);
                    rebuildList(session.isHideAllRequestMinibusOrders());
                }
            });

            // The 3 dp margin applies only when the panel is shown and is the sole header row. For
            // example, with one route headerCount is 2, so the margin is 0 and the route card
            // below gets the spacing instead.
            if(session.isHideCreateRoutePanel() || headerCount != 1) {
                cardView.setLayoutParams(createCardLayoutParams(0));
            } else {
                cardView.setLayoutParams(createCardLayoutParams(topMargin + 2));
            }

            // The passenger and parcel count badge is orange on gray when no count change is
            // flagged and white on green when one is. Tapping either ripple clears the flag.
            if(!session.isMinibusRequestPasengerParcelCountChange()) {
                passengerCountText.setTextColor(rootView.getResources().getColor(R.color.new_orange));
                passengerCountText.setBackground(rootView.getResources().getDrawable(R.drawable.round_btn_ful_transparent_corner_gray));
            } else {
                passengerCountText.setTextColor(rootView.getResources().getColor(R.color.white));
                passengerCountText.setBackground(rootView.getResources().getDrawable(R.drawable.round_btn_full_green));
            }

            passengerCountText.setVisibility(View.VISIBLE);
            passengerCountText.setText(String.valueOf(session.getMinibusFeedsPasengerParcelCount()));
            return rootView;
        }

    }

    /**
     * Binds a route row. The constructor arguments are not stored; bindRouteView reads the route
     * straight from items.
     */
    public class FeedRouteHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView fromText, timeText, queueText;
        private FeedRouteModel route;
        int position;
        View itemView;

        public FeedRouteHolder(View itemView, FeedRouteModel route) {
            super(itemView);
        }

        /**
         * Expects items at this position to be a FeedRouteModel. getView guarantees this by
         * choosing the holder from the row's view type.
         */
        public View bindRouteView(View routeView, int position) {
            this.itemView = routeView;
            this.position = position;
            route = (FeedRouteModel) items.get(position);

            fromText = itemView.findViewById(R.id.fromTextViewFRTOI);
            timeText = itemView.findViewById(R.id.timeValueFRTOI);
            queueText = itemView.findViewById(R.id.youInQueueTextViewFRTOI);
            cardView = itemView.findViewById(R.id.cardViewFRTOI);
            queueText.setText(route.getState_detailed());
            fromText.setText(route.getFrom_localityname() + " → " + route.getTo_localityname());
            // A start string longer than 2 characters is rendered as HTML. A null or short value
            // shows the near-future text instead; for example, an empty string falls back.
            if (route.getDatestart_trip_str() != null && route.getDatestart_trip_str().length() > 2) {
                timeText.setText(Html.fromHtml(route.getDatestart_trip_str()));
            } else {
                timeText.setText(itemView.getResources().getString(R.string.near_future_text_sdl));
            }

            // Elevates only the route at index routeCount, which is the last route when the panel
            // is at index 0, and only while the panel is shown and no request rows follow.
            // Example: panel plus 2 routes puts the routes at 1 and 2, so the route at 2 ends the
            // header block. Every other route card is flat with no margin.
            if(session.isHideCreateRoutePanel() || position != routeCount || updateCount != 0) {
                hasTopCard = false;
                cardView.setCardElevation(BitmapUtils.dpToPx(0));
                cardView.setLayoutParams(createCardLayoutParams(0));

            } else {
                cardView.setLayoutParams(createCardLayoutParams(cardElevationLarge));
                cardView.setCardElevation(BitmapUtils.dpToPx(cardElevationLarge));
                cardView.setPreventCornerOverlap(true);
                cardView.setUseCompatPadding(false);
                // Removes the list divider under the elevated card. The first order row restores
                // it once hasTopCard is true.
                listView.setDivider(null);
                hasTopCard = true;
            }

            return this.itemView;
        }
    }

    /**
     * Binds a minibus request row. Like the route holder, it ignores its constructor arguments and
     * reads the model from items at bind time.
     */
    public class RequestMinibusHolder extends RecyclerView.ViewHolder {
        CardView cardView = null;
        ConstraintLayout requestLayout = null;
        TextView fromText = null;
        ImageView parcelIcon = null;
        TextView parcelCount = null;
        TextView toText = null;
        ImageView seatIcon = null;
        TextView seatCount = null;
        int position;
        private FeedUpdateModel update;
        View rootView;

        public RequestMinibusHolder(View itemView, FeedUpdateModel update, int position) {
            super(itemView);
        }

        public View bindRequestMinibus(View view, int position) {
            this.rootView = view;
            this.position = position;
            update = (FeedUpdateModel) FeedAdapter.this.items.get(position);
            cardView = rootView.findViewById(R.id.cardViewRMI);
            requestLayout = rootView.findViewById(R.id.requestMinibusLayout);
            fromText = rootView.findViewById(R.id.fromTextViewRMI);
            parcelIcon = rootView.findViewById(R.id.parcelImageView);
            parcelCount = rootView.findViewById(R.id.parcelCountValue);
            toText = rootView.findViewById(R.id.toTextViewRMI);
            seatIcon = rootView.findViewById(R.id.seatImageView);
            seatCount = rootView.findViewById(R.id.seatCountValue);

            // Falls back to the "in the near future" string when the start string is null or
            // empty. The result is then bolded in front of the origin name.
            String dateTimeRaw = "";
            if (update.getDatestart_trip_str() != null && update.getDatestart_trip_str().length() != 0) {
                dateTimeRaw = update.getDatestart_trip_str();
            } else {
                dateTimeRaw = rootView.getResources().getString(R.string.in_the_near_future);
            }

            String fromTextRaw = "<b>" + dateTimeRaw + "</b> " + update.getFrom_localityname();
            // This local store shadows the adapter's session field within this method, and all
            // reads below go through it.
            PreferenceStore session = new PreferenceStore(rootView.getContext());
            // Swaps in white parcel and seat icons under the dark theme so they stay visible.
            if(session.isDarkTheme()) {
                parcelIcon.setImageDrawable(rootView.getResources().getDrawable(R.drawable.icon_parcel_white));
                seatIcon.setImageDrawable(rootView.getResources().getDrawable(R.drawable.icon_seat_white));
            } else {
                parcelIcon.setImageDrawable(rootView.getResources().getDrawable(R.drawable.icon_parcel));
                seatIcon.setImageDrawable(rootView.getResources().getDrawable(R.drawable.icon_seat));
            }
            fromText.setText(Html.fromHtml(fromTextRaw));
            toText.setText(update.getTo_localityname());
            // A space is appended after each count, which separates the number from whatever the
            // layout places next to it.
            seatCount.setText(String.valueOf(update.getPassangers()) + " ");
            parcelCount.setText(String.valueOf(update.getParcels()) + " ");

            // Elevates only the last request row, at index routeCount + updateCount when the panel
            // is at index 0. Example: panel, 1 route and 3 requests put the requests at 2 to 4,
            // and 1 + 3 = 4 picks the last one.
            if(session.isHideCreateRoutePanel() || position != routeCount + updateCount) {
                hasTopCard = false;
                cardView.setLayoutParams(createCardLayoutParams(0));
                cardView.setCardElevation(BitmapUtils.dpToPx(0));

            } else {
                cardView.setLayoutParams(createCardLayoutParams(cardElevationLarge));
                cardView.setCardElevation(BitmapUtils.dpToPx(cardElevationLarge));
                cardView.setPreventCornerOverlap(true);
                cardView.setUseCompatPadding(false);
                listView.setDivider(null);
                hasTopCard = true;
            }

            return rootView;
        }
    }

    /**
     * Binds one taxi order row. It covers two swipe areas, route stops parsed from JSON, payment
     * and type icons, a quick-take button on the first order row, and bonus labels scheduled for
     * later.
     */
    class DriverActiveHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout = null;
        TextView fromText = null;
        TextView intermediate1Text = null;
        TextView intermediate2Text = null;
        TextView intermediate3Text = null;
        LinearLayout intermediateLayout1 = null;
        LinearLayout intermediateLayout2 = null;
        LinearLayout intermediateLayout3 = null;
        LinearLayout destinationLayout = null;
        TextView toText = null;
        TextView preferFeeText = null;
        TextView driverPreferFeeText = null;
        TextView rangeText = null;
        TextView preciseRangeText = null;
        RelativeLayout backgroundLayout = null;
        RelativeLayout auctionBgLayout = null;
        LinearLayout animLayout = null;
        LinearLayout topPaddingLayout;
        ImageView regularClientIcon = null;
        TextView soberText = null;
        TextView intercityModeText = null;
        TextView bonusText = null;
        TextView rangeBonusText = null;
        TextView markupText = null;
        TextView dispText = null;
        TextView meetText = null;
        TextView debugText = null;
        TextView perHourText = null;
        ImageView withCommentIcon = null;
        ImageView helpOnRouteIcon = null;
        ImageView universalCarIcon = null;
        ImageView minivanCarIcon = null;
        ImageView whatshotIcon = null;
        ImageView classIcon = null;
        TextView approximatePriceText = null;
        ImageView auctionHammerIcon = null;
        ImageView fireIcon = null;
        LinearLayout fastTakeLayout;
        TextView fastTakeText = null;
        CircularProgressButton orderButton;
        ImageView favIcon;
        ImageView corpSignIcon;
        ImageView withCommentFastIcon;
        ImageView deliveryIcon;
        ImageView kaspiIcon;
        ImageView cashlessIcon;
        FeedModel feed = null;
        int position;
        LinearLayout bottomLeftLayout;
        TextView bottomLeftText;
        LinearLayout bottomRightLayout;
        View itemView;

        public DriverActiveHolder(View itemView, FeedModel feed, int position) {
            super(itemView);
        }

        /**
         * Expects items at this position to be a FeedModel. All state is reset or re-set each bind
         * because ListView recycles these views between orders.
         */
        public View bindDriverActive(View itemView, int position) {
            this.itemView = itemView;
            this.position = position;
            feed = (FeedModel) FeedAdapter.this.items.get(position);
            swipeLayout = this.itemView.findViewById(R.id.swipeLayout);
            fromText = (TextView) this.itemView.findViewById(R.id.fromTextView);
            intermediate1Text = (TextView) this.itemView.findViewById(R.id.intermediate1TextView);
            intermediate2Text = (TextView) this.itemView.findViewById(R.id.intermediate2TextView);
            intermediate3Text = (TextView) this.itemView.findViewById(R.id.intermediate3TextView);
            intermediateLayout1 = (LinearLayout) this.itemView.findViewById(R.id.intermediatePointsCL);
            intermediateLayout2 = (LinearLayout) this.itemView.findViewById(R.id.intermediatePoints2CL);
            intermediateLayout3 = (LinearLayout) this.itemView.findViewById(R.id.intermediatePoints3CL);
            toText = (TextView) this.itemView.findViewById(R.id.toTextView);
            preferFeeText = (TextView) this.itemView.findViewById(R.id.preferfeeTextView);
            driverPreferFeeText = (TextView) this.itemView.findViewById(R.id.driverPreferfeeTextView);
            backgroundLayout = (RelativeLayout) this.itemView.findViewById(R.id.background);
            auctionBgLayout = (RelativeLayout) this.itemView.findViewById(R.id.auctionBgLayout);
            animLayout = (LinearLayout) this.itemView.findViewById(R.id.animLayout);
            regularClientIcon = (ImageView) this.itemView.findViewById(R.id.regularClientImageView);
            bonusText = this.itemView.findViewById(R.id.bonusTextView);
            rangeBonusText = this.itemView.findViewById(R.id.rangeBonusTextView);
            markupText = this.itemView.findViewById(R.id.markupTextView);
            dispText = this.itemView.findViewById(R.id.dispTextView);
            meetText = this.itemView.findViewById(R.id.meetTextView);
            debugText = this.itemView.findViewById(R.id.debugTextView);
            perHourText = this.itemView.findViewById(R.id.perHourTextView);
            rangeText = this.itemView.findViewById(R.id.rangeTextView);
            preciseRangeText = this.itemView.findViewById(R.id.preciseRangeTextView);
            withCommentIcon = this.itemView.findViewById(R.id.withCommentImageView);
            helpOnRouteIcon = this.itemView.findViewById(R.id.helpOnRouteImageView);
            universalCarIcon = this.itemView.findViewById(R.id.universalCarImageView);
            minivanCarIcon = this.itemView.findViewById(R.id.minivanCarImageView);
            soberText = this.itemView.findViewById(R.id.soberTextView);
            intercityModeText = this.itemView.findViewById(R.id.txtIntercityMode);
            destinationLayout = this.itemView.findViewById(R.id.destinationLayout);
            topPaddingLayout = (LinearLayout) this.itemView.findViewById(R.id.padding_top);
            whatshotIcon = this.itemView.findViewById(R.id.whatshotIcon);
            classIcon = this.itemView.findViewById(R.id.classIcon);
            approximatePriceText = this.itemView.findViewById(R.id.approximate_price);
            auctionHammerIcon = this.itemView.findViewById(R.id.auctionHammer);
            fireIcon = this.itemView.findViewById(R.id.fireIcon);
            fastTakeLayout = this.itemView.findViewById(R.id.fastTakeLayout);
            fastTakeText = this.itemView.findViewById(R.id.fastTakeText);
            bottomLeftLayout = this.itemView.findViewById(R.id.bottom_wrapper_left);
            bottomLeftText = this.itemView.findViewById(R.id.bottom_wrapper_left_text);
            bottomRightLayout = this.itemView.findViewById(R.id.bottom_wrapper_right);
            orderButton = this.itemView.findViewById(R.id.cbtn);
            // Clears any spinner left on a recycled button from an earlier quick take before the
            // row is shown again.
            orderButton.revertAnimation();
            withCommentFastIcon = itemView.findViewById(R.id.withCommentImageViewFast);
            favIcon = itemView.findViewById(R.id.favIcon);
            deliveryIcon = itemView.findViewById(R.id.deliveryImageView);
            corpSignIcon = itemView.findViewById(R.id.corpSign);
            kaspiIcon = itemView.findViewById(R.id.kaspiIcon);
            cashlessIcon = itemView.findViewById(R.id.cashlessImageView);

            // The left take area is hidden when take-swipe is off, and for type 4 or non-auction
            // type 2 orders. The swipe-end handler only logs for those same types.
            if (!session.isTakeSwipeEnabled()) {
                bottomLeftLayout.setVisibility(View.GONE);
            } else if ((!feed.getIsauction() && feed.getOrdertypeid() == 2) || feed.getOrdertypeid() == 4) {
                bottomLeftLayout.setVisibility(View.GONE);
            } else {
                bottomLeftLayout.setVisibility(View.VISIBLE);
            }

            if (!session.isHiddenSwipeEnabled()) {
                bottomRightLayout.setVisibility(View.GONE);
            } else {
                bottomRightLayout.setVisibility(View.VISIBLE);
            }

            // A tap counts only while the row is not mid-swipe or open. The index is re-checked
            // against items because a swipe may already have removed rows.
            itemView.findViewById(R.id.drag_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (swipeLayout.isIdle() && !swipeLayout.isOpened()) {
                        int boundPosition = DriverActiveHolder.this.position;
                        if (boundPosition >= 0 && boundPosition < items.size()) {
                            listener.onItemAction(DriverActiveHolder.this.position);
                        }
                    }
                }
            });
            swipeLayout.position = position;
            // A new listener is set on every bind, so it captures this bind's feed and position
            // rather than those of the view's earlier order.
            swipeLayout.setSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onSwipeStart() {
                    listener.onSwipeStarted();
                    swiping = true;
                }

                @Override
                public void onSwipeEnd(SwipeLayout layout, int direction, boolean isSwipedAwayCompletely) {
                    // Locks the layout against further swipes once any swipe ends, so one gesture
                    // cannot act twice.
                    layout.setSwipeLocked(true);
                    // Direction 1 hides the order. The id is added once, and the list and hide
                    // time are saved, which restarts the one-day window. The row is removed and
                    // the list refreshed. A duplicate id does nothing.
                    if (direction == 1) {
                        if(session.isHiddenSwipeEnabled()) {
                            int taxiOrderId = feed.getTaxiorderid();
                            if (!ignoredOrderIds.contains(taxiOrderId)) {
                                ignoredOrderIds.add(taxiOrderId);
                                session.setDriverHiddenList(ignoredOrderIds);
                                session.setDriverHiddenListTime();
                                swiping = false;
                                removeIgnoredItems();
                                notifyDataSetChanged();
                            }
                        }
                    } else if (direction == 2) {
                        // Direction 2 takes the order. Auction orders go to onItemAction, type 4
                        // and non-auction type 2 only log, and other orders go to onOrderAction
                        // with no button. The row is also removed at once when the taken-order
                        // mode is 0.
                        if(session.isTakeSwipeEnabled()) {
                            if (feed.getIsauction()) {
                                listener.onItemAction(position);
                            } else if ((!feed.getIsauction() && feed.getOrdertypeid() == 2) || feed.getOrdertypeid() == 4) {
                                Log.d("TEST", "SWIPE RIGHT");
                            } else {
                                dispatchOrderAction(position, feed);
                                if (PassengerUtils.points.getTakenOrderMode() == 0) {
                                    items.remove(position);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    // Always clears swiping, whatever the direction, so later refreshes are no
                    // longer held back.
                    swiping = false;
                }

                @Override
                public void onSwipeCancel() {
                    swiping = false;
                }
            });

            // Changes the theme of the row's context, which is normally the hosting activity, not
            // just this row.
            if (session.isDarkTheme()) {
                itemView.getContext().setTheme(R.style.nLiveoDrawer_Dark);
            }

            // The top padding shows only for index 0 of the whole list, so only when there are no
            // header rows above the orders.
            if (position == 0) {
                topPaddingLayout.setVisibility(View.VISIBLE);
            } else {
                topPaddingLayout.setVisibility(View.GONE);
            }

            // The approximate price label shows only for a non-empty price title.
            if (feed.getPrice_title() != null && !feed.getPrice_title().isEmpty()) {
                approximatePriceText.setVisibility(View.VISIBLE);
                approximatePriceText.setText(feed.getPrice_title());
            } else {
                approximatePriceText.setVisibility(View.GONE);
            }

            if (position >= 0) {
                if (feed.getPerhour() && !feed.getIsauction()) {
                    perHourText.setVisibility(View.VISIBLE);
                } else {
                    perHourText.setVisibility(View.GONE);
                }
                // Vehicle type 2 shows the universal car icon, 6 shows the minivan icon, and any
                // other value shows neither.
                if (feed.getAutotypeid() == 2) {
                    universalCarIcon.setVisibility(View.VISIBLE);
                    minivanCarIcon.setVisibility(View.GONE);
                } else if (feed.getAutotypeid() == 6) {
                    universalCarIcon.setVisibility(View.GONE);
                    minivanCarIcon.setVisibility(View.VISIBLE);
                } else {
                    universalCarIcon.setVisibility(View.GONE);
                    minivanCarIcon.setVisibility(View.GONE);
                }
                // Classes 3 and 5 share the comfort icon, 4 gets the econom-plus icon and 6 the
                // business icon. A null or any other class hides the icon.
                if (feed.getAutoclassid() != null) {
                    switch (feed.getAutoclassid()) {
                        case 3:
                            classIcon.setVisibility(View.VISIBLE);
                            classIcon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_comfort));
                            break;
                        case 4:
                            classIcon.setVisibility(View.VISIBLE);
                            classIcon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_econom_plus));
                            break;
                        case 5:
                            classIcon.setVisibility(View.VISIBLE);
                            classIcon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_comfort));
                            break;
                        case 6:
                            classIcon.setVisibility(View.VISIBLE);
                            classIcon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_business));
                            break;
                        default:
                            classIcon.setVisibility(View.GONE);
                    }
                } else {
                    classIcon.setVisibility(View.GONE);
                }
                // On the first order row, restores a 1 dp light-gray divider when a header card
                // was bound as elevated. That elevated card removed the divider, so without this
                // step the order rows would run together.
                if (position == (headerCount) && (!session.isHideCreateRoutePanel() || routeCount > 0 || updateCount > 0) && hasTopCard) {
                    ColorDrawable divColor = new ColorDrawable(getContext().getResources().getColor(R.color.gray_light_bg));
                    listView.setDivider(divColor);
                    listView.setDividerHeight(BitmapUtils.dpToPx(1));
                }
                // Order type 4 shows the sober label, non-auction type 2 shows the intercity label
                // and type 8 shows the help-on-route icon. Any other type shows none of these.
                if (feed.getOrdertypeid() == 4) {
                    soberText.setVisibility(View.VISIBLE);
                } else {
                    soberText.setVisibility(View.GONE);
                }
                if (feed.getOrdertypeid() == 2 && !feed.getIsauction()) {
                    intercityModeText.setVisibility(View.VISIBLE);
                } else {
                    intercityModeText.setVisibility(View.GONE);
                }
                if (feed.getOrdertypeid() == 8) {
                    helpOnRouteIcon.setVisibility(View.VISIBLE);
                } else {
                    helpOnRouteIcon.setVisibility(View.GONE);
                }

                // Null-safe check, so a missing cashless flag hides the corporate sign rather than
                // being unboxed.
                if(feed.getIscashless() != null && feed.getIscashless()) {
                    corpSignIcon.setVisibility(View.VISIBLE);
                } else {
                    corpSignIcon.setVisibility(View.GONE);
                }

                // Copies the preference array into a list for contains checks. A null array
                // becomes an empty list, which hides every preference-based icon.
                List<String> feedPrefList;
                if(feed.getPref() != null) {
                    feedPrefList = new ArrayList<>(Arrays.asList(feed.getPref()));
                } else {
                    feedPrefList = new ArrayList<>();
                }


                if(feedPrefList.contains("driver_like")){
                    favIcon.setVisibility(View.VISIBLE);
                } else {
                    favIcon.setVisibility(View.GONE);
                }

                // A no-payment-complaint flag keeps this order out of the quick-take layout below.
                boolean noPaymentComplaint = feedPrefList.contains("no_payment_complaint");
                if(feedPrefList.contains("urg")){
                    fireIcon.setVisibility(View.VISIBLE);
                } else {
                    fireIcon.setVisibility(View.GONE);
                }

                // One exact payment method string shows its own icon, and any other method
                // containing "card" shows the cashless icon. An empty or missing method hides
                // both.
                if(ResultCodes.Companion.isNotEmpty(feed.getPayment_method())) {
                    if(feed.getPayment_method().equals("kaspi_gold")) {
                        kaspiIcon.setVisibility(View.VISIBLE);
                        cashlessIcon.setVisibility(View.GONE);
                    } else if(feed.getPayment_method().contains("card")) {
                        kaspiIcon.setVisibility(View.GONE);
                        cashlessIcon.setVisibility(View.VISIBLE);
                    } else {
                        kaspiIcon.setVisibility(View.GONE);
                        cashlessIcon.setVisibility(View.GONE);
                    }
                } else {
                    kaspiIcon.setVisibility(View.GONE);
                    cashlessIcon.setVisibility(View.GONE);
                }

                // Quick take appears only on the first order row, for type 1, with the take button
                // setting on, no payment complaint, no auction, and within 2 km by isWithinRange.
                // Example: a precise range of 1.4 qualifies, while 2.0 fails because isWithinRange
                // needs a value below the target.
                if (position == headerCount
                        && feed.getOrdertypeid() == 1
                        && session.isTakeOrderBtn()
                        && !noPaymentComplaint
                        && !feed.getIsauction()
                        && isWithinRange(feed, 2.0)) {
                    fastTakeLayout.setVisibility(View.VISIBLE);
                    withCommentIcon.setVisibility(View.GONE);
                    // Puts the order's details inside the quick-take block. The fast comment icon
                    // shows only for non-empty details, and the regular comment icon is decided
                    // again below.
                    if (feed.getDetails() != null) {
                        fastTakeText.setText(feed.getDetails());
                    } else {
                        fastTakeText.setText("");
                    }

                    if(feed.getDetails() != null && !feed.getDetails().isEmpty()) {
                        withCommentFastIcon.setVisibility(View.VISIBLE);
                    } else {
                        withCommentFastIcon.setVisibility(View.GONE);
                    }

                    // On click the spinner starts, and the task reads the order at the holder's
                    // current index at click time, not the order from when the listener was set.
                    orderButton.revertAnimation();
                    orderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CircularProgressButton cbtn = (CircularProgressButton) v;
                            cbtn.startAnimation();
                            OrderConfirmTask task = new OrderConfirmTask(cbtn, DriverActiveHolder.this.position,
                                    (FeedModel) items.get(DriverActiveHolder.this.position));
                            task.execute();
                        }
                    });
                } else {
                    fastTakeLayout.setVisibility(View.GONE);
                }

                // The regular comment icon needs non-blank details plus one of: take button
                // setting off, not the first order row, or type 3. Whitespace-only details fail
                // the trim check.
                if ( (!session.isTakeOrderBtn() || position != headerCount || feed.getOrdertypeid() == 3) &&
                        feed.getDetails() != null &&
                        feed.getDetails().length() > 0 &&
                        feed.getDetails().trim().length() > 0) {
                    withCommentIcon.setVisibility(View.VISIBLE);
                } else {
                    withCommentIcon.setVisibility(View.GONE);
                }

                // Non-auction rows hide both the hammer and the auction background. Auction rows
                // only set the hammer visible.
                if(feed.getIsauction()) {
                    auctionHammerIcon.setVisibility(View.VISIBLE);
                } else {
                    auctionHammerIcon.setVisibility(View.GONE);
                    auctionBgLayout.setVisibility(View.GONE);
                }

                // For auction rows, scans the markups for this order's id. A match shows the
                // offered amount, grouped with Russian locale separators, so 1500 prints as 1 and
                // 500 split by a space-like separator. Each non-matching markup hides the text, so
                // if nothing matches it stays hidden.
                if(markups != null && markups.size() > 0 && feed.getIsauction()) {
                    for(DriverMarkupFeedModel mark : markups) {
                        if(mark.getOrderId().equals(feed.getTaxiorderid())) {
                            NumberFormat numberFormat = NumberFormat.getInstance(new Locale("ru", "RU"));
                            String markupWithSeparator = numberFormat.format(mark.getMarkup());
                            driverPreferFeeText.setVisibility(View.VISIBLE);
                            driverPreferFeeText.setText(String.format(activity.getString(R.string.предложил_х), markupWithSeparator));
                            break;
                        } else {
                            driverPreferFeeText.setVisibility(View.GONE);
                            continue;
                        }

                    }
                } else {
                    driverPreferFeeText.setVisibility(View.GONE);
                }

                // String concatenation turns a null fee into the text "null", which the check
                // further down treats as "no fee".
                String preferFee = "" + feed.getPreferfee();
                String time = "";
                // Keeps the part after the first space. For example "DAY 14:30" gives "14:30", and
                // a value with no space is kept whole because indexOf returns -1.
                if (feed.getMeetingdatetime() != null && feed.getMeetingdatetime().length() > 0) {
                    time = feed.getMeetingdatetime().substring(feed.getMeetingdatetime().indexOf(" ") + 1);
                }

                // Resets all stop layouts first, so a recycled row never keeps stops from an
                // earlier order.
                destinationLayout.setVisibility(View.GONE);
                intermediateLayout1.setVisibility(View.GONE);
                intermediateLayout2.setVisibility(View.GONE);
                intermediateLayout3.setVisibility(View.GONE);

                // Parses the stops JSON with Gson. With one to five non-null stops, the first
                // fills the origin, the last the destination, and up to three in between the
                // intermediate rows. Example: A, B, C, D gives from A, stops B and C, to D. Larger
                // lists or lists with a null entry match no branch and set no text.
                try {
                    List<Wp> waypoints = gson.fromJson(feed.getWp_str(), new TypeToken<List<Wp>>() {
                    }.getType());

                    if (waypoints != null && waypoints.size() > 0) {
                        if (waypoints.size() == 1 && waypoints.get(0) != null) {

                            fromText.setText(waypoints.get(0).getStr());

                        } else if (waypoints.size() == 2 && waypoints.get(0) != null && waypoints.get(1) != null) {

                            fromText.setText(waypoints.get(0).getStr());
                            destinationLayout.setVisibility(View.VISIBLE);
                            toText.setText(waypoints.get(1).getStr());
                            intermediateLayout1.setVisibility(View.GONE);
                            intermediateLayout2.setVisibility(View.GONE);
                            intermediateLayout3.setVisibility(View.GONE);

                        } else if (waypoints.size() == 3 && waypoints.get(0) != null && waypoints.get(1) != null && waypoints.get(2) != null) {

                            fromText.setText(waypoints.get(0).getStr());
                            intermediateLayout1.setVisibility(View.VISIBLE);
                            intermediate1Text.setText(waypoints.get(1).getStr());
                            destinationLayout.setVisibility(View.VISIBLE);
                            toText.setText(waypoints.get(2).getStr());
                            intermediateLayout2.setVisibility(View.GONE);
                            intermediateLayout3.setVisibility(View.GONE);

                        } else if (waypoints.size() == 4 && waypoints.get(0) != null && waypoints.get(1) != null && waypoints.get(2) != null && waypoints.get(3) != null) {

                            fromText.setText(waypoints.get(0).getStr());
                            intermediateLayout1.setVisibility(View.VISIBLE);
                            intermediate1Text.setText(waypoints.get(1).getStr());
                            intermediateLayout2.setVisibility(View.VISIBLE);
                            intermediate2Text.setText(waypoints.get(2).getStr());
                            destinationLayout.setVisibility(View.VISIBLE);
                            toText.setText(waypoints.get(3).getStr());
                            intermediateLayout3.setVisibility(View.GONE);

                        } else if (waypoints.size() == 5 && waypoints.get(0) != null && waypoints.get(1) != null && waypoints.get(2) != null && waypoints.get(3) != null && waypoints.get(4) != null) {

                            fromText.setText(waypoints.get(0).getStr());
                            intermediateLayout1.setVisibility(View.VISIBLE);
                            intermediate1Text.setText(waypoints.get(1).getStr());
                            intermediateLayout2.setVisibility(View.VISIBLE);
                            intermediate2Text.setText(waypoints.get(2).getStr());
                            intermediateLayout3.setVisibility(View.VISIBLE);
                            intermediate3Text.setText(waypoints.get(3).getStr());
                            destinationLayout.setVisibility(View.VISIBLE);
                            toText.setText(waypoints.get(4).getStr());
                        }
                    }

                } catch (Exception e) {
                    destinationLayout.setVisibility(View.VISIBLE);
                    fromText.setText("");
                    toText.setText("");
                }

                // Both branches hide the fee when it is missing.
                if (preferFee.equals("null") || preferFee.isEmpty()) {
                    if (!feed.getIsauction()) {
                        preferFeeText.setVisibility(View.GONE);
                    } else {
                        preferFeeText.setVisibility(View.GONE);

                    }
                } else {
                    // The fee is parsed as a double and truncated to an int, so "1250.7" shows as
                    // 1250 followed by the currency string. Auction rows still hide it.
                    int fee = (int) Double.parseDouble(preferFee);
                    preferFeeText.setVisibility(View.VISIBLE);

                    if (feed.getIsauction()) {
                        preferFeeText.setVisibility(View.GONE);
                    } else {
                        preferFeeText.setText(fee + activity.getString(R.string.tenge));
                    }
                }

                if (feed.getRegularclient()) {
                    regularClientIcon.setVisibility(View.VISIBLE);
                } else {
                    regularClientIcon.setVisibility(View.GONE);
                }

                // The markup label shows only for a positive markup. Null or 0 hides it.
                if (feed.getMarkup() != null && feed.getMarkup() > 0) {
                    markupText.setVisibility(View.VISIBLE);
                    markupText.setText(activity.getString(R.string.markup_label_short, feed.getMarkup()));
                } else {
                    markupText.setVisibility(View.GONE);
                }

                if (feed.getIs_partner_disp()) {
                    dispText.setVisibility(View.VISIBLE);
                } else {
                    dispText.setVisibility(View.GONE);
                }

                // The rough range shows with a "~" prefix. When a precise range exists and the
                // flag checked beside it is true, the rounded precise value replaces it and the
                // rough one is hidden.
                if (feed.getRange() != null) {
                    rangeText.setVisibility(View.VISIBLE);
                    rangeText.setText(TextFormatter.appendDistance("~", feed.getRange()));
                } else {
                    rangeText.setVisibility(View.GONE);
                }

                if (feed.getPreciseRange() != null && feed.getIsLle()) {
                    preciseRangeText.setVisibility(View.VISIBLE);
                    preciseRangeText.setText(TextFormatter.appendRoundedDistance("", feed.getPreciseRange()));
                    rangeText.setVisibility(View.GONE);
                } else {
                    preciseRangeText.setVisibility(View.GONE);
                }

                // Builds a fade-out whose end hides animLayout, so the layout disappears only
                // after the fade finishes.
                Animation anim = AnimationUtils.loadAnimation(FeedAdapter.this.activity, R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Bonus icon visibility
                whatshotIcon.setVisibility(View.GONE);
                // Both bonus labels start hidden. The delayed posts below decide whether they
                // appear and when.
                bonusText.setVisibility(View.GONE);

                // The whole bonus list is skipped when the last bonus's end time has passed. Times
                // are compared with System.currentTimeMillis, so they are epoch milliseconds.
                if (feed.getB() != null && feed.getB().size() > 0) {

                    if (feed.getB().get(feed.getB().size() - 1).getE() != null &&
                            feed.getB().get(feed.getB().size() - 1).getE() <= System.currentTimeMillis())
                        ;
                    else {
                        // Bonuses with no start are skipped. An active one schedules the hot icon
                        // to show at its start and hide at its end. Otherwise a bonus with no m
                        // value schedules the bonus text the same way.
                        for (BonusModel bonus : feed.getB()) {
                            if (bonus == null) {
                                continue;
                            }

                            if (bonus.getS() == null) {
                                continue;
                            }

                            if (bonus.getA() != null && bonus.getA()) {
                                showWhatshotIconLater(position, bonus);
                                hideWhatshotIconLater(position, bonus.getE());
                                continue;
                            }

                            if (bonus.getM() == null) {
                                showBonusTextLater(position, bonus);
                                hideBonusTextLater(position, bonus.getE());
                            }
                        }
                    }
                }

                // For rows with the range flag set, finds the first bonus with a distance window
                // and a label whose window holds the distance in metres, then stops looking.
                // Example: a precise range of 1.25 km is 1250 m, inside a 1000 to 2000 window. The
                // precise range is preferred, and the label shows only when the bonus is on time.
                rangeBonusText.setVisibility(View.GONE);
                if (feed.getB() != null && feed.getIsLle() && feed.getB().size() > 0) {
                    for (BonusModel bonus : feed.getB()) {
                        if (bonus == null) {
                            continue;
                        }

                        if (bonus.getDs() == null || bonus.getDe() == null) {
                            continue;
                        }
                        if (bonus.getTf() != null) {
                            if (feed.getPreciseRange() != null) {
                                if ((feed.getPreciseRange() * 1000 >= bonus.getDs()) && (feed.getPreciseRange() * 1000 < bonus.getDe())) {
                                    if (bonus.getDistanceBonusOnTime()) {
                                        rangeBonusText.setVisibility(View.VISIBLE);
                                        rangeBonusText.setText(bonus.getTf());
                                    }
                                    break;
                                }
                            } else {
                                if (feed.getRange() != null) {
                                    if ((feed.getRange() * 1000 >= bonus.getDs()) && (feed.getRange() * 1000 < bonus.getDe())) {
                                        if (bonus.getDistanceBonusOnTime()) {
                                            rangeBonusText.setVisibility(View.VISIBLE);
                                            rangeBonusText.setText(bonus.getTf());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Order type 3 shows the delivery icon.
                if (feed.getOrdertypeid() == 3) {
                    deliveryIcon.setVisibility(View.VISIBLE);
                } else {
                    deliveryIcon.setVisibility(View.GONE);
                }

            }

            return this.itemView;
        }
    }

    /**
     * Does nothing for a null or already-passed hide time. Otherwise it posts a hide for when the
     * time arrives, which acts only if the row at that captured index is still on screen.
     */
    private void hideWhatshotIconLater(int position, Long hideTime) {
        if(hideTime != null) {
            if(hideTime < System.currentTimeMillis()) {

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Skips rows scrolled off screen, since their recycled views may now
                        // belong to other orders.
                        if (listView.getFirstVisiblePosition() > position ||
                                listView.getLastVisiblePosition() < position) {

                        } else {
                            View view = getViewAtPosition(position, listView);


                            view.findViewById(R.id.whatshotIcon).setVisibility(View.GONE);
                        }
                    }
                }, (hideTime > System.currentTimeMillis()) ? hideTime - System.currentTimeMillis() : 0);
            }
        }
    }

    /**
     * Same timing and visibility rules as the hot-icon hide, applied to the bonus text view.
     */
    private void hideBonusTextLater(int position, Long hideTime) {
        if(hideTime != null) {
            if(hideTime < System.currentTimeMillis()) {

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getFirstVisiblePosition() > position ||
                                listView.getLastVisiblePosition() < position) {

                        } else {
                            View view = getViewAtPosition(position, listView);
                            view.findViewById(R.id.bonusTextView).setVisibility(View.GONE);
                        }
                    }
                }, (hideTime > System.currentTimeMillis()) ? hideTime - System.currentTimeMillis() : 0);
            }
        }
    }

    /**
     * Returns when the end time has passed. Otherwise it waits until the bonus start, or posts
     * with 0 delay if the start is already past, and then shows the icon on the visible row.
     */
    private void showWhatshotIconLater(int position, BonusModel bonus) {
        if(bonus.getE() != null) {
            if(bonus.getE() < System.currentTimeMillis()) {
                return;
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    if (listView.getFirstVisiblePosition() > position ||
                            listView.getLastVisiblePosition() < position) {

                    } else {
                        View view = getViewAtPosition(position, listView);
                        view.findViewById(R.id.whatshotIcon).setVisibility(View.VISIBLE);
                    }
            }
        }, (bonus.getS() > System.currentTimeMillis()) ?  bonus.getS() - System.currentTimeMillis() : 0);
    }

    /**
     * Same as the hot-icon show, but for the bonus text, and it checks that the row view actually
     * has a bonus text view before showing it.
     */
    private void showBonusTextLater(int position, BonusModel bonus) {
        if(bonus.getE() != null) {
            if(bonus.getE() < System.currentTimeMillis()) {
                return;
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > position ||
                        listView.getLastVisiblePosition() < position) {

                } else {
                    View view = getViewAtPosition(position, listView);
                    View bonusTextView = view.findViewById(R.id.bonusTextView);
                    if(bonusTextView != null) {
                        bonusTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, (bonus.getS() > System.currentTimeMillis()) ? bonus.getS() - System.currentTimeMillis() : 0);
    }

    /**
     * A visible position maps to a child by its offset from the first visible row. Example: first
     * visible 10 and position 12 gives child 2. Any other position gets a freshly built view from
     * the adapter that is not attached to the list.
     */
    private View getViewAtPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Runs the quick-take confirmation. doInBackground returns true at once, and onPostExecute, on
     * the main thread, forwards the captured index, button and order to onOrderAction.
     */
    private class OrderConfirmTask extends AsyncTask<Void, Integer, Boolean> {

        CircularProgressButton button;
        Integer position;
        FeedModel feed;

        public OrderConfirmTask(CircularProgressButton button, Integer position, FeedModel feed) {
            this.button = button;
            this.position = position;
            this.feed = feed;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // Forwards only if the row at headerCount is still an order row. If the list was
                // rebuilt with no orders in between, the take is dropped.
                if(headerCount < items.size() && items.get(headerCount).getViewType() == DriverLentaType.DRIVER_ACTIVE_ITEM) {
                    listener.onOrderAction(position, button, feed);
                }
                super.onPostExecute(aBoolean);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }
    }

    /**
     * Keeps only order rows whose taxi order id is not ignored, in their original order. Any other
     * row kind in the input is dropped.
     */
    public List<FeedModel> filterIgnored(List<FeedModel> list) {
        List<FeedModel> filtered = new ArrayList<>();
        for (FeedModel item : list) {
            if (item.getViewType() == DriverLentaType.DRIVER_ACTIVE_ITEM && !ignoredOrderIds.contains(item.getTaxiorderid())) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * A precise range at or above the target returns false. Otherwise, when the range flag is
     * non-null and a rough range exists, the result is range < target. Anything else returns true.
     * Examples: precise 1.0 with rough 3.0 returns false, and both null returns true.
     */
    public boolean isWithinRange(FeedModel feed, double targetKm) {
        if(feed.getPreciseRange() != null) {
            if(feed.getPreciseRange() >= targetKm)  {
                return false;
            }
        }

        if(feed.getIsLle() != null) {
            if (feed.getRange() != null) {
                return (!(feed.getRange() >= targetKm));
            }
        }
        return true;
    }

    /**
     * Removes only order rows whose id is ignored. Order rows come after all header rows, so the
     * header counters stay valid.
     */
    public void removeIgnoredItems() {
        if(items != null && items.size() > 0) {
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).getViewType() == DriverLentaType.DRIVER_ACTIVE_ITEM) {
                    FeedModel item = (FeedModel) items.get(i);
                    if(ignoredOrderIds.contains(item.getTaxiorderid())) {
                        items.remove(i);
                        // Steps back after a removal so the element that shifted into index i is
                        // checked too.
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the rows from fresh data unless a swipe is running, in which case it only notifies.
     * Order of rows: the panel when not hidden and minibus is available, then routes, then
     * requests unless all are hidden, then deduplicated and filtered orders. Example: panel, 2
     * routes and 3 requests give headerCount 6, routeCount 2, updateCount 3, and the first order
     * at index 6.
     */
    public void refreshAll(ArrayList<FeedRouteModel> feedRoutes, ArrayList<FeedUpdateModel> feedUpdates, List<FeedModel>feedOrders) {
        if(!swiping) {
            // Drops pending bonus posts, because their captured indexes no longer match the
            // rebuilt list.
            handler.removeCallbacksAndMessages(null);

            headerCount = 0;
            routeCount = 0;
            updateCount = 0;
            markups = session.getDriverMarkupFeedList();
            items.clear();

            if(!session.isHideCreateRoutePanel() && session.isMinibusAvailable()) {
                items.add(0, new RouteCreateItem(0L));
                headerCount++;
            }

            if(feedRoutes != null && feedRoutes.size() > 0) {
                routes = feedRoutes;
                items.addAll(feedRoutes);
                headerCount += feedRoutes.size();
                routeCount = feedRoutes.size();
            } else {
                routes = new ArrayList<>();
            }

            if(feedUpdates != null && feedUpdates.size() > 0) {
                // Updates are cached even when hidden, so toggling them back on can show them
                // without new data.
                updates = feedUpdates;
                if (!session.isHideAllRequestMinibusOrders()) {
                    items.addAll(feedUpdates);
                    headerCount += feedUpdates.size();
                    updateCount = feedUpdates.size();
                }
            } else {
                updates = new ArrayList<>();
            }

            if(feedOrders != null) {
                // Deduplicates through FeedModel equals and hashCode, keeping first occurrences in
                // order. This rewrites the caller's list in place.
                Set<FeedModel> set = new LinkedHashSet<>(feedOrders);
                feedOrders.clear();
                feedOrders.addAll(set);
                set.clear();
                List<FeedModel> list = feedOrders;
                // Filtering runs only with more than one order and at least one ignored id, so a
                // single order is kept as is.
                if (list.size() > 1 && ignoredOrderIds.size() > 0) {
                    list = filterIgnored(list);
                }
                if (list.size() > 0) {
                    // The order cache is replaced only by a non-empty list, so an empty update
                    // leaves the previous orders in the cache for rebuildList.
                    feeds = list;
                    items.addAll(list);
                }
            }

            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from the cached lists, for example after the request toggle. The panel is
     * added whenever it is not hidden, and hideUpdates alone decides whether requests appear.
     * Skipped while swiping, apart from the final notify.
     */
    public void rebuildList(boolean hideUpdates) {
        if(!swiping) {
            handler.removeCallbacksAndMessages(null);

            headerCount = 0;
            routeCount = 0;
            updateCount = 0;
            items.clear();

            if(!session.isHideCreateRoutePanel()) {
                items.add(0, new RouteCreateItem(0L));
                headerCount++;
            }

            if(routes != null && routes.size() > 0) {
                items.addAll(routes);
                headerCount += routes.size();
                routeCount = routes.size();
            }

            if(updates != null && updates.size() > 0) {
                if(!hideUpdates) {
                    items.addAll(updates);
                    headerCount += updates.size();
                    updateCount = updates.size();
                }
            }

            if(feeds != null) {
                // Deduplicates the cached orders in place and replaces the cache with the filtered
                // list when filtering applies. Later rebuilds then start from the reduced list.
                Set<FeedModel> set = new LinkedHashSet<>(feeds);
                feeds.clear();
                feeds.addAll(set);
                set.clear();
                if(feeds.size() > 1 && ignoredOrderIds.size() > 0) {
                    feeds = filterIgnored(feeds);
                }
                if(feeds.size() > 0) {
                    items.addAll(feeds);
                }
            }

            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * For a new view, inflates the layout for the row's type, stores its holder as the tag and
     * binds it. A recycled view reuses the holder from its tag. If a recycled view has no tag, a
     * fresh view is inflated and bound without a tag. Types outside the four cases return
     * convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestMinibusHolder requestMinibusHolder;
        CreateMinibusHolder createMinibusHolder;
        FeedRouteHolder feedRouteHolder;
        DriverActiveHolder driverActiveHolder;
        if (convertView == null) {
            switch (items.get(position).getViewType()) {
                case CREATE_MINIBUS_ROUTE:

                    View createMinibus = LayoutInflater.from(getContext()).inflate(R.layout.create_minibus_route_item, parent, false);
                    createMinibusHolder = new CreateMinibusHolder(createMinibus);
                    createMinibus.setTag(createMinibusHolder);
                    return createMinibusHolder.bindCreateMinibus(createMinibus);

                case REQUEST_MINIBUS:

                    View requestMinibus = LayoutInflater.from(getContext()).inflate(R.layout.request_minibus_item, parent, false);
                    requestMinibusHolder = new RequestMinibusHolder(requestMinibus, (FeedUpdateModel) items.get(position), position);
                    requestMinibus.setTag(requestMinibusHolder);
                    return requestMinibusHolder.bindRequestMinibus(requestMinibus, position);

                case FEED_ROUTE_TAXI_ORDERS:

                    View taxiOrderFeedRoute = LayoutInflater.from(getContext()).inflate(R.layout.feed_route_taxi_orders_item, parent, false);
                    feedRouteHolder = new FeedRouteHolder(taxiOrderFeedRoute, (FeedRouteModel) items.get(position));
                    taxiOrderFeedRoute.setTag(feedRouteHolder);
                    return feedRouteHolder.bindRouteView(taxiOrderFeedRoute, position);

                case DRIVER_ACTIVE_ITEM:

                    View driverActiveItem = LayoutInflater.from(getContext()).inflate(R.layout.driver_active_item, parent, false);
                    driverActiveHolder = new DriverActiveHolder(driverActiveItem, (FeedModel) items.get(position), position);
                    driverActiveItem.setTag(driverActiveHolder);
                    return driverActiveHolder.bindDriverActive(driverActiveItem, position);

            }
        } else {
            switch (items.get(position).getViewType()) {
                case CREATE_MINIBUS_ROUTE:
                    createMinibusHolder = (CreateMinibusHolder) convertView.getTag();
                    if(createMinibusHolder == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.create_minibus_route_item, parent, false);
                        createMinibusHolder = new CreateMinibusHolder(convertView);
                    }
                    return createMinibusHolder.bindCreateMinibus(convertView);

                case REQUEST_MINIBUS:
                    requestMinibusHolder = (RequestMinibusHolder) convertView.getTag();
                    if(requestMinibusHolder == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.request_minibus_item, parent, false);
                        requestMinibusHolder = new RequestMinibusHolder(convertView, (FeedUpdateModel) items.get(position), position);
                    }
                    return requestMinibusHolder.bindRequestMinibus(convertView, position);

                case FEED_ROUTE_TAXI_ORDERS:
                    feedRouteHolder = (FeedRouteHolder) convertView.getTag();
                    if(feedRouteHolder == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.feed_route_taxi_orders_item, parent, false);
                        feedRouteHolder = new FeedRouteHolder(convertView, (FeedRouteModel) items.get(position));
                    }
                    return feedRouteHolder.bindRouteView(convertView, position);

                case DRIVER_ACTIVE_ITEM:
                    driverActiveHolder = (DriverActiveHolder) convertView.getTag();
                    if(driverActiveHolder == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.driver_active_item, parent, false);
                        driverActiveHolder = new DriverActiveHolder(convertView, (FeedModel) items.get(position), position);
                    }
                    return driverActiveHolder.bindDriverActive(convertView, position);
            }
        }

        return convertView;
    }

    // Ignored order ids are kept for one day, then the stored list is reset
    public void loadIgnoredOrders() {
        // The hidden list stays only while the gap between now and the stored hide time is below
        // 86400 in the timestamp's unit. A larger gap, such as 90000, saves an empty list and
        // reads it back.
        boolean withinDay = (PassengerUtils.points.getCurrentTimestamp() - session.getDriverHiddenListTime() < 86400);
        ignoredOrderIds = new ArrayList<>();
        if(withinDay) {
            // Uses the stored list object itself. Later swipe hides add to it before saving it
            // again.
            ignoredOrderIds = session.getDriverHiddenList();
        } else {
            session.setDriverHiddenList(new ArrayList<>());
            ignoredOrderIds = session.getDriverHiddenList();
        }

    }

    /**
     * Passes an index straight to the host's onItemAction.
     */
    public void dispatchItemAction(int position) {
        listener.onItemAction(position);
    }

    /**
     * Sends a take without a progress button, as used by the take swipe, so the host gets null for
     * the button.
     */
    public void dispatchOrderAction(int position, FeedModel model) {
        listener.onOrderAction(position, null, model);
    }

    /**
     * Returns the live list, so callers that change it change the adapter's rows too.
     */
    public ArrayList<FeedItem> getItems() {
        return items;
    }

    /**
     * Fills the width, wraps the height and pins the card to all four parent edges. Only the
     * bottom margin is set, converted from dp to pixels, so 5 becomes dpToPx(5).
     */
    private ConstraintLayout.LayoutParams createCardLayoutParams(Integer bottomMarginDp) {
        ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        p.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        p.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        p.setMargins(0,0,0, BitmapUtils.dpToPx(bottomMarginDp));
        return p;
    }

}
