/*
 * A list adapter that shows each address model as a row, with getAddr as the main line and
 * getAdd_addr as the secondary line. It keeps the list it was given rather than a copy of its own.
 * Changes made to that list show up in the counts and rows once the list view redraws.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.SearchAddressModel2;

public class SearchAddressAdapter extends BaseAdapter {
    private List<SearchAddressModel2> addresses;

    private LayoutInflater inflater;

    SearchAddressAdapter(Activity _activity, List<SearchAddressModel2> array) {
        addresses = array;
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View inFlatView, ViewGroup viewGroup) {
        View adView = inFlatView;
        if (adView == null) {
            // A recycled row is reused when one is passed in. Otherwise the row is inflated with
            // no parent, so the item root's layout params are not resolved against viewGroup.
            adView = inflater.inflate(R.layout.address_list_item, null);
        }
        SearchAddressModel2 item = addresses.get(i);
        TextView mainTextView = adView.findViewById(R.id.mainTextView);
        TextView secondaryTextView = adView.findViewById(R.id.secondaryTextView);

        mainTextView.setText(item.getAddr());
        secondaryTextView.setText(item.getAdd_addr());
        return adView;
    }
}
