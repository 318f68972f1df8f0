/*
 * Shows one ride order next to the live meter readings. The order arrives as a JSON string in the
 * fragment arguments and is parsed into feedOrder in onCreateView. showWaypoints then fills the
 * route, option, description and phone rows once. After that, updateState is called again and
 * again with QuanetroState snapshots to refresh the price, timer, luggage icon and accuracy
 * warning, and it keeps the last accepted snapshot in lastState. onResume stamps resumeTime, which
 * holds back the accuracy warning, and the arrow and map button forward clicks to the
 * activity-scoped view model.
 */
package app.quanetro

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.common.QuanetroBridge.QuanetroState
import app.device.ClipboardUtils
import app.sydazo.QuanetroEventViewModel
import com.google.gson.reflect.TypeToken
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.Wp

/**
 * Acts as its own click listener, but only arrowImageView is registered with it; onMapButton uses
 * a lambda instead.
 */
class QuanetroFragment2: Fragment(), View.OnClickListener {
    private val gson: Gson     = Gson()

    /**
     * Scoped to the host activity, so this fragment and others in the same activity share one
     * QuanetroEventViewModel instance.
     */
    private val viewModel by activityViewModels<QuanetroEventViewModel>()

    private var luggageImageView: ImageView?        = null
    private var totalPriceTextView: TextView?       = null
    private var titlePriceTextView: TextView?       = null
    private var stopwatchTextView: TextView?        = null
    /**
     * Assigned in onCreateView; touching it before that throws
     * UninitializedPropertyAccessException, unlike the nullable view fields.
     */
    private lateinit var arrowImageView: ImageView

    private var fromTextView: TextView?             = null
    private var fromLayout: LinearLayout?           = null
    private var descriptionLayout: LinearLayout?    = null
    private var descriptionTextView: TextView?      = null
    private var intermediate1TextView: TextView?    = null
    private var intermediate2TextView: TextView?    = null
    private var intermediate3TextView: TextView?    = null
    private var intermediatePointsLayout: LinearLayout?     = null
    private var intermediatePoints2Layout: LinearLayout?    = null
    private var intermediatePoints3Layout: LinearLayout?    = null
    private var toTextView: TextView?               = null
    private var toLayout: LinearLayout?             = null
    private var phonesLayout: LinearLayout?         = null
    private var waitingErrorDescription: TextView?  = null
    private var complaintLayout: RelativeLayout?    = null
    private lateinit var onMapButton: FloatingActionButton

    /**
     * Parsed once from the "order" argument and only read afterwards; showWaypoints dereferences
     * it with !!.
     */
    private var feedOrder: FeedOrderModel?          = null
    private var lastState: QuanetroState?          = null

    /**
     * Zero until the first onResume, so before then the 30-second check in updateState already
     * passes.
     */
    private var resumeTime: Long                    = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.quanetro_fragment_2_layout, container, false)

        luggageImageView = root.findViewById(R.id.luggageImageView)
        totalPriceTextView = root.findViewById(R.id.totalPriceTextView)
        titlePriceTextView = root.findViewById(R.id.titlePriceTextView)

        intermediate1TextView = root.findViewById(R.id.intermediate1TextView)
        intermediate2TextView = root.findViewById(R.id.intermediate2TextView)
        intermediate3TextView = root.findViewById(R.id.intermediate3TextView)

        intermediatePointsLayout = root.findViewById(R.id.intermediatePointsCL)
        intermediatePoints2Layout = root.findViewById(R.id.intermediatePoints2CL)
        intermediatePoints3Layout = root.findViewById(R.id.intermediatePoints3CL)

        descriptionLayout = root.findViewById(R.id.descriptionLayout)
        descriptionTextView = root.findViewById(R.id.descripTextView)

        fromTextView = root.findViewById(R.id.fromTextView)
        fromLayout = root.findViewById(R.id.fromLayout)
        toTextView = root.findViewById(R.id.toTextView)
        phonesLayout = root.findViewById(R.id.phonesLayout)
        complaintLayout = root.findViewById(R.id.complaintLayout)
        toLayout = root.findViewById(R.id.toLayout)
        arrowImageView = root.findViewById(R.id.arrowImageView)
        stopwatchTextView = root.findViewById(R.id.sekundomerTextView)
        waitingErrorDescription = root.findViewById(R.id.waitingErrorDescriptionTextView)
        onMapButton = root.findViewById(R.id.onMapFloActButton)

        // A missing arguments bundle makes this throw.
        val order = arguments!!.getString("order")
        feedOrder = gson.fromJson(order, FeedOrderModel::class.java)

        val showNavBtn = arguments!!.getBoolean("showNavBtn")

        arrowImageView.setOnClickListener(this)

        lastState = QuanetroState()

        // showWaypoints also fills the options, description and phone rows, so for an order
        // without wp all of those keep their layout defaults.
        if (feedOrder?.wp != null) {
            showWaypoints()
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (!showNavBtn) {
            onMapButton.visibility = View.INVISIBLE
        }
        // Asks the shared view model to show the endpoints alert.
        onMapButton.setOnClickListener { viewModel.showEndpointsAlert() }

        return root
    }

    override fun onResume() {
        // Reset on every resume, so after each return to the screen the warning is left alone for
        // another 30 seconds.
        resumeTime = System.currentTimeMillis()

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Ignores null states, calls made while the fragment is not attached (getString below needs a
     * context) and states with mode 0; in those cases lastState is not replaced either.
     */
    fun updateState(state: QuanetroState?) {

        if (state == null) return
        if (!isAdded) return
        if (state.mode == 0) return

        val price: String

        // Uses the fixed price when it is present and not "-1", otherwise the running total.
        // Example: total_fix_price "1500" gives "1500"; total_fix_price "-1" with total_amount
        // "870" gives "870".
        price =
            if (state.getValue("total_fix_price") != null && state.getValue("total_fix_price") != "-1") {
                state.getValue("total_fix_price")
            } else {
                state.getValue("total_amount")
            }

        // For the first 30 000 ms after onResume the warning keeps whatever visibility it already
        // had; after that it follows is_accurate_data, where anything other than "true" shows it.
        if (System.currentTimeMillis() - resumeTime > 30000) {
            if (state.getValue("is_accurate_data") == "true") {
                waitingErrorDescription?.visibility = View.GONE
            } else {
                waitingErrorDescription?.visibility = View.VISIBLE
            }
        }

        // With a fixed price only the label and working time are shown. Otherwise a non-"0"
        // working_time_price is appended. Example: working_time "05:12" and working_time_price
        // "200" give label + "05:12 - 200" + the tenge string.
        var timer = getString(R.string.taksometr_turned_on) + state.getValue("working_time")
        if (state.getValue("total_fix_price") != null && state.getValue("total_fix_price") != "-1") {
            timer += ""
        } else if (state.getValue("working_time_price") != "0") {
            timer += " - " + state.getValue("working_time_price") + getString(R.string.tenge)
        }
        stopwatchTextView!!.text = timer

        val luggage = state.getValue("luggage")
        // A luggage count of zero or less hides the icon whatever has_luggage says.
        if (Integer.parseInt(luggage) > 0) {
            // Visibility is touched when has_luggage differs from the previous accepted state
            // or the icon is currently hidden. lastState is seeded in onCreateView so this
            // comparison has something to compare against.
            if (state.getValue("has_luggage") != lastState!!.getValue("has_luggage") || luggageImageView!!.visibility != View.VISIBLE) {
                if (state.getValue("has_luggage") == "true") {
                    luggageImageView!!.visibility = View.VISIBLE
                } else {
                    luggageImageView!!.visibility = View.INVISIBLE
                }
            }
        } else {
            luggageImageView!!.visibility = View.INVISIBLE
        }

        // Both branches set the same price text; only the title's visibility depends on whether
        // the meter is running.
        if (state.running) {
            titlePriceTextView!!.visibility = View.GONE
            totalPriceTextView!!.text = price
        } else {
            titlePriceTextView!!.visibility = View.VISIBLE
            totalPriceTextView!!.text = price
        }

        // Becomes the baseline for the has_luggage comparison on the next accepted call.
        lastState = state
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Sends page 0 to the view model; clicks from any other view are ignored.
            R.id.arrowImageView -> viewModel.sendViewPagerPosition(0)
            else -> {}
        }
    }

    /**
     * Hides every route row first, then shows rows for a list of 1 to 5 waypoints, filling from,
     * up to three intermediates, then to. A count above 5, or any null entry, leaves every row
     * hidden. A parse failure or a null list is caught, which shows empty from and to rows. It
     * then fills the complaint, phone and description rows from the same order.
     */
    fun showWaypoints() {
        fromLayout!!.visibility = View.GONE
        toLayout!!.visibility = View.GONE
        intermediatePointsLayout!!.visibility = View.GONE
        intermediatePoints2Layout!!.visibility = View.GONE
        intermediatePoints3Layout!!.visibility = View.GONE

        try {
            val orderWp_arr: List<Wp?>
            // wp is itself a JSON string, so it is parsed a second time with a TypeToken to keep
            // the generic List<Wp?> type.
            val waypoints = gson.fromJson<List<Wp?>>(
                feedOrder?.wp,
                object : TypeToken<List<Wp?>>() {}.getType()
            )
            Log.d("TEST", "orderWp_str:$waypoints")

            orderWp_arr = waypoints
            // Example: 4 entries put [0] in from, [1] and [2] in the first two intermediate rows
            // and [3] in to, and the third intermediate row stays hidden.
            if (orderWp_arr.size > 0) {
                // only one waypoint: set it as the start address and show the from layout
                if (orderWp_arr.size == 1 && orderWp_arr[0] != null) {
                    fromLayout!!.visibility = View.VISIBLE
                    fromTextView!!.text = orderWp_arr[0]!!.str
                }

                // if there are two waypoints set start and end
                else if (orderWp_arr.size == 2 && orderWp_arr[0] != null && orderWp_arr[1] != null) {
                    fromLayout!!.visibility = View.VISIBLE
                    fromTextView!!.text = orderWp_arr[0]!!.str

                    toLayout!!.visibility = View.VISIBLE
                    toTextView!!.text = orderWp_arr[1]!!.str
                    intermediatePointsLayout!!.visibility = View.GONE
                    intermediatePoints2Layout!!.visibility = View.GONE
                    intermediatePoints3Layout!!.visibility = View.GONE
                }

                // if there are three waypoints set start middle and end
                else if (orderWp_arr.size == 3 && orderWp_arr[0] != null && orderWp_arr[1] != null && orderWp_arr[2] != null) {
                    fromLayout!!.visibility = View.VISIBLE
                    fromTextView!!.text = orderWp_arr[0]!!.str
                    intermediatePointsLayout!!.visibility = View.VISIBLE
                    intermediate1TextView!!.text = orderWp_arr[1]!!.str
                    toLayout!!.visibility = View.VISIBLE
                    toTextView!!.text = orderWp_arr[2]!!.str
                    intermediatePoints2Layout!!.visibility = View.GONE
                    intermediatePoints3Layout!!.visibility = View.GONE
                } else if (orderWp_arr.size == 4 && orderWp_arr[0] != null && orderWp_arr[1] != null && orderWp_arr[2] != null && orderWp_arr[3] != null) {
                    fromLayout!!.visibility = View.VISIBLE
                    fromTextView!!.text = orderWp_arr[0]!!.str
                    intermediatePointsLayout!!.visibility = View.VISIBLE
                    intermediate1TextView!!.text = orderWp_arr[1]!!.str
                    intermediatePoints2Layout!!.visibility = View.VISIBLE
                    intermediate2TextView!!.text = orderWp_arr[2]!!.str
                    toLayout!!.visibility = View.VISIBLE
                    toTextView!!.text = orderWp_arr[3]!!.str
                    intermediatePoints3Layout!!.visibility = View.GONE
                } else if (orderWp_arr.size == 5 && orderWp_arr[0] != null && orderWp_arr[1] != null && orderWp_arr[2] != null && orderWp_arr[3] != null && orderWp_arr[4] != null) {
                    fromLayout!!.visibility = View.VISIBLE
                    fromTextView!!.text = orderWp_arr[0]!!.str
                    intermediatePointsLayout!!.visibility = View.VISIBLE
                    intermediate1TextView!!.text = orderWp_arr[1]!!.str
                    intermediatePoints2Layout!!.visibility = View.VISIBLE
                    intermediate2TextView!!.text = orderWp_arr[2]!!.str
                    intermediatePoints3Layout!!.visibility = View.VISIBLE
                    intermediate3TextView!!.text = orderWp_arr[3]!!.str
                    toLayout!!.visibility = View.VISIBLE
                    toTextView!!.text = orderWp_arr[4]!!.str
                }
            }
        } catch (e: Exception) {
            fromLayout!!.visibility = View.VISIBLE
            toLayout!!.visibility = View.VISIBLE
            fromTextView!!.text = ""
            toTextView!!.text = ""
        }

        // Copies pref only to test it for "no_payment_complaint", which alone decides whether the
        // complaint row shows.
        var options: ArrayList<String> = ArrayList()
        if (feedOrder?.pref != null) {
            for (opt in feedOrder!!.pref!!) {
                options.add(opt)
            }
        }
        if (options.contains("no_payment_complaint")) complaintLayout!!.visibility = View.VISIBLE
        else complaintLayout!!.visibility = View.GONE

        // Numbers are collected in the order wherecallto, phonecell, phonehome. Null or empty
        // entries are skipped, and duplicates are kept.
        val phonesList = ArrayList<String>()
        if (feedOrder!!.wherecallto != null && feedOrder!!.wherecallto!!.isNotEmpty()) {
            phonesList.add(feedOrder!!.wherecallto!!)
        }
        if (feedOrder!!.phonecell != null && feedOrder!!.phonecell!!.isNotEmpty()) {
            phonesList.add(feedOrder!!.phonecell!!)
        }
        if (feedOrder!!.phonehome != null && feedOrder!!.phonehome!!.isNotEmpty()) {
            phonesList.add(feedOrder!!.phonehome!!)
        }

        // The trim drops every leading and trailing char at or below ' ' (spaces and control
        // characters). Example: "  no smoking\n" is shown as "\"no smoking\""; a value that is all
        // blanks hides the row.
        if (feedOrder != null && feedOrder!!.details != null && feedOrder!!.details!!.trim { it <= ' ' }.length > 0) {
            descriptionLayout?.visibility = View.VISIBLE
            descriptionTextView?.text = "\"" + feedOrder!!.details!!.trim { it <= ' ' } + "\""
        } else {
            descriptionLayout?.visibility = View.GONE
        }

        // The adapter is only used to build row views here; it is never attached to an
        // AdapterView.
        val adapter = PhonesAdapter(phonesList)

        val count = adapter.count
        // Clearing first means a second call replaces the phone rows instead of appending to them.
        phonesLayout!!.removeAllViews()

        for (i in 0 until count) {
            // A null convertView forces a fresh inflation, and the null parent means the item's
            // root layout attributes are not applied as LayoutParams, so addView gives each row
            // the LinearLayout's default params.
            val item = adapter.getView(i, null, null)
            phonesLayout!!.addView(item)
        }
    }

    private inner class PhonesAdapter(
        private val phones: List<String>
    ) : BaseAdapter() {

        override fun getCount() = phones.size

        override fun getItem(position: Int) = phones[position]

        /**
         * Every item reports id 0; ids are not used by the manual row building above.
         */
        override fun getItemId(position: Int) = 0L

        override fun getView(position: Int, view: View?, parent: ViewGroup?): View? {
            var convertView = view
            val inflater = LayoutInflater.from(context)
            // The local val shadows the view parameter; convertView holds the recycled view when
            // one is passed.
            val view = convertView ?: inflater.inflate(R.layout.quanetro_phones_item, parent, false)
            val phone_text: TextView? = view?.findViewById(R.id.phoneTextView)
            val backgroundLayout: LinearLayout? = view?.findViewById(R.id.backgroundLayout)

            phone_text?.text = phones[position]
            // Tapping a row copies its number to the clipboard. The isNotEmpty check repeats the
            // filter applied when phonesList was built.
            backgroundLayout?.setOnClickListener {
                val phone = phones[position]
                if (phone.isNotEmpty()) {
                    ClipboardUtils.copyToClipboard(phone)
                }
            }
            return view
        }
    }
}
