package app.sydazo;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import app.common.ErrorReporter;

import app.data.SydaZoData;
import app.data.QuanetroData;

public final class SydaZoViewModel extends ViewModel {
    private final SydaZoData sydaZoData;
    /**
     * state is a read-only view of mutableState, so only this class sets the value and collectors
     * read it through getState.
     */
    private final StateFlow<SydaZoState> state;
    private final MutableStateFlow<SydaZoState> mutableState;
    private CoroutineScope scope;

    public SydaZoViewModel(final SydaZoData _sydaZoData) {
        super();
        Intrinsics.checkNotNullParameter(_sydaZoData, "sydaZoData");
        sydaZoData = _sydaZoData;
        scope = ViewModelKt.getViewModelScope(this);
        // Idle stays the value until loadSydaZo runs.
        mutableState = StateFlowKt.MutableStateFlow(SydaZoState.Idle.INSTANCE);
        state = FlowKt.asStateFlow(mutableState);
    }

    public final String trimWayAtArrow(final String way) {
        Intrinsics.checkNotNullParameter(way, "way");
        int index = StringsKt.indexOf(way, '\u2192', 0, false);
        if (index == -1) {
            return way;
        }
        String substring = way.substring(0, index);
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
        return substring;
    }

    public final void loadSydaZo(final Bundle arguments) {
        Intrinsics.checkNotNullParameter(arguments, "arguments");

        // The parsed order is stored on the shared SydaZoData, so other holders of that object
        // see it too.
        try {
            final Gson gson = new Gson();
            // If the key is missing, getString returns null and Gson's fromJson returns null for
            // it. The not-null check then throws, and the catch turns that into the Error state,
            // just as it does for malformed JSON.
            final QuanetroData.OfferFeedOrder offerFeedOrder = gson.fromJson(arguments.getString("offerFeedOrder"), new OfferFeedOrderTypeToken().getType());
            Intrinsics.checkNotNullExpressionValue(offerFeedOrder, "gson.fromJson(arguments.…rderFeedOrder>() {}.type)");
            sydaZoData.setOfferFeedOrder(offerFeedOrder);
        } catch (Exception e) {
            // Если не получилось распарсить, выставляем ошибку, но не падаем.
            mutableState.setValue(new SydaZoState.Error("SydaZoViewModel - error bundle"));
            // The exception goes only to ErrorReporter; the Error state keeps just the fixed
            // message.
            ErrorReporter.reportError(e, "QuanetroFragmentViewModel - error bundle");
            return;
        }
        // Runs only after a successful parse; a failed parse keeps the error state.
        mutableState.setValue(new SydaZoState.Success(sydaZoData.getOfferFeedOrder()));
    }

    public final SydaZoData getSydaZoData() {
        return sydaZoData;
    }

    public final StateFlow<SydaZoState> getState() {
        return state;
    }

    /**
     * Простая модель состояния заказа
     */
    public static abstract class SydaZoState {
        private SydaZoState() {
        }

        /**
         * The nested states call this with null; the marker only selects this overload and is
         * otherwise ignored.
         */
        public SydaZoState(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Состояние прогрузки заказа.
         */
        public static final class Idle extends SydaZoState {
            /**
             * A single shared instance. Idle does not override equals, so it compares by identity.
             */
            public static final Idle INSTANCE = new Idle();

            private Idle() {
                super(null);
            }
        }

        /**
         * Состояние завершения загрузки заказа и его успешного получения.
         */
        public static final class Success extends SydaZoState {
            private final QuanetroData.OfferFeedOrder offerFeedOrder;

            /**
             * loadSydaZo's not-null check throws before a null order could reach this constructor.
             */
            public Success(final QuanetroData.OfferFeedOrder offerFeedOrder) {
                super(null);
                Intrinsics.checkNotNullParameter(offerFeedOrder, "offerFeedOrder");
                this.offerFeedOrder = offerFeedOrder;
            }

            public final QuanetroData.OfferFeedOrder getOfferFeedOrder() {
                return offerFeedOrder;
            }

            /**
             * Two loads of an equal order give equal states. A MutableStateFlow handed a value
             * equal to its current one does not notify collectors again.
             */
            @Override
            public boolean equals(final Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof Success)) {
                    return false;
                }
                final Success success = (Success) other;
                if (!Intrinsics.areEqual(offerFeedOrder, success.offerFeedOrder)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // Consistent with equals, which compares only the order.
                return this.offerFeedOrder.hashCode();
            }

            @Override
            public String toString() {
                return "Success(offerFeedOrder=" + this.offerFeedOrder + ')';
            }
        }

        /**
         * Состояние ошибки при получении заказа.
         */
        public static final class Error extends SydaZoState {
            private final String error;

            public Error(final String error) {
                super(null);
                Intrinsics.checkNotNullParameter(error, "error");
                this.error = error;
            }

            public final String getError() {
                return error;
            }

            /**
             * Equality is by message text only. loadSydaZo always uses the same text, so a second
             * failure sets an equal Error and collectors are not notified again.
             */
            @Override
            public boolean equals(final Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof Error)) {
                    return false;
                }
                final Error error = (Error) other;
                if (!Intrinsics.areEqual(this.error, error.error)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                return this.error.hashCode();
            }

            @Override
            public String toString() {
                return "Error(error=" + this.error + ')';
            }
        }
    }
}
