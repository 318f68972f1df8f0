/*
 * Shows plain strings as rows in the delete_order_reason_item layout; items stays null until
 * setItems supplies a list.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class StringListAdapter extends BaseAdapter {
    private List<String> items;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int i) {
        return items.get(i);
    }

    /**
     * True for the final index; on an empty list it compares against -1, so no valid position
     * matches.
     */
    public boolean isLastPosition(int i){
        return items.size()-1 == i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ValtavanApplication.getContext());
        if (convertView == null) {
            // Inflates a row only when no recycled view is passed; the text is reset on every
            // call.
            convertView = inflater.inflate(R.layout.delete_order_reason_item, parent, false);
        }
        String text = items.get(position);
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setText(text);
        return convertView;
    }

    /**
     * Keeps the caller's list by reference and does not notify observers.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }
}
