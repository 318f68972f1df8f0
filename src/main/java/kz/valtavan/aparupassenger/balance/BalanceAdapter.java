/*
 * Binds a list of balance menu entries to a RecyclerView whose first row is a header and whose
 * other rows are tappable items. getItemViewType picks the row kind by position, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then styles each item row from
 * its tag, title resource and extra tag. Item taps go to the listener together with the type
 * string fixed at construction, so one listener can tell several adapters apart. setItems swaps
 * the whole list and redraws every row.
 */
package kz.valtavan.aparupassenger.balance;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class BalanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position 0 is always shown as the header, so the list's first entry supplies the header
     * title and every later entry is an item row. The list must not be null, because getItemCount
     * reads its size.
     */
    private ArrayList<BalanceFragment.BalanceMenuItem> items;
    private OnItemClickListener listener;
    /**
     * Passed back unchanged with every click and never used for binding.
     */
    private String type;

    public BalanceAdapter(ArrayList<BalanceFragment.BalanceMenuItem> items, OnItemClickListener listener, String type) {
        this.items = items;
        this.listener = listener;
        this.type = type;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so a replacement list of any length, including an
     * empty one, shows at once.
     */
    public void setItems(ArrayList<BalanceFragment.BalanceMenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows only get their title. Every other row is fully restyled below because
        // recycled views keep the underline flags, colors and visibility of whatever row they
        // showed before.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTextView.setText(items.get(position).getTitle());
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).nameTextView.setText(items.get(position).getTitle());
            ((ItemViewHolder) holder).valueTextView.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).valueTextView.setText(items.get(position).getSubtitle());
            // Three styles are checked in order. Tag "wallet1" underlines the value in blue and
            // shows the wallet image. Otherwise, a title resource equal to cashless_hints
            // underlines the name. Anything else clears both underlines. Each branch sets the
            // value color and the image visibility so nothing leaks from a recycled row, and a
            // null tag falls through to the later checks.
            if (items.get(position).getTag() != null && items.get(position).getTag().equals("wallet1")) {
                ((ItemViewHolder) holder).nameTextView.setPaintFlags(((ItemViewHolder) holder).nameTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                ((ItemViewHolder) holder).valueTextView.setPaintFlags(((ItemViewHolder) holder).valueTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                ((ItemViewHolder) holder).valueTextView.setTextColor(ValtavanApplication.getContext().getResources().getColor(R.color.blue));
                ((ItemViewHolder) holder).walletImageView.setVisibility(View.VISIBLE);
            } else if (items.get(position).getTitleRes() == R.string.cashless_hints) {
                ((ItemViewHolder) holder).nameTextView.setPaintFlags(((ItemViewHolder) holder).valueTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                ((ItemViewHolder) holder).nameTextView.setTextColor(ValtavanApplication.getContext().getResources().getColor(R.color.black));
                ((ItemViewHolder) holder).valueTextView.setPaintFlags(((ItemViewHolder) holder).valueTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                ((ItemViewHolder) holder).valueTextView.setTextColor(ValtavanApplication.getContext().getResources().getColor(R.color.black));
                ((ItemViewHolder) holder).walletImageView.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder) holder).nameTextView.setPaintFlags(((ItemViewHolder) holder).nameTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                ((ItemViewHolder) holder).valueTextView.setPaintFlags(((ItemViewHolder) holder).valueTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                ((ItemViewHolder) holder).valueTextView.setTextColor(ValtavanApplication.getContext().getResources().getColor(R.color.black));
                ((ItemViewHolder) holder).walletImageView.setVisibility(View.GONE);
            }
            // The action label shows only for the tags "sale" and "order_balance", each with its
            // own string. Any other tag, or none, hides it.
            if (items.get(position).getTag() != null && items.get(position).getTag().equals("sale")) {
                ((ItemViewHolder) holder).actionTextView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).actionTextView.setText(R.string.badges_action);
            } else if (items.get(position).getTag() != null && items.get(position).getTag().equals("order_balance")) {
                ((ItemViewHolder) holder).actionTextView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).actionTextView.setText(R.string.recharge_the_balance);
            } else {
                ((ItemViewHolder) holder).actionTextView.setVisibility(View.GONE);
            }
            // The badge shows the extra tag text as it is. A null tag or the exact string "0"
            // hides it, so "3" shows a badge reading 3, while "00" would still be shown.
            if (items.get(position).getExtraTag() != null && !items.get(position).getExtraTag().equals("0")) {
                ((ItemViewHolder) holder).badgesLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).badgesTextView.setText(items.get(position).getExtraTag());
            } else {
                ((ItemViewHolder) holder).badgesLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces only 0 and 1, and any other value would return no holder.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payments_option_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payments_option_item, parent, false);
            return new ItemViewHolder(v);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the header
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String type);
    }

    /**
     * Looks up its six views once when created and puts the click handler on the whole row. Header
     * rows get no handler, so tapping them does nothing.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public TextView actionTextView;
        public TextView valueTextView;
        public LinearLayout badgesLayout;
        public TextView badgesTextView;
        public ImageView walletImageView;

        public ItemViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.nameLabel);
            actionTextView = v.findViewById(R.id.actionButton);
            badgesLayout = v.findViewById(R.id.badgesForSaleLL);
            badgesTextView = v.findViewById(R.id.badgesSale);
            valueTextView = v.findViewById(R.id.valueLabel);
            walletImageView = v.findViewById(R.id.w1Image);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at tap time rather than the
                    // position it was bound at.
                    listener.onItemClick(getAdapterPosition(), type);
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerTextView;

        public HeaderViewHolder(View v) {
            super(v);
            headerTextView = v.findViewById(R.id.paymentItemHeader);
        }
    }
}
