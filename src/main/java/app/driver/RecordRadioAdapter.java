/*
 * Shows RecordModel names as a single-choice group of radio buttons, with the choice kept in
 * selectedIndex. Tapping a button stores its position and redraws every row, so only that button
 * ends up checked. getSelectedRecord returns the chosen record. getTotalHeight measures every row
 * to give the natural height of the whole list.
 */
package app.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.RecordModel;

import app.common.ErrorReporter;

public class RecordRadioAdapter extends BaseAdapter {

    /**
     * Per instance, so each adapter keeps its own inflater and releases it with the adapter.
     */
    public LayoutInflater inflater = null;
    private List<RecordModel> records = new ArrayList<>();
    /**
     * Starts at 0, so the first record counts as selected until the user taps another.
     */
    private int selectedIndex = 0;

    public RecordRadioAdapter(Context activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public RecordModel getSelectedRecord() {
        // Returns null when the index is past the end, for example for an empty list.
        if (records.size() > selectedIndex) return records.get(selectedIndex);
        return null;
    }

    /**
     * Inflates a fresh row for each item, since no recycled view is passed, and measures it
     * unconstrained. Three rows of 48 px give 144. If measuring throws, the error is reported and
     * that row's current measured height is still added.
     */
    public int getTotalHeight() {
        int totalHeight = 0;
        for (int i = 0; i < getCount(); i++) {
            View listItem = getView(i, null, null);
            try {
                listItem.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            } catch (Exception e) {
                ErrorReporter.reportError(e, getCount());
            }
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.text_of_complaint_list_item, null);
        }
        RecordModel record = records.get(position);
        RadioButton button = vi.findViewById(R.id.radioButton);
        button.setText(record.getRecordName());

        // The checked state is recomputed on every bind because a recycled row keeps its old
        // state.
        button.setChecked(position == selectedIndex);
        // The listener is replaced on each bind, so it captures this row's current position.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });

        return vi;
    }

    /**
     * The list is stored without notifying the adapter, and selectedIndex is kept, so the old
     * index then applies to the new list.
     */
    public void setRecords(List<RecordModel> records) {
        this.records = records;
    }
}
