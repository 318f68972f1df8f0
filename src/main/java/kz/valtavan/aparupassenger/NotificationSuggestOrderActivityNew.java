/*
 * Shows the details of a distributed order passed as JSON in the launching intent's
 * "distributed_order_json" extra. onCreate inflates the layout, keeps the details TextView through
 * its setter, and parses the JSON with Gson. When the order has details, they are shown as plain
 * text with the HTML markup removed. Resources follow the language chosen by LocaleWrapper.
 */
package kz.valtavan.aparupassenger;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.LocaleWrapper;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import kz.valtavan.aparupassenger.model.OrderDistribute;

public final class NotificationSuggestOrderActivityNew extends AppCompatActivity {

    private OrderDistribute order;
    public TextView info_text;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrapWithNewLng(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_suggest_order_new);
        setInfo_text(this.findViewById(R.id.info_text));
        String jsonString = getIntent().getStringExtra("distributed_order_json");
        this.order = gson.fromJson(jsonString, OrderDistribute.class);

        // When the order has no details, the view keeps whatever text the layout gives it.
        if (this.order.getDetails() != null) {
            String detailsText = Html.fromHtml(this.order.getDetails()).toString();
            this.getInfo_text().setText(detailsText);
        }
    }

    public final TextView getInfo_text() {
        return this.info_text;
    }

    public final void setInfo_text(TextView infoText) {
        this.info_text = infoText;
    }
}
