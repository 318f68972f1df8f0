/*
 * Shows a taxi meter's fare breakdown for an order and keeps it current as meter states arrive.
 * onCreateView binds the views and parses the order JSON from the "order" argument into feedOrder,
 * which controls the complaint banner and whether paid waiting is shown. Each call to the public
 * applyQuanetroState reads string values by key from a QuanetroState, fills the text views and
 * pushes the total price to the activity-scoped view model. It then keeps that state so the next
 * call can compare the luggage flag and tariff against it. onResume stamps resumeTime, which
 * delays the accuracy warning by 30 seconds, and tapping the arrow asks the view model to move the
 * pager to position 1.
 */
package app.quanetro

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.google.gson.Gson
import app.common.ErrorReporter
import app.common.QuanetroBridge.QuanetroState
import app.device.DeviceUtils
import app.device.parseIntOrNull
import app.device.requestLocationPermission
import app.device.requestLocationSettings
import app.device.showInternetWindow
import app.sydazo.QuanetroEventViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity

class QuanetroFragment3 : Fragment(), View.OnClickListener {

    /**
     * Scoped to the host activity, so the total price and pager position sent here reach whoever
     * else observes this same view model.
     */
    val viewModel by activityViewModels<QuanetroEventViewModel>()

    private var luggageTextView: TextView? = null
    private var timerTextView: TextView? = null
    private var startTimeTextView: TextView? = null
    private var distanceTextView: TextView? = null
    private var waitPriceTextView: TextView? = null
    private var totalPriceTextView: TextView? = null
    private var titlePriceTextView: TextView? = null
    private var tariffTextView: TextView? = null
    lateinit var arrowImageView: ImageView
    private var plgnDistPriceTextView: TextView? = null
    private var luggageImageView: ImageView? = null
    private var trfTextView: TextView? = null
    private var complaintLayout: RelativeLayout? = null
    private var waitingErrorTextView: TextView? = null

    /**
     * Milliseconds timestamp set on each resume. While it is still zero, the 30-second check in
     * applyQuanetroState passes at once.
     */
    private var resumeTime: Long = 0
    private var markupTextView: TextView? = null

    /**
     * The last state applied, used as the previous value for the luggage-flag and tariff
     * comparisons. It is replaced only at the very end of a non-returning applyQuanetroState call.
     */
    private var quanetroState: QuanetroState? = null
    private var feedOrder: FeedOrderModel? = null

    private val gson: Gson = Gson();

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.quanetro_fragment_1_layout, container, false)
        luggageImageView = view.findViewById(R.id.luggageImageView)
        distanceTextView = view.findViewById(R.id.allDistTextView)
        waitPriceTextView = view.findViewById(R.id.waitPriceTextView)
        luggageTextView = view.findViewById(R.id.luggageTextView)
        startTimeTextView = view.findViewById(R.id.startTimeTextView)
        totalPriceTextView = view.findViewById(R.id.totalPriceTextView)
        titlePriceTextView = view.findViewById(R.id.titlePriceTextView)
        arrowImageView = view.findViewById(R.id.arrowImageView)
        trfTextView = view.findViewById(R.id.trfTextView)
        complaintLayout = view.findViewById(R.id.complaintLayout)
        timerTextView = view.findViewById(R.id.sekundomerTextView)
        waitingErrorTextView = view.findViewById(R.id.waitingErrorDescriptionTextView)
        markupTextView = view.findViewById(R.id.skidka)
        plgnDistPriceTextView = view.findViewById(R.id.plgnDistPriceTextView)
        tariffTextView = view.findViewById(R.id.tariffTextView)

        arrowImageView.setOnClickListener(this)

        // Reset to a fresh instance each time the view is created, so comparisons restart with the
        // new view.
        quanetroState = QuanetroState()

        // Gson returns null for a null string, so a missing "order" argument leaves feedOrder
        // null. The complaint layout then keeps its layout visibility and paid waiting stays
        // hidden. Parse errors are reported and swallowed so the view is still returned.
        try {
            feedOrder = gson.fromJson(
                arguments?.getString("order"),
                FeedOrderModel::class.java
            )

            feedOrder?.updateComplaintVisibility()

        } catch (ex: Exception) {
            ErrorReporter.reportError(ex)
        }

        if (DriverInfoOrderSecondActivity.instanceCounter == 1) {
            arrowImageView.visibility = View.GONE
        }

        // Slides the arrow in from 100 pixels to the left to its resting position over 1200 ms
        // with quadratic ease-in-out. This runs once per view creation.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            Glider.glide(Skill.QuadEaseInOut, 1200.0f, ObjectAnimator.ofFloat(arrowImageView, "translationX", -100f, 0f)))
        animatorSet.duration = 1200
        animatorSet.start()

        return view
    }

    /**
     * An extension on the order so pref is read from it. A null pref counts as empty, and the
     * banner shows only for the exact entry "no_payment_complaint".
     */
    private fun FeedOrderModel.updateComplaintVisibility() {

        val preferences = this@updateComplaintVisibility.pref;

        val preferencesList = mutableListOf<String>()
        if (preferences != null) {
            for(x in preferences) {
                preferencesList?.add(x)
            }
        }

        if (preferencesList.contains("no_payment_complaint")) {
            complaintLayout?.visibility = View.VISIBLE
        } else {
            complaintLayout?.visibility = View.GONE
        }
    }

    /**
     * The checks run on every resume, and resumeTime is reset each time, so the accuracy-warning
     * delay restarts whenever the fragment returns to the foreground.
     */
    override fun onResume() {
        if (!DeviceUtils.isLocationEnabled(activity)) {
            requestLocationSettings(activity)
        }

        if (!DeviceUtils.isNetworkAvailable(activity)) {
            showInternetWindow(activity)
        }

        requestLocationPermission(activity)

        resumeTime = System.currentTimeMillis()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Returns without touching any view or quanetroState for a null state, for a detached fragment
     * (getString needs a context), or when mode is 0.
     */
    fun applyQuanetroState(state: QuanetroState?) {
        if (state == null) {
            return
        }
        if(!isAdded) {
            return
        }

        if (state.mode.toInt() == 0) {
            return
        }

        // The accuracy warning is only evaluated once 30 seconds have passed since resume
        if (System.currentTimeMillis() - resumeTime > 30000) {
            if (state.getValue("is_accurate_data") == "true") {
                waitingErrorTextView?.visibility = View.GONE
            } else {
                waitingErrorTextView?.visibility = View.VISIBLE
            }
        }


        // A null or "-1" fixed price means a metered trip, so the running total_amount is used.
        // For example, total_fix_price "-1" with total_amount "1500" gives "1500", while
        // total_fix_price "2000" gives "2000".
        val totalPrice =
            if (state.getValue("total_fix_price") == null || state.getValue("total_fix_price") == "-1")
                state.getValue("total_amount")
            else
                state.getValue("total_fix_price")

        // Parsing and re-formatting with the same pattern keeps only hours and minutes.
        // DateFormat.parse ignores trailing text, so "08:05:30" becomes "08:05". On ParseException
        // the start time view keeps its previous text.
        val sdf = SimpleDateFormat("HH:mm")
        var startTimeText: String? = null
        try {
            val date = sdf.parse(state.getValue("start_time"))
            startTimeText = sdf.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (startTimeTextView != null && startTimeText != null) {
            startTimeTextView!!.setText(
                String.format(
                    getString(R.string.start_in),
                    startTimeText
                )
            )
        }

        // This text is rebuilt from scratch on every call, which is what lets the riding-price
        // suffix below be appended without piling up across updates.
        if (distanceTextView != null) {
            distanceTextView!!.setText(
                String.format(
                    getString(R.string.road),
                    state.getValue("pay_distance"),
                    state.getValue("pay_distance_price"),
                    state.getValue("riding_time")
                )
            )
        }

        // Paid waiting shows only when the order's rate flag is true. INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (feedOrder?.rate?.visiblePaidWaiting == true) {

            if (waitPriceTextView != null) {
                waitPriceTextView!!.setText(
                    String.format(
                        getString(R.string.pay_waiting_time),
                        state.getValue("pay_waiting_time"),
                        state.getValue("pay_waiting_price")
                    )
                )

                waitPriceTextView!!.visibility = View.VISIBLE
            }
        } else {
            if (waitPriceTextView != null) {
                waitPriceTextView!!.visibility = View.INVISIBLE
            }
        }


        // This is the same fixed-price test as for totalPrice. A metered trip shows the distance
        // line, plus a riding-price suffix when that price is positive; a fixed-price trip hides
        // the line entirely.
        if (state.getValue("total_fix_price") == null || state.getValue("total_fix_price") == "-1") {
            distanceTextView?.visibility = View.VISIBLE
            val ridingPrice =
                state.getValue("riding_price")
            if (ridingPrice.toInt() > 0) {
                if (distanceTextView != null) {
                    distanceTextView!!.setText(
                        (distanceTextView!!.getText() as String) + " " + String.format(
                            getString(R.string.step_rate_time),
                            state.getValue("riding_price")
                        )
                    )
                }
            }
        } else {
            if (distanceTextView != null) {
                distanceTextView!!.visibility = View.GONE
            }
        }

        // working_time is placed directly after the label with no separator.
        timerTextView?.text = getString(R.string.taksometr_turned_on) + state.getValue("working_time")


        // Non-numeric or missing values become null, which hides the markup line. A positive value
        // uses the markup label and a negative one the discount label. For example, value "10"
        // with amount "150" gives the markup label, the short label for 10, then " - 150 " and the
        // tenge suffix.
        val markupValue = state.getValue("markup_value").parseIntOrNull()
        val markupAmount = state.getValue("markup_amount").parseIntOrNull()

        if (markupValue != null && markupValue != 0) {
            markupTextView?.text =
                (if (markupValue > 0) ValtavanApplication.getContext().getString(R.string.markup_) else ValtavanApplication.getContext().getString(R.string.discount_)) +
                        getString(R.string.markup_label_short, markupValue)+
                        " - " + markupAmount + " " + ValtavanApplication.getContext().getString(R.string.tenge_tg)
            markupTextView?.visibility = View.VISIBLE
        } else {
            markupTextView?.visibility = View.GONE
        }

        // Any nonzero value shows the line, negative values included.
        val plgnPrice = state.getValue("plgn_price").toInt()
        if (plgnPrice != 0) {
            plgnDistPriceTextView?.visibility = View.VISIBLE
            plgnDistPriceTextView?.text =
                ValtavanApplication.getContext().getString(R.string.plgn_dist_price) +
                        " " + plgnPrice +
                        " " + ValtavanApplication.getContext().getString(R.string.tenge_tg)
        } else {
            plgnDistPriceTextView?.visibility = View.GONE
        }

        // A positive luggage price means luggage can be charged. The line then shows that price
        // only when has_luggage is "true", so luggage "300" with has_luggage "false" displays 0.
        val luggagePrice =
            state.getValue("luggage").toInt()
        if (luggagePrice > 0) {
            luggageTextView?.visibility = View.VISIBLE
            // The luggage icon is updated when the flag differs from the previous state or the
            // icon is hidden
            if (state.getValue("has_luggage")
                != quanetroState?.getValue("has_luggage") || luggageImageView?.visibility != View.VISIBLE
            ) {
                if (state.getValue("has_luggage") == "true") {
                    luggageImageView?.visibility = View.VISIBLE
                } else {
                    luggageImageView?.visibility = View.INVISIBLE
                }
            }


            val totalLuggagePrice =
                if (state.getValue("has_luggage") == "true") state.getValue("luggage")
                    .toInt() else 0
            luggageTextView?.text =
                ValtavanApplication.getContext().getString(R.string.luggage) + " " + totalLuggagePrice + ValtavanApplication.getContext().getString(
                    R.string.tenge
                )
        } else {
            luggageTextView?.visibility = View.GONE
            luggageImageView?.visibility = View.INVISIBLE
        }

        // Both branches set the same price text and send it to the view model; only the title's
        // visibility depends on whether the meter is running, shown when it is stopped.
        if (!state.running) {
            titlePriceTextView?.visibility = View.VISIBLE
            totalPriceTextView?.text = totalPrice
            viewModel.setTotalTripPrice(totalPrice)
        } else {
            titlePriceTextView?.visibility = View.GONE
            totalPriceTextView?.text = totalPrice
            viewModel.setTotalTripPrice(totalPrice)
        }


        // quanetroState is not reassigned until the end of this method, so this reads the tariff
        // key of the update before this one.
        if (quanetroState?.tariffKey == "night") {
            trfTextView?.visibility = View.VISIBLE
        } else {
            trfTextView?.visibility = View.GONE
        }

        // Stored last so every comparison above ran against the previous update.
        quanetroState = state
    }

    /**
     * Only the arrow is handled. It requests pager position 1 through the shared view model.
     */
    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.arrowImageView -> {
                viewModel.sendViewPagerPosition(1)
            }
        }
    }

    /**
     * A null tariff leaves the current text. Before the view exists, tariffTextView is null and
     * the call has no effect.
     */
    fun setTariffText(tarif: String?) {
        if (tarif != null) {
            tariffTextView?.text = tarif
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
