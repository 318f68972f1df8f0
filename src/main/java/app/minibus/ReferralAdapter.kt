/*
 * Shows each route guess as one row reading its departure and arrival locality names joined by " -
 * ". Taps are reported by index only. The owner must therefore map that index into a list holding
 * the same items in the same order as the one passed to setItems.
 */
package app.minibus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.RouteTaxiGuessModel

/**
 * Frequent routes of the driver ("from - to"), shown on the create-minibus screen. A tap reports
 * the row position, which CreaterViewModel.selectRoute reads back from the same list.
 */
class ReferralAdapter(private val onItemClick: (Int) -> Unit) :
    RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder>() {

    /**
     * setItems assigns the caller's list here without copying it.
     */
    private var items: List<RouteTaxiGuessModel> = ArrayList()

    fun setItems(routeTaxiGuesses: List<RouteTaxiGuessModel>) {
        items = routeTaxiGuesses
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferralViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.frequent_referrals_item, parent, false)
        return ReferralViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReferralViewHolder, position: Int) {
        val item = items[position]
        holder.valueText.text = item.from_localityname + " - " + item.to_localityname
        holder.itemView.setOnClickListener {
            // The position is read at click time rather than captured at bind time, so a row that
            // has moved reports its current index. NO_POSITION, for a row being removed or not yet
            // laid out, is ignored.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClick(index)
        }
    }

    override fun getItemCount(): Int = items.size

    class ReferralViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val valueText: TextView = view.findViewById(R.id.frequentReferralsItemValue)
    }
}
