/*
 * Gathers fragment events into one LiveData of QuanetroEvent. Each event carries a source and a
 * state string from EventSource or EventAction, plus an optional Bundle and a finishing flag.
 * postEvent and postEventWithValue build and post an event, and the other event methods are
 * shortcuts that fix the source and state. A single value is wrapped in a one-entry Bundle.
 * Posting uses postValue, so callers may be on any thread. Of several values posted before the
 * main thread delivers, only the last reaches observers. The trip price goes to its own LiveData
 * rather than to the events stream.
 */
package app.sydazo;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import app.data.EventAction;
import app.data.EventSource;

/**
 * Sends fragment events as QuanetroEvent values on one LiveData; observers tell them apart by
 * source and state.
 */
public final class QuanetroEventViewModel extends ViewModel {
    /**
     * Private mutable source; getEvents hands it out typed as read-only LiveData.
     */
    private final MutableLiveData<QuanetroEvent> _events = new MutableLiveData();
    private final MutableLiveData<Integer> mutableCounter = new MutableLiveData<>();
    /**
     * counter and totalTripPrice refer to the same objects as their mutable fields, typed
     * read-only.
     */
    private final LiveData<Integer> counter = mutableCounter;
    private final MutableLiveData<String> mutableTotalPrice = new MutableLiveData<>();
    private final LiveData<String> totalTripPrice = mutableTotalPrice;

    /**
     * A null price throws at the not-null check before anything is posted.
     */
    public final void setTotalTripPrice(final String _totalTripPrice) {
        Intrinsics.checkNotNullParameter(_totalTripPrice, "totalTripPrice");
        mutableTotalPrice.postValue(_totalTripPrice);
    }

    /**
     * The distance travels as text under key newDistance, e.g. 1500 meters arrives as the string
     * 1500. The source is whatever the caller passes, not a fixed EventSource.
     */
    public final void sendNewDistance(final String source, final int meters) {
        Intrinsics.checkNotNullParameter(source, "sourse");
        postEventWithValue(source, EventAction.NEW_DISTANCE.getValue(), "newDistance", String.valueOf(meters), false);
    }

    /**
     * Both offer-order callbacks forward the caller's Bundle unchanged and differ only in their
     * EventAction state.
     */
    public final void onAcceptSydaZo(final Bundle bundles) {
        Intrinsics.checkNotNullParameter(bundles, "bundles");
        postEvent(EventSource.SOURCE_OFFER_ORDER_FRAGMENT.getValue(), EventAction.ON_CLICK_ACCEPT_OFFER_ORDER.getValue(), bundles, false);
    }

    public final void onSydaZoTimeFinished(final Bundle bundles) {
        Intrinsics.checkNotNullParameter(bundles, "bundles");
        postEvent(EventSource.SOURCE_OFFER_ORDER_FRAGMENT.getValue(), EventAction.FINISHED_BY_TIME_OFFER_ORDER.getValue(), bundles, false);
    }

    /**
     * arguments may be null, but a null source or state throws before anything is posted.
     */
    public final void postEvent(final String source, final String state, final Bundle arguments, final boolean finishing) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(state, "state");
        _events.postValue(new QuanetroEvent(source, state, arguments, finishing));
    }

    /**
     * A fresh one-entry Bundle is created for each call, so observers read the value back with
     * getString(argKey).
     */
    public final void postEventWithValue(final String source, final String state, final String argKey, final String argValue, final boolean finishing) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(argKey, "key");
        Intrinsics.checkNotNullParameter(argValue, "value");
        final Bundle bundle = new Bundle();
        bundle.putString(argKey, argValue);
        _events.postValue(new QuanetroEvent(source, state, bundle, finishing));
    }

    /**
     * The index is sent as text under key position, e.g. page 2 arrives as "2".
     */
    public final void sendViewPagerPosition(final int position) {
        postEventWithValue(EventSource.SOURCE_QUANETRO_FRAGMENT.getValue(), EventAction.CHANGE_VIEWPAGER_ITEM.getValue(), "position", String.valueOf(position), false);
    }

    public final void clear() {
    }

    public final void showEndpointsAlert() {
        // Events with no arguments pass a null Bundle; QuanetroEvent accepts null arguments.
        postEvent(EventSource.SOURCE_QUANETRO_FRAGMENT.getValue(), EventAction.ENDPOINTS_ALERT_DIALOG.getValue(), null, false);
    }

    public final LiveData<QuanetroEvent> getEvents() {
        return _events;
    }

    public final void onRejectOffer() {
        postEvent(EventSource.SOURCE_OFFER_ORDER_FRAGMENT.getValue(), EventAction.ON_CLICK_REJECT_BUTTON.getValue(), null, false);
    }

    public final void onUpdateAcceptedOrders() {
        postEvent(EventSource.SOURCE_QUANETRO_FRAGMENT.getValue(), EventAction.UPDATE_ACCEPTED_ORDERS.getValue(), null, false);
    }

    /**
     * Immutable event value. Equality covers all four fields, and the Bundle is compared through
     * its own equals.
     */
    public static final class QuanetroEvent {
        private final Bundle arguments;
        private final boolean finishing;
        private final String source;
        private final String state;

        public QuanetroEvent(final String source, final String state, final Bundle arguments, final boolean finishing) {
            Intrinsics.checkNotNullParameter(source, "source");
            Intrinsics.checkNotNullParameter(state, "state");
            this.source = source;
            this.state = state;
            this.arguments = arguments;
            this.finishing = finishing;
        }

        public final Bundle getArguments() {
            return this.arguments;
        }

        public final String getSource() {
            return this.source;
        }

        public final String getState() {
            return this.state;
        }

        public final boolean isFinish() {
            return this.finishing;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof QuanetroEvent)) {
                return false;
            }
            final QuanetroEvent e = (QuanetroEvent) other;
            if (!Intrinsics.areEqual(this.source, e.source)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.state, e.state)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.arguments, e.arguments)) {
                return false;
            }
            return this.finishing == e.finishing;
        }

        @Override
        public int hashCode() {
            // Fields are combined with multiplier 31 in the same order equals checks them. A null
            // Bundle contributes 0, and finishing adds 1 when true.
            int result = this.source.hashCode() * 31 + this.state.hashCode();
            final Bundle bundle = this.arguments;
            result = (result * 31) + ((bundle == null) ? 0 : bundle.hashCode());
            result = (result * 31) + (this.finishing ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AnyFragmentTaxometer(source=" + this.source + ", state=" + this.state + ", arguments=" + this.arguments + ", isFinish=" + this.finishing + ')';
        }
    }
}
