/*
 * Shows a ListView's city names, one per row, in the address row layout with its secondary line
 * hidden.
 */
package app.phone.numbers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kz.valtavan.aparupassenger.R;

/**
 * One-line rows of city names, used by the city pickers (CityListActivity, ChangeCityActivity).
 */
public class CityListAdapter extends BaseAdapter
{
    /**
     * This is the caller's list itself, not a copy; getCount, getItem and getView read it on each
     * call.
     */
    private List<String> names;

    private LayoutInflater inflater;


    public CityListAdapter(Activity _activity, List<String> array)
    {
        names = array;
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return names.size();
    }

    @Override
    public Object getItem(int i)
    {
        return names.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View inFlatView, ViewGroup viewGroup)
    {
        View adView = inFlatView;
        // A recycled row is reused as it is; only a missing one is inflated, without a parent.
        if (adView == null)
        {
            adView = inflater.inflate(R.layout.address_list_item, null);
        }
        TextView mainTextView = adView.findViewById(R.id.mainTextView);

        TextView secondaryTextView = adView.findViewById(R.id.secondaryTextView);
        // This is set on every call, so a recycled row never shows a secondary line.
        secondaryTextView.setVisibility(View.GONE);

        mainTextView.setText(names.get(i));

        return adView;
    }
}
