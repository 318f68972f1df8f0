/*
 * A Gson TypeToken subclass whose getType() yields List<CorpClientModel>, so the corporate client
 * list in an order response parses as a typed list.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import java.util.List;

import kz.valtavan.aparupassenger.model.CorpClientModel;
import com.google.gson.reflect.TypeToken;

class CorpClientListTypeToken extends TypeToken<List<CorpClientModel>> {
    final CreateOrderResponseHandler handler;

    CorpClientListTypeToken(CreateOrderResponseHandler handler) {
        this.handler = handler;
    }
}
