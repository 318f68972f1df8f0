package kz.valtavan.aparupassenger.tracking;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Tariff;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EventData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.PositionData;
import kz.valtavan.aparupassenger.model.quanetroDatabae.TrackData;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;

import app.tracking.QuanetroSchemaConfig;

import app.common.SqlStore;
import app.common.ServiceLauncher;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;

/**
 * Activity behind the quanetro button. If a driver-accepted order is stored, it opens that order.
 * Otherwise it asks the server for a tariff at the current coordinates and opens a quanetro-only
 * order built from it.
 */
public class QuanetroSecondaryFragment extends AppCompatActivity implements View.OnClickListener {

    private Gson gson = new Gson();
    private PreferenceStore preferences;
    /**
     * Opened with the application context at field initialisation, so the store does not depend on
     * this activity's lifecycle.
     */
    private SqlStore database = new SqlStore(ValtavanApplication.getContext(), new QuanetroSchemaConfig());

    /**
     * Deletes every row whose order_id or id is not "0", across all five tables. It runs before a
     * fresh quanetro-only order is built, so positions, events, tracks, tariffs and feed orders
     * from an earlier trip are not mixed into the new one.
     */
    private void clearCachedData() {
        database.deleteWhere("order_id <> ?", new String[]{"0"}, PositionData.class);
        database.deleteWhere("order_id <> ?", new String[]{"0"}, EventData.class);
        database.deleteWhere("id <> ?", new String[]{"0"}, TrackData.class);
        database.deleteWhere("id <> ?", new String[]{"0"}, Tariff.class);
        database.deleteWhere("id <> ?", new String[]{"0"}, FeedOrderModel.class);
    }

    /**
     * Day.month.year and 24-hour time to the minute, in the device's default time zone and locale.
     */
    private String getCurrentDateTime() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(Calendar.getInstance().getTime());
    }

    /**
     * Needs stored coordinates that are non-null and non-zero. A 0.0 in either one counts as "no
     * fix" and only shows a toast, with no request sent.
     */
    private void requestQuanetro(){

        Double latitude = preferences.getLatitude();
        Double longitude = preferences.getLongitude();

        if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {

            ApiClient.sendQuanetroTariff(this, true, getString(R.string.loading), getString(R.string.please_wait), latitude, longitude, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ResponseModel response = null;

                    try {
                        // On a parse failure the raw body is reported and response stays null, so
                        // the callback then does nothing.
                        response = gson.fromJson(responseString, ResponseModel.class);
                    } catch (Exception ex){
                        ErrorReporter.reportError(ex, responseString);
                    }

                    if (response != null) {

                        // Only "SUCCESS" and "ERROR" are handled; any other code is ignored
                        // without feedback.
                        switch (response.getCode()) {
                            case "SUCCESS":
                                Tariff quanetroTariff = gson.fromJson(response.getValue(), Tariff.class);
                                // The cache is cleared only after the tariff has been parsed, so
                                // an ERROR response or a parse failure leaves the previous data in
                                // place.
                                clearCachedData();
                                FeedOrderModel feedOrder = new FeedOrderModel();
                                feedOrder.setRate(quanetroTariff);
                                // A null or empty text means no markup (0).
                                int markup = (response.getText() != null && !response.getText().isEmpty()) ? Integer.parseInt(response.getText()) : 0;
                                feedOrder.setMarkup(markup);
                                feedOrder.setCreatedon(getCurrentDateTime());
                                // -1 is used both here and in the "orderId" extra below; the two
                                // must stay equal for the quanetro-only order.
                                feedOrder.setTaxiorderid(-1);
                                feedOrder.setOrdertypeid(quanetroTariff.getOrdertypeid());

                                Intent intent = new Intent(ValtavanApplication.getContext(), DriverInfoOrderSecondActivity.class);
                                intent.putExtra("orderId", "-1");
                                // Here "order" holds a single FeedOrderModel as JSON. The
                                // stored-order path in onClick sends a JSON list instead.
                                intent.putExtra("order", gson.toJson(feedOrder));
                                intent.putExtra("isPressButtonGo", true);
                                intent.putExtra("isOnlyQuanetro", true);
                                startActivity(intent);
                                break;
                            case "ERROR":
                                ToastUtils.showToast(response.getText());
                                break;
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // No message is shown on failure. The server is switched, so the next tap goes
                    // to the other endpoint.
                    ServerUrls.switchServer();
                }
            });
        }
        else {

            ToastUtils.showToast(getString(R.string.location_empty_error));
        }
    }

    /**
     * Decision on the stored accepted-order JSON. Null, empty or "[]" leads to a new quanetro
     * request. A non-empty list opens its first order. An unparsable string is reported and
     * nothing else happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quanetroButton:
                List<FeedOrderModel> feed = null;
                try {
                    feed = gson.fromJson(preferences.getDriverAcceptedOrder(),
                            new TypeToken<List<FeedOrderModel>>() {
                            }.getType());
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, preferences.getDriverAcceptedOrder());
                }
                if (preferences.getDriverAcceptedOrder() != null && (!preferences.getDriverAcceptedOrder().isEmpty()) && (feed == null || feed.size() != 0)) {
                    if (feed != null && feed.size() > 0) {
                        Intent intent = new Intent(ValtavanApplication.getContext(), DriverInfoOrderSecondActivity.class);
                        Bundle b = new Bundle();
                        // The first order's id becomes "orderId", while the whole list is sent as
                        // "order".
                        b.putString("orderId", "" + feed.get(0).getTaxiorderid());
                        b.putString("order", gson.toJson(feed));
                        intent.putExtra("isPressButtonGo", true);
                        intent.putExtra("isOnlyQuanetro", true);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                } else {
                    requestQuanetro();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanetro_secondary_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be set before the click listener is registered below, because onClick and
        // requestQuanetro dereference it.
        preferences = new PreferenceStore(this);
        Double latitude = preferences.getLatitude();
        Double longitude = preferences.getLongitude();

        // Uses the same null/zero test as requestQuanetro, and starts the quanetro only when
        // there is no usable fix.
        if (latitude == null || longitude == null || latitude == 0.0 || longitude == 0.0) ServiceLauncher.startQuanetro();

        findViewById(R.id.quanetroButton).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
