/*
 * Lists sub-tariffs as selectable cards and keeps one selected index. A tap reports the card's
 * adapter position to SubTariffSelectionListener, but does not change the selection itself. The
 * caller must call setSelectedPosition, which redraws all cards: the selected one white with black
 * text, the rest grey. getSelectedSubTariff and findPositionById map between that index and the
 * items.
 */
package app.createrequest;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.common.ErrorReporter;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.PlaceDetailsModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class SubTariffAdapter extends RecyclerView.Adapter<SubTariffAdapter.SubTariffViewHolder> {

    private ArrayList<PlaceDetailsModel.Sub_tariffs> subTariffs;
    private SubTariffSelectionListener listener;
    /**
     * -1 means nothing is selected, so no card matches it in onBindViewHolder.
     */
    private int selectedPosition = -1;

    public SubTariffAdapter(ArrayList<PlaceDetailsModel.Sub_tariffs> subTariffs, SubTariffSelectionListener listener) {
        this.subTariffs = subTariffs;
        this.listener = listener;
    }

    /**
     * Returns the index of the first non-null item with the given id, or 0 when the id is not
     * positive, the list is empty or nothing matches. For example, ids [4, 7, 9] with id 7 give 1,
     * and id 5 gives 0.
     */
    public Integer findPositionById(int id) {
        int position = 0;
        if (id > 0 && subTariffs.size() > 0) {
            for (int index = 0; index < subTariffs.size(); index++) {
                if (subTariffs.get(index) != null && subTariffs.get(index).getId() == id) {
                    position = index;
                    break;
                }
            }
        }
        return position;
    }
    /**
     * Returns null and reports the exception when selectedPosition lies outside the list, as with
     * -1 before any selection.
     */
    public PlaceDetailsModel.Sub_tariffs getSelectedSubTariff() {
        PlaceDetailsModel.Sub_tariffs result = null;
        try {
            result = subTariffs.get(selectedPosition);
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(SubTariffViewHolder viewHolderSubTariff, int position) {
        // Colours are set on every bind so a recycled card never keeps the previous selection's
        // look.
        if (selectedPosition == position) {
            viewHolderSubTariff.nameText.setTextColor(ValtavanApplication.getContext().getResources().getColor(R.color.black));
            viewHolderSubTariff.cardLayout.setBackgroundResource(R.drawable.rounded_substrate_white);
        } else {
            viewHolderSubTariff.nameText.setTextColor(ValtavanApplication.getContext().getResources().getColor(R.color.text_color));
            viewHolderSubTariff.cardLayout.setBackgroundResource(R.drawable.rounded_substrate_grey);
        }
        // A null item or an empty name hides the text but keeps its space in the card.
        if (subTariffs.get(position) == null) {
            viewHolderSubTariff.nameText.setVisibility(View.INVISIBLE);
        } else {
            if (TextUtils.isEmpty(subTariffs.get(position).getName())) {
                viewHolderSubTariff.nameText.setVisibility(View.INVISIBLE);
            } else {
                viewHolderSubTariff.nameText.setVisibility(View.VISIBLE);
                viewHolderSubTariff.nameText.setText(subTariffs.get(position).getName());
            }
        }
    }

    @Override
    public SubTariffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_tariff_item, parent, false);
        return new SubTariffViewHolder(view);
    }

    /**
     * Redraws every card because both the old and the new selected cards must change.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSubTariffs(ArrayList<PlaceDetailsModel.Sub_tariffs> subTariffs) {
        this.subTariffs = subTariffs;
        notifyDataSetChanged();
    }
    public ArrayList<PlaceDetailsModel.Sub_tariffs> getSubTariffs() {
        return subTariffs;
    }

    @Override
    public int getItemCount() {
        return subTariffs.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    public class SubTariffViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private CardView cardLayout;

        public SubTariffViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.subTariffTextView);
            cardLayout = itemView.findViewById(R.id.subTariffLayout);

            // Only taps on the card view report a selection.
            cardLayout.setOnClickListener(this::handleClick);
        }

        private void handleClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) if the holder is not bound to
            // a position when tapped.
            listener.onSubTariffSelected(getAdapterPosition());
        }
    }

    public interface SubTariffSelectionListener {
        void onSubTariffSelected(int position);
    }
}
