/*
 * Backs a companion order list with a list of CompanionOrderModel and reuses row views. getView
 * inflates a row only when none is recycled and builds its CompanionOrderItem there, with the
 * row's views, click listeners and cancel dialog. On every bind it hands the item this adapter's
 * mode and the order at that position. setItems and setOrders swap the backing list and refresh
 * the list view.
 */
package core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderItem;
import kz.valtavan.aparupassenger.companions.CompanionOrdersFragment;
import kz.valtavan.aparupassenger.model.CompanionOrderModel;

/**
 * Rows of a companion order list. Each row view keeps its CompanionOrderItem as tag; the item is
 * built for the owning fragment, so its menu and edit results go back to that fragment.
 */
public class CompanionListAdapter extends BaseAdapter {
    private final Activity activity;
    private final int mode;
    private final CompanionOrdersFragment owner;
    /**
     * Never null: a null list from the constructor or setItems becomes an empty one, so getCount
     * then returns 0.
     */
    private List<CompanionOrderModel> items;

    public CompanionListAdapter(Activity activity, List<CompanionOrderModel> items, int mode, CompanionOrdersFragment owner) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList<>();
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Keeps the list itself, not a copy.
     */
    public void setItems(List<CompanionOrderModel> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Same as setItems.
     */
    public void setOrders(List<CompanionOrderModel> orders) {
        setItems(orders);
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
        // An order without an id falls back to its position, so the row at position 3 with a null
        // order_id gets id 3.
        Long id = items.get(position).getOrder_id();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanionOrderItem item;
        // A new row is inflated and wired once; a recycled row already carries its item as tag, so
        // no lookups or listeners are redone.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.companions_order_item, parent, false);
            item = createItem(convertView);
            convertView.setTag(item);
        } else {
            item = (CompanionOrderItem) convertView.getTag();
        }
        // Both are set on every bind, because a recycled row may still show the mode and order of
        // another position.
        item.setMode(mode);
        item.setOrder(items.get(position));
        return convertView;
    }

    private CompanionOrderItem createItem(View row) {
        CompanionOrderItem item = new CompanionOrderItem(owner);
        item.initWithView(row);
        item.rowLayout = item.findViewById(R.id.companionRowLayout);
        item.photoView = item.findViewById(R.id.companionPhoto);
        item.fromView = item.findViewById(R.id.companionFromText);
        item.toView = item.findViewById(R.id.companionToText);
        item.dateView = item.findViewById(R.id.companionDateText);
        item.typeLayout = item.findViewById(R.id.companionTypeLayout);
        item.typeIconView = item.findViewById(R.id.companionTypeIcon);
        item.priceView = item.findViewById(R.id.companionPriceText);
        item.autoNameView = item.findViewById(R.id.companionAutoNameText);
        item.descrLayout = item.findViewById(R.id.companionDescrLayout);
        item.descrView = item.findViewById(R.id.companionDescrText);
        item.ownerLayout = item.findViewById(R.id.companionOwnerLayout);
        item.ownerBadge = item.findViewById(R.id.companionOwnerBadge);
        item.editButton = item.findViewById(R.id.companionMenuButton);
        item.detailsButton = item.findViewById(R.id.companionContactButton);

        // These three listeners act on the views just looked up, so the lookups must come first.
        item.photoView.setOnClickListener(item.photoClickListener);
        item.editButton.setOnClickListener(item.menuClickListener);
        item.detailsButton.setOnClickListener(item.contactListener);

        // The cancel dialog lists the reasons; each button's tag is the reason id, and tag 0 only
        // closes the dialog.
        item.dialogView = item.inflateLayout(R.layout.companions_cancel_order_dlg);
        // Three reason buttons and a close button share the one action listener, told apart by
        // their tags.
        int[] reasonButtons = {R.id.companionCancelReason1, R.id.companionCancelReason2,
                R.id.companionCancelReason3, R.id.companionCancelClose};
        for (int id : reasonButtons) {
            // Looked up in the dialog view, not in the row.
            View button = item.findViewIn(item.dialogView, id);
            button.setOnClickListener(item.actionClickListener);
        }
        return item;
    }
}
