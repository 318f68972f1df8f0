package app.driver

import android.content.BroadcastReceiver
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.andexert.library.RippleView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import com.google.gson.Gson
import androidx.core.content.res.ResourcesCompat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

import app.common.ErrorReporter
import app.device.ResultCodes
import app.device.TextFormatter
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.Wp
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.utils.CorpOrderView
import androidx.appcompat.app.AlertDialog

class DriverInfoFragment : Fragment(),
    View.OnClickListener,
    ScoreItemsAdapter.OnScoreItemCheckedListener {

    private var order: FeedOrderModel? = null
    private var container: LinearLayout? = null
    private var clearRipple: RippleView? = null
    private var cancelRipple: RippleView? = null
    private var auctionRipple: RippleView? = null
    private var fromText: TextView? = null
     private var intermediate1Text: TextView? = null
    private var intermediate2Text: TextView? = null
    private var intermediate3Text: TextView? = null
    private var toText: TextView? = null
    private var fromLayout: LinearLayout? = null
    private var intermediatePoints1Layout: LinearLayout? = null
    private var intermediatePoints2Layout: LinearLayout? = null
    private var destLayout: LinearLayout? = null
    private var alertDialog: AlertDialog? = null
    private var bundle: Bundle? = null
    private var isAuction: Boolean = true
    private var regularClientLayout : LinearLayout? = null
    private var complaintLayout : LinearLayout? = null
    private var callToClientLayout : LinearLayout? = null
    private var footerLayout2: LinearLayout? = null
    private var footerLayout: LinearLayout? = null
    private var passengerLayout: LinearLayout? = null
    private var deleteLayout: LinearLayout? = null
    private var priceText: TextView? = null
    private var bonusOrderText: TextView? = null
    private var auctionText: TextView? = null
    private var passengerCountText: TextView? = null
    private var hourlyText: TextView? = null
    private var meetingTimeText: TextView? = null
    private var phoneDriverNumberText: TextView? = null
    private var autoClassText: TextView? = null
    private var transferText: TextView? = null
    private var meetingLayout: LinearLayout? = null
    private var classIcon: ImageView? = null
    private var autoClassLayout: LinearLayout? = null
    private var stockLayout: LinearLayout? = null
    private var blackListLayout: LinearLayout? = null
    private var luggageText: TextView? = null
    private var stockText: TextView? = null
    private var clientNameText: TextView? = null
    private var descriptionLayout: LinearLayout? = null
    private var intercityModeText: TextView? = null
    private var markupText: TextView? = null
    private var markupLabelText : TextView? = null
    private var acceptedAtText: TextView? = null
    private var createdOnText: TextView? = null
    private var acceptedAt: String? = null
    private var createdOn: String? = null
    private var snackbarReceiver: BroadcastReceiver? = null
     private var phoneCell: String? = null
    private var phoneHome: String? = null
    private var statusText: String? = null
    private var taxiOrderId: String? = null
    private var feedOrderIds: ArrayList<String>? = null
    private var preferFee: Double? = null
    private var descText: TextView? = null
    private var dispatchText: TextView? = null
    private var driverLike: Boolean = false
    private var amountValueText: TextView? = null
    private var cardInfoLayout: LinearLayout? = null
    private var fab: FloatingActionButton? = null
    private var driverPhoneLayout : RelativeLayout? = null
    private var markupLayout : RelativeLayout? = null
    private var nightModeText: TextView? = null
    private var orderTypeCode: Int? = null
    private val economPlusClassId: Int
    private val comfortClassId: Int
    private val comfortAltClassId: Int
    private var businessClassId: Int
    private var listIndex: Int = 0
    private var driverPhone: String = ""
    private var corpOrderView : CorpOrderView? = null
    private var endpoints: List<FeedOrderModel.Endpoint>? = null
    private var adapter: PhoneNumbersAdapter? = null
    private var cashlessIcon: ImageView? = null
    private var kaspiGoldLayout : LinearLayout? = null
    private var fireIcon : ImageView? = null

    private var gson: Gson =
        GsonBuilder().f().b()

    companion object

    /**
     * Fills every view from the current order. Does nothing when order is null. The views used
     * with !! must already be assigned, or this throws a NullPointerException.
     */
    private fun bindOrder() {
        val jobObject = order
        if (jobObject != null) {

            // Hides all route rows first so a rebind with fewer points leaves none of the earlier
            // rows showing. A list with a null entry or more than five points matches no branch
            // below and keeps every row hidden.
            fromLayout!!.visibility = View.GONE
            intermediatePoints1Layout!!.visibility = View.GONE
            intermediatePoints2Layout!!.visibility = View.GONE
            destLayout!!.visibility = View.GONE
            container!!.visibility = View.GONE

            // Any exception while reading or showing the waypoints lands in the catch below, which
            // shows empty from and to rows instead of a partial route.
            try {
                val orderWp : List<Wp?>

                orderWp = gson.l(jobObject.wp, WpListToken().f()
                )

                Log.d("TEST", "orderWp_str:"+orderWp)
                // The first point always goes to "from" and the last to "to". Points in between
                // fill intermediate 1, 2, then 3 (container). For example, three points give from,
                // intermediate 1 and to.
                if (orderWp.isNotEmpty()) {
                    //заполняем поле "от"
                    if (orderWp.size == 1 && null != orderWp[0]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str
                    } else if (orderWp.size == 2 && null != orderWp[0] && null != orderWp[1]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[1]!!.str

                        intermediatePoints1Layout!!.visibility = View.GONE
                        intermediatePoints2Layout!!.visibility = View.GONE
                        container!!.visibility = View.GONE
                    } else if (orderWp.size == 3 && null != orderWp[0] && null != orderWp[1] && null != orderWp[2]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str

                        intermediatePoints1Layout!!.visibility = View.VISIBLE
                        intermediate1Text!!.text = orderWp[1]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[2]!!.str

                        intermediatePoints2Layout!!.visibility = View.GONE
                        container!!.visibility = View.GONE
                    } else if (orderWp.size == 4 && null != orderWp[0] && null != orderWp[1] && null != orderWp[2] && null != orderWp[3]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str

                        intermediatePoints1Layout!!.visibility = View.VISIBLE
                        intermediate1Text!!.text = orderWp[1]!!.str
                        intermediatePoints2Layout!!.visibility = View.VISIBLE
                        intermediate2Text!!.text = orderWp[2]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[3]!!.str

                        container!!.visibility = View.GONE
                    } else if (orderWp.size == 5 && null != orderWp[0] && null != orderWp[1] && null != orderWp[2] && null != orderWp[3] && null != orderWp[4]) {
                        fromLayout!!.visibility = View.VISIBLE
                        fromText!!.text = orderWp[0]!!.str

                        intermediatePoints1Layout!!.visibility = View.VISIBLE
                        intermediate1Text!!.text = orderWp[1]!!.str
                        intermediatePoints2Layout!!.visibility = View.VISIBLE
                        intermediate2Text!!.text = orderWp[2]!!.str
                        container!!.visibility = View.VISIBLE
                        intermediate3Text!!.text = orderWp[3]!!.str
                        destLayout!!.visibility = View.VISIBLE
                        toText!!.text = orderWp[4]!!.str
                    }
                }
            } catch (e: Exception) {
                fromLayout!!.visibility = View.VISIBLE
                destLayout!!.visibility = View.VISIBLE
                fromText!!.text = ""
                toText!!.text = ""
            }



            // isAuction keeps its previous value, initially true, when the order carries no
            // auction flag.
            if (jobObject.isauction != null) {
                isAuction = jobObject.isauction
            }

            if (!isAuction) {
                auctionRipple?.visibility = View.VISIBLE
            }
            // The fab shows only when endpoints is non-null and non-empty. cancelRipple is shown
            // together with it.
            if (endpoints != null) {
                if (endpoints!!.size != 0) {
                    fab?.visibility = View.VISIBLE
                    cancelRipple?.visibility = View.VISIBLE
                } else {
                    fab?.visibility = View.GONE
                }
            }
            else {
                fab?.visibility = View.GONE
            }


            if(jobObject.ordertypeid == 4) {
                footerLayout2?.visibility = View.VISIBLE
            }
            else{
                footerLayout2?.visibility = View.GONE
            }


            // Checked in order. An exact "kaspi_gold" wins over any method containing "card". When
            // payment_method fails isValid, neither layout is touched.
            if(ResultCodes.isValid(jobObject.payment_method)){
                if(jobObject.payment_method == "kaspi_gold"){
                    kaspiGoldLayout?.visibility = View.VISIBLE
                }
                else if(jobObject.payment_method.contains("card")){
                    cardInfoLayout?.visibility = View.VISIBLE
                }
                else{
                    kaspiGoldLayout?.visibility = View.GONE
                    cardInfoLayout?.visibility = View.GONE
                }
            }

            // A held amount shows the card block whatever the payment method. The amount uses
            // Russian grouping, so 12500 becomes "12 500" with a space-like separator.
            if(jobObject.held_amount != null){
                cardInfoLayout?.visibility = View.VISIBLE
                val s = NumberFormat.getInstance(Locale("ru", "RU"))
                amountValueText?.visibility = View.VISIBLE
                val spanna = SpannableString(getString(R.string.amount_value_text_2, s.format(jobObject.held_amount.toDouble())))
                // The span ends at the length of the same formatted string, so the whole text is
                // underlined.
                spanna.setSpan(UnderlineSpan(), 0, getString(R.string.amount_value_text_2, s.format(jobObject.held_amount.toDouble())).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                amountValueText?.text = spanna
            }
            else{
                amountValueText?.visibility = View.GONE
            }


            //set working hours mode
            if (jobObject.trf !=null && jobObject.trf == "night"){
                nightModeText?.visibility = View.VISIBLE
            }
            else{
                nightModeText?.visibility = View.GONE
            }



            // orderTypeCode is 1 only for ordertypeid 2 and 0 for every other type.
            if (jobObject.ordertypeid == 2) {
                intercityModeText?.visibility = View.VISIBLE
                orderTypeCode = 1
            } else {
                intercityModeText?.visibility = View.GONE
                orderTypeCode = 0
            }

            if (jobObject.ordertypeid == 3) {
                deleteLayout?.visibility = View.VISIBLE
            } else {
                deleteLayout?.visibility = View.GONE
            }
            if (jobObject.isauction) {
                auctionText?.visibility = View.VISIBLE
            } else {
                auctionText?.visibility = View.GONE
            }
            // A null or zero passenger count leaves the passenger row as it was. It is not hidden
            // here.
            if (jobObject.passengers != null && jobObject.passengers != 0) {
                passengerLayout?.visibility = View.VISIBLE
                passengerCountText?.text =
                    getString(R.string.passengers) + ": " + jobObject.passengers
            }
            if (jobObject.regularclient) {
                regularClientLayout?.visibility = View.VISIBLE
            }
            else{
                regularClientLayout?.visibility = View.GONE
            }

            // corpOrderView is only ever made visible here. The else branch hides the cashless
            // icon alone.
            if (jobObject.iscashless != null && jobObject.iscashless) {
                corpOrderView?.visibility = View.VISIBLE
                cashlessIcon?.visibility = View.VISIBLE
            } else {
                cashlessIcon?.visibility = View.GONE
            }
            if (jobObject.isBonus != null && jobObject.isBonus) {
                bonusOrderText?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
                bonusOrderText?.visibility = View.VISIBLE
            } else {
                bonusOrderText?.visibility = View.GONE
            }
            // The markup rows show only when markup.toInt() is above zero.
            if (jobObject.markup != null && jobObject.markup.toInt() > 0) {
                markupText?.visibility = View.VISIBLE
                markupLayout?.visibility = View.VISIBLE
                markupText?.text = getString(R.string.markup_label_2, jobObject.markup)
                markupLabelText?.text = getString(R.string.markup, jobObject.markup)
            } else {
                markupText?.visibility = View.GONE
                markupLayout?.visibility = View.GONE
            }
            if (jobObject.isstock) {
                stockLayout?.visibility = View.VISIBLE
                stockText?.text = Html.fromHtml(getString(R.string.stock_order))
            } else {
                stockLayout?.visibility = View.GONE
            }
            preferFee = jobObject.preferfee
            acceptedAt = jobObject.accepted_at
            createdOn = jobObject.createdon
            phoneCell = jobObject.phonecell
            phoneHome = jobObject.phonehome
            statusText = jobObject.wherecallto
            // Stored as the text of the integer value, so 1234.0 becomes "1234".
            taxiOrderId = "" + jobObject.taxiorderid.toInt()


            // A null or zero class id hides the class row, and so does an id that matches none of
            // the known classes. The two comfort ids share one icon and label.
            if(jobObject.autoclassid != null && jobObject.autoclassid != 0){
                autoClassLayout?.visibility = View.VISIBLE

                when (jobObject.autoclassid) {
                    economPlusClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_econom_plus, null)
                        )
                        autoClassText?.text = getString(R.string.class_econom_plus)
                    }
                    comfortClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_comfort, null)
                        )
                        autoClassText?.text = getString(R.string.class_comfort)
                    }
                    comfortAltClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_comfort, null)
                        )
                        autoClassText?.text = getString(R.string.class_comfort)
                    }
                    businessClassId -> {
                        classIcon?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_business, null)
                        )
                        autoClassText?.text = getString(R.string.class_business)
                    }
                    else -> {
                        autoClassLayout?.visibility = View.GONE
                    }
                }
            }
            else{
                autoClassLayout?.visibility = View.GONE
            }

            if (jobObject.meetingdatetime != null && jobObject.meetingdatetime.isNotEmpty()) {
                meetingLayout?.visibility = View.VISIBLE
                meetingTimeText?.text =
                    (ValtavanApplication.getContext().getString(R.string.supply_auto)
                            + TextFormatter.formatDate(jobObject.meetingdatetime))
                jobObject.meetingdatetime.substring(jobObject.meetingdatetime.indexOf(" ") + 1)
            }

            // transferaccount holds a label and a phone together. For "Driver 8 (701) 123-45-67",
            // the label keeps "Driver" and the phone keeps "8 (701) 123-45-67". Characters such as
            // "+" are dropped from the phone.
            if (jobObject.transferaccount != null && jobObject.transferaccount.isNotEmpty()) {
                try {
                    driverPhoneLayout?.visibility = View.VISIBLE
                    transferText?.apply {
                        text =
                            (ValtavanApplication.getContext().getString(R.string.order_transferred_by)
                                    + "${jobObject.transferaccount.replace("[\\d()-]+".toRegex(), "").trim { it <= ' ' }}")
                    }

                    driverPhone = jobObject.transferaccount.replace("[^\\s\\d()-]+".toRegex(), "").trim { it <= ' ' }
                    phoneDriverNumberText?.text = driverPhone

                    // The underline covers the whole number. TextUtils.concat returns a spanned
                    // CharSequence, so the underline survives and replaces the plain text set just
                    // above.
                    val spanna = SpannableString(driverPhone)
                    spanna.setSpan(UnderlineSpan(), 0, spanna.length, 0)

                    phoneDriverNumberText?.text = TextUtils.concat("", spanna)
                } catch (e: Exception) {
                    ErrorReporter.reportError(e)
                }
            }

            // Text that is only whitespace or control characters counts as empty.
            if (jobObject.desc != null && jobObject.desc.isNotEmpty() && jobObject.desc.trim { it <= ' ' }.isNotEmpty()) {
                descText?.visibility = View.VISIBLE
                descText?.text = "\"" + jobObject.desc.trim { it <= ' ' } + "\""
            }

            // details writes into the same descText as desc. When both are present, details is the
            // text shown.
            if (jobObject.details != null && jobObject.details.isNotEmpty() && jobObject.details.trim { it <= ' ' }.isNotEmpty()) {
                descriptionLayout?.visibility = View.VISIBLE
                descText?.text = "\"" + jobObject.details.trim { it <= ' ' } + "\""
            }

            if (jobObject.clientname != null && jobObject.clientname.isNotEmpty()) {
                clientNameText?.text = jobObject.clientname
                clientNameText?.visibility = View.VISIBLE
            }

            if (jobObject.luggage != null && jobObject.luggage.isNotEmpty()) {
                luggageText?.visibility = View.VISIBLE
                luggageText?.text =
                    ValtavanApplication.getContext().getString(R.string.luggage) + jobObject.luggage
            }

            // The price shows only for non-auction orders with a fee. It is printed as whole
            // tenge, so 1500.7 shows as 1500.
            if (preferFee != null) {
                if (!jobObject.isauction) {
                    var first = ValtavanApplication.getContext()
                        .getString(R.string.not_specified)
                    if (jobObject.preferfee != null) {
                        first =
                            jobObject.preferfee.toInt()
                                .toString() + ValtavanApplication.getContext()
                                .getString(R.string.tenge)
                    }
                    priceText?.text =
                        ValtavanApplication.getContext().getString(R.string.price_1) + first

                } else {
                    // The black list row is hidden for auction orders and for orders without a
                    // fee.
                    blackListLayout?.visibility = View.GONE
                }
            } else {
                blackListLayout?.visibility = View.GONE
            }


            if(jobObject.perhour){
                hourlyText?.visibility = View.VISIBLE
                hourlyText?.text = ValtavanApplication.getContext().getString(R.string.hourly_yes)
            }
            else{
                hourlyText?.visibility = View.GONE
            }

            if (jobObject.partner !=null && jobObject.partner.isNotEmpty()){
                dispatchText?.visibility = View.VISIBLE
            }
            else{
                dispatchText?.visibility = View.GONE
            }

            // With no acceptance time, a "time not specified" text is shown instead of leaving the
            // old value.
            if(acceptedAt != null) {
                val acceptMsg =
                    getString(R.string.accepted_for_execution)
                acceptedAtText?.text = acceptMsg + TextFormatter.formatDate(acceptedAt);
            }

            else{
                val acceptMsg =
                    ValtavanApplication.getContext().getString(R.string.time_not_specified)
                acceptedAtText?.text = acceptMsg;
            }

            if(createdOn != null) {
                val createdMsg = getString(R.string.registered)
                createdOnText?.text = createdMsg + TextFormatter.formatDate(createdOn);
            }

            // Rebuilt on every bind. Order of entries: cell phone, home phone, then wherecallto.
            // Null and empty values are skipped.
            feedOrderIds = ArrayList()

            // Собираем номера телефонов заказа
            phoneCell?.let {
                if (it.isNotEmpty()) {
                    feedOrderIds?.add(it)
                }
            }

            phoneHome?.let {
                if (it.isNotEmpty()) {
                    feedOrderIds?.add(it)
                }
            }

            statusText?.let {
                if (it.isNotEmpty()) {
                    feedOrderIds?.add(it)
                }
            }

            // Guarantees the list is never empty, so the adapter always has at least one row and
            // the driver_like check below always sees a non-empty list.
            if (feedOrderIds?.size == 0) {
                feedOrderIds?.add(ValtavanApplication.getContext()
                    .getString(R.string.phone_not_specified))
            }

            //Проверяем на дополнительные опции
            val constraints = ArrayList<String>()

            // pref flags read here: "driver_like", "no_payment_complaint" and "urg". Unknown flags
            // are ignored.
            if (jobObject.pref != null) {
                constraints.addAll(jobObject.pref)
            }

            if (constraints.contains("driver_like") && feedOrderIds?.size != 0) {
                driverLike = true
            }
            if (constraints.contains("no_payment_complaint")) {
                complaintLayout?.visibility = View.VISIBLE
            } else {
                complaintLayout?.visibility = View.GONE
            }
            if (constraints.contains("urg")) {
                fireIcon?.visibility = View.VISIBLE
            } else {
                fireIcon?.visibility = View.GONE
            }
            // Only an explicit false shows the call-to-client row. A null value hides it like
            // true.
            if (jobObject.isonline == false) {
                callToClientLayout?.visibility = View.VISIBLE
            } else {
                callToClientLayout?.visibility = View.GONE
            }

            //Добавляем телефоны к списку
            adapter =
                PhoneNumbersAdapter(activity, feedOrderIds, jobObject, driverLike)
            val adapterCount = adapter!!.getCount()
            if (adapterCount != null) {
                // Clears earlier rows so rebinding does not duplicate phone entries. One row is
                // added per entry of feedOrderIds, and no recycled view is passed.
                footerLayout?.removeAllViews()
                for (i in 0 until adapterCount) {
                    footerLayout?.addView(adapter?.getView(i, null, null))
                }
            }

            // Always hidden once an order has been bound.
            clearRipple?.visibility = View.GONE
        }
    }

}
