/*
 * Shows records in a list view, one text row per record holding its record name, using the
 * delete_order_reason_item row layout.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.RecordModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class RecordAdapter extends BaseAdapter {
    /**
     * Null until setRecords runs, so a list must be set before the view asks for the count.
     */
    private List<RecordModel> records;

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public RecordModel getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ValtavanApplication.getContext());
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_order_reason_item, parent, false);
        }
        RecordModel record = records.get(position);
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setText(record.getRecordName());
        return convertView;
    }

    /**
     * Stores the reference only; observers are not notified of the change.
     */
    public void setRecords(List<RecordModel> records) {
        this.records = records;
    }
}
