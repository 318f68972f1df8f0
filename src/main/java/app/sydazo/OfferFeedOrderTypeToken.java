package app.sydazo;

import com.google.gson.reflect.TypeToken;

import app.data.QuanetroData;

/**
 * Subclassing keeps the type argument available through getType(), which loadSydaZo passes to
 * Gson.
 */
public final class OfferFeedOrderTypeToken extends TypeToken<QuanetroData.OfferFeedOrder> {
    OfferFeedOrderTypeToken() {
    }
}
