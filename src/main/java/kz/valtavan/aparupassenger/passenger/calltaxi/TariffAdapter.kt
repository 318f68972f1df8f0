/*
 * Shows tariffs as selectable RecyclerView cards, each with a Picasso-loaded image, a title and
 * optional info and new icons, styled by its selected flag. Selection lives in those flags on the
 * tariff objects. Construction preselects one tariff and notifies TariffSelectListener, while a
 * tap clears every flag, sets the tapped tariff's flag, notifies and rebinds all rows. A companion
 * selectedPosition, shared by all adapter instances, keeps construction from notifying twice for
 * the same position. Callers read the choice back through getSelectedTariff or
 * lastSelectedPosition.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import app.common.ServerUrls
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.PlaceDetailsModel.PlaceDetailsTariffs
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import com.squareup.picasso.Callback
import app.resources.ResourceIds

class TariffAdapter(
    dataset: List<PlaceDetailsTariffs>,
    private val position: Int,
    val selectListener: TariffSelectListener,
    val picasso: Picasso
) : RecyclerView.Adapter<TariffAdapter.TariffViewHolder>() {

    interface TariffSelectListener {
        fun onTariffSelected(
            tariffs: PlaceDetailsTariffs,
            position: Int,
            requestOffer: Boolean,
            toast: Boolean
        )
    }

    var tariffs: List<PlaceDetailsTariffs> = dataset
        private set
    var config: ServerUrls = ServerUrls()
        private set

    // Preselects the tariff at the given position, falling back to the first one
    init {
        // Any position up to and including tariffs.size passes this check. A position equal to the
        // size, or a negative one, then throws at tariffs[position] and falls to the catch; for
        // example, size 3 with position 3 selects index 0. An empty list throws from tariffs[0] in
        // either fallback.
        if (tariffs.size > position - 1) {
            try {
                tariffs[position].selected = true
                // The listener hears only when position differs from the value recorded by the
                // last adapter built, with requestOffer true and toast false. Both fallbacks
                // report index 0 but record the requested position, so a size-3 list with position
                // 5 stores 5.
                if (selectedPosition != position) {
                    selectListener.onTariffSelected(tariffs[position], position, true, false)
                    selectedPosition = position
                }
            } catch (exception: Exception) {
                tariffs[0].selected = true
                if (selectedPosition != position) {
                    selectListener.onTariffSelected(tariffs[0], 0, true, false)
                    selectedPosition = position
                }
            }
        } else {
            tariffs[0].selected = true
            if (selectedPosition != position) {
                selectListener.onTariffSelected(tariffs[0], 0, true, false)
                selectedPosition = position
            }
        }
    }

    val dataset: List<PlaceDetailsTariffs>
        get() = tariffs

    /**
     * Reflects only the constructor's bookkeeping, because row taps never write selectedPosition.
     */
    val lastSelectedPosition: Int
        get() = selectedPosition

    /**
     * Returns 0 both for a non-positive id and when nothing matches, so a miss cannot be told
     * apart from a hit on the first tariff.
     */
    fun findTariffIndexById(tariffId: Int): Int {
        if (tariffId <= 0) {
            return 0
        }

        for (index in tariffs.indices) {
            val tariff = tariffs[index]
            if (tariff != null && tariff.id != null && tariff.id == tariffId) {
                return index
            }
        }

        return 0
    }

    /**
     * Selection is read from the flags, so this returns the first flagged tariff, or null when
     * none is flagged.
     */
    fun getSelectedTariff(): PlaceDetailsTariffs? {
        return tariffs.firstOrNull { it.selected }
    }

    override fun onBindViewHolder(holder: TariffViewHolder, position: Int) =
        holder.bind(tariffs[position])

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TariffViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.place_details_tariff_item, parent, false)
        return TariffViewHolder(view)
    }

    override fun getItemCount() = tariffs.size

    inner class TariffViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Converts the dp values in applySelectionStyle to pixels; for example, 10 at density 2.0
         * becomes 20 px.
         */
        private val density: Float = ValtavanApplication.getContext().resources.displayMetrics.density
        private val iconLayoutParams: ViewGroup.MarginLayoutParams

        init {
            // Holds the info_delivery icon's own params object, which applySelectionStyle edits in
            // place.
            iconLayoutParams = itemView.findViewById<ImageView>(ResourceIds.info_delivery).layoutParams as ViewGroup.MarginLayoutParams
        }

        fun bind(rate: PlaceDetailsTariffs) {
            // A null or empty img_src sends a null path to Picasso instead of the bare base URL.
            val imageUrl: String? = if (!rate.img_src.isNullOrEmpty())
                config.baseUrl + rate.img_src
            else
                null

            picasso.load(imageUrl)
                .noFade()
                .error(ValtavanApplication.getContext().resources.getDrawable(R.drawable.man))
                .into(
                    itemView.findViewById<View>(ResourceIds.imageView) as ImageView,
                    ImageLoadCallback()
                )

            itemView.findViewById<TextView>(ResourceIds.textView).text = rate.title
            // Clears every flag first, so when adapterPosition is outside 0 until tariffs.size no tariff stays
            // selected and the listener is not called.
            itemView.setOnClickListener {
                for (tariff in tariffs) {
                    tariff.selected = false
                }

                adapterPosition
                // Only a position inside the list is flagged and styled at once, then reported
                // with requestOffer false and toast true. After that every row is rebound, so the
                // row selected before loses its highlight.
                if (adapterPosition < tariffs.size && adapterPosition >= 0) {
                    tariffs[adapterPosition].selected = true
                    applySelectionStyle(tariffs[adapterPosition])
                    selectListener.onTariffSelected(tariffs[adapterPosition], adapterPosition, false, true)
                    notifyDataSetChanged()
                }
            }

            applySelectionStyle(rate)

            // Reassigning the edited params object makes the icon take on the margins that
            // applySelectionStyle just set.
            itemView.findViewById<ImageView>(ResourceIds.info_delivery).layoutParams = iconLayoutParams
            // The info icon shows only for a non-blank desc_tariff, and icon_new only for a
            // non-blank icon.
            if (rate.desc_tariff == null || rate.desc_tariff.isBlank()) {
                itemView.findViewById<ImageView>(ResourceIds.info_delivery).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(ResourceIds.info_delivery).visibility = View.VISIBLE
            }

            if (rate.icon == null || rate.icon.isBlank()) {
                itemView.findViewById<ImageView>(ResourceIds.icon_new).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(ResourceIds.icon_new).visibility = View.VISIBLE
            }
        }

        /**
         * Selected rows get an orange tint, the active card background, 10 dp right padding and a
         * 20 dp icon right margin; other rows get gray, no right padding and a 10 dp icon margin.
         * At density 2.0 the selected padding is 0, 16, 20 and 24 px.
         */
        private fun applySelectionStyle(rate: PlaceDetailsTariffs) {
            if (rate.selected) {
                itemView.findViewById<ImageView>(ResourceIds.imageView).setColorFilter(
                    ValtavanApplication.getContext().resources.getColor(R.color.new_orange)
                )
                itemView.findViewById<LinearLayout>(ResourceIds.backgroundLayout).background =
                    ValtavanApplication.getContext().resources.getDrawable(R.drawable.card_auto_type_active)
                itemView.findViewById<LinearLayout>(ResourceIds.backgroundLayout).setPadding(
                    0,
                    (8 * density).toInt(),
                    (10 * density).toInt(),
                    (12 * density).toInt()
                )
                iconLayoutParams.setMargins(0, (4 * density).toInt(), (20 * density).toInt(), 0)
                itemView.findViewById<ImageView>(ResourceIds.info_delivery).setColorFilter(
                    ValtavanApplication.getContext().resources.getColor(R.color.new_orange)
                )
            } else {
                itemView.findViewById<ImageView>(ResourceIds.imageView).setColorFilter(
                    ValtavanApplication.getContext().resources.getColor(R.color.grayButton)
                )
                itemView.findViewById<LinearLayout>(ResourceIds.backgroundLayout).background =
                    ValtavanApplication.getContext().resources.getDrawable(R.drawable.card_auto_type)
                itemView.findViewById<LinearLayout>(ResourceIds.backgroundLayout).setPadding(
                    0,
                    (8 * density).toInt(),
                    0,
                    (12 * density).toInt()
                )
                iconLayoutParams.setMargins(0, (4 * density).toInt(), (10 * density).toInt(), 0)
                itemView.findViewById<ImageView>(ResourceIds.info_delivery).setColorFilter(
                    ValtavanApplication.getContext().resources.getColor(R.color.grayButton)
                )
            }
        }

        /**
         * Both outcomes are ignored, so a failed load leaves only the error drawable on the row.
         */
        inner class ImageLoadCallback : Callback {
            override fun onError(e: Exception) {
                // Nothing to do
            }

            override fun onSuccess() {
                // Nothing to do
            }
        }
    }

    companion object {
        // Shared by all instances so the listener fires only when the position changes
        private var selectedPosition = 0
    }
}
