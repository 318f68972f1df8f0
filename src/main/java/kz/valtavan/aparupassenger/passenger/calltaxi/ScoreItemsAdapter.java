/*
 * Shows score items as checkbox rows and keeps the keys of the checked rows in selectedKeys.
 * getView takes each row's check state and tint from that list, not from the reused view, and
 * onItemChecked updates the list when the user toggles a row. Callers read the result through
 * getSelectedKeys. The listener is told only about the item keyed "Другое", and only when silent
 * is false.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ScoreItemsModel;

public class ScoreItemsAdapter extends BaseAdapter {

    private Context context;
    private List<ScoreItemsModel> items;
    /**
     * This list is what decides each row's check state. It starts empty, so every row begins
     * unchecked, and getView only tests membership.
     */
    private List<String> selectedKeys;
    /**
     * When true, the listener is never called, even for the "Другое" item.
     */
    private boolean silent = false;

    private OnScoreItemCheckedListener listener;
    public interface OnScoreItemCheckedListener {
        void onSelectionChanged(String keyItem, boolean selected);
    }

    public ScoreItemsAdapter(Context context, List<ScoreItemsModel> items, boolean silent,
                             OnScoreItemCheckedListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        selectedKeys = new ArrayList<>();
        this.silent = silent;
    }

    /**
     * Runs on each user toggle. Checking tints the box orange and appends the item's key;
     * unchecking tints it gray and removes that key.
     */
    private void onItemChecked(CheckBox checkBox, int position, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.new_orange)));
            selectedKeys.add(items.get(position).getKey());
        } else {
            checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.new_gray_button)));
            selectedKeys.remove(items.get(position).getKey());
        }

        // Only the item whose key equals "Другое" is reported, with its new state; every other
        // item is only tracked in selectedKeys.
        if (items.get(position).getKey().equals("Другое") && !silent) {
            listener.onSelectionChanged(items.get(position).getKey(), isChecked);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.order_over_score_item, null);
        }

        final CheckBox checkBox = v.findViewById(R.id.scoreItemCheckBox);
        checkBox.setText(items.get(position).getText());
        // The previous listener must be detached before setChecked, or restoring state on a
        // recycled row would fire the callback bound to another position and add or remove the
        // wrong key.
        checkBox.setOnCheckedChangeListener(null);
        boolean selected = selectedKeys.contains(items.get(position).getKey());
        checkBox.setChecked(selected);
        checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(selected ? R.color.new_orange : R.color.new_gray_button)));
        // The lambda captures this call's position, so a toggle updates the item the row currently
        // shows.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(checkBox, position, buttonView, isChecked));
        return v;
    }

    /**
     * Returns the live list rather than a copy, so callers see later toggles.
     */
    public List<String> getSelectedKeys() {
        return selectedKeys;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
