/*
 * Shows order endpoints in a list view, one text row per endpoint holding its getStr value. The
 * list starts empty, so the adapter reports zero rows until setEndpoints hands it a list.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class EndpointAdapter extends BaseAdapter {
    private List<FeedOrderModel.Endpoint> endpoints = new ArrayList<>();

    @Override
    public int getCount() {
        return endpoints.size();
    }

    @Override
    public Object getItem(int i) {
        return endpoints.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ValtavanApplication.getContext());
        if (convertView == null) {
            // Inflates a new row only when there is no recycled one to reuse.
            convertView = inflater.inflate(R.layout.delete_order_reason_item, parent, false);
        }
        FeedOrderModel.Endpoint endpoint = endpoints.get(position);
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setText(endpoint.getStr());
        return convertView;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so a shown list redraws
     * only once its owner triggers a refresh; a null argument would make getCount throw.
     */
    public void setEndpoints(List<FeedOrderModel.Endpoint> endpoints) {
        this.endpoints = endpoints;
    }
}
