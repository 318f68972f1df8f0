package app.driver

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ResultCallback
import app.common.ServerUrls
import app.device.FeedHelper
import api.ApiClientProvider
import api.ApiService
import com.andexert.library.RippleView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.companions.CompanionOrderApi
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter
import kz.valtavan.aparupassenger.utils.AlertDialogHelper
import kz.valtavan.aparupassenger.utils.CorpOrderView
import retrofit2.Response
import retrofit2.Call
import retrofit2.Retrofit
import androidx.appcompat.app.AlertDialog

/**
 * Shows a single feed order taken from the "feedOrder" argument, with its route, prices,
 * timestamps and action buttons. The fragment registers itself as the click listener for most of
 * those buttons.
 */
class DriverInfoFragment : Fragment(), View.OnClickListener, ScoreItemsAdapter.OnScoreItemCheckedListener {

    private var fromLayout: LinearLayout? = null
    private var fromTextView: TextView? = null
    private var toTextView: TextView? = null

    private var clientNameTextView: TextView? = null
    private var priceTextView: TextView? = null
    private var luggageTextView: TextView? = null
    private var transferTextView: TextView? = null
    private var registrationTextView: TextView? = null
    private var regTimeTextView: TextView? = null
    private var actTimeTextView: TextView? = null
    private var meetingTimeTextView: TextView? = null
    private var bonusOrderTextView: TextView? = null
    private var markupTextView: TextView? = null
    private var markup2TextView: TextView? = null
    private var created_on: TextView? = null
    private var corpOrderView: CorpOrderView? = null
    private var autoClassTextView: TextView? = null
    private  var passenger_count: TextView? = null
    private  var stockTextView:TextView? = null
    private var quanetroButtonsLayout: LinearLayout? = null
    private var likeDislikeRipple: RippleView? = null
    private var likeLayout: LinearLayout? = null
    private var disLikeLayout: LinearLayout? = null
    private var likeButton: LinearLayout? = null
    private var dislikeButton: LinearLayout? = null
    private var likeImageView: ImageView? = null
    private var disLikeImageView: ImageView? = null
    private var likeDislikeLayout: LinearLayout? = null
    private var quanetroButtonsCardView: CardView? = null
    private var quanetroDoneButtonCardView: CardView? = null
    private var auctionPriceTextView: TextView? = null
    private var auctionTextView: TextView? = null
    private var arguments: Bundle? = null
    private var phoneDriverNumberTextView: TextView? = null
    private var dispetchTextView: TextView? = null

    private var cancel_button: RippleView? = null
    private var order_button: RippleView? = null
    private var order: FeedOrderModel? = null
    private var order_more: RippleView? = null
    private var complete_auction_button: RippleView? = null
    private var invalidAddressView: RippleView? = null

    private var fabOnMapImageView: FloatingActionButton? = null
    private var cardInfoLayout: LinearLayout? = null

    private var destLayout: LinearLayout? = null
    private var driverPhoneLayout: RelativeLayout? = null
    private var passengerLayout: LinearLayout? = null
    private var moneyLayout: LinearLayout? = null
    private var meetingTimeLayout: LinearLayout? = null
    private var autoClassLayout: LinearLayout? = null
    private var descriptionLayout: LinearLayout? = null
    private var regularClientLayout: LinearLayout? = null
    private var soberLayout: LinearLayout? = null
    private var stockLayout: LinearLayout? = null
    private var markupLayout: RelativeLayout? = null

    private var complaintlayout: LinearLayout? = null
    private var callToClientLayout: LinearLayout? = null

    private var intermediatePointsLayout: LinearLayout? = null

    private var intermediatePoints2Layout: LinearLayout? = null
    private var intermediatePoints3Layout: LinearLayout? = null

    private var intermediate1TextView: TextView? = null
    private var intermediate2TextView: TextView? = null
    private var intermediate3TextView: TextView? = null

    private var hourlyView: TextView? = null
    private var perHourSecondTextView: TextView? = null
    private var descriptionTextView: TextView? = null
    private lateinit var toolbar: Toolbar
    private var second_btn_layout_complain: RippleView? = null
    private var third_btn_layout_complain: RippleView? = null
    private var regImageView: ImageView? = null
    private var actImageView: ImageView? = null
    private var classImage: ImageView? = null
    private var cashlessLogo: ImageView? = null
    private var kaspiPayImage: LinearLayout? = null
    private var btnNightMode: TextView? = null

    private  var deleteLayout: LinearLayout? = null
    private  var newMarkupText: TextView? = null
    private  var closeStopAuto: TextView? = null
    private var thirdButtonText: TextView? = null
    private var amountValueTextView: TextView? = null
    private var fireIcon: ImageView? = null


    private var alertDialog: AlertDialog? = null
    private  var confirm = false

    private var menu: Menu? = null


    private var map_list_index = 0;
    private var token: String? = null
    private var driverInfoReceiver: DriverInfoReceiver? = null
    private var autoPaymentLayout: LinearLayout? = null;

    private var api: ApiService?=null
    private var authToken: String? = null
    private var orderNote: String? = null
    private var cookie: String? = null
    private var user_agent: String = ""
    private lateinit var session: PreferenceStore

    private var gson = GsonBuilder().f().b();
    private var auth: CompanionOrderApi.ApiSession? = null

    /**
     * Assigned only from a wp string longer than one character; until then reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var endpoints: List<FeedOrderModel.Endpoint>


    private var phoneNumbersLayout: LinearLayout? = null
    private var phoneNumbersLayout_: View? = null

    companion object

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When this check fails nothing below runs, so the lateinit session and toolbar stay unset
        // and any member that reads them will throw.
        if (!w0()) return
        session = PreferenceStore(K())
        // The dark-theme preference is read again below to choose drawables, so the two checks
        // must stay on the same flag.
        if (session.isDarkTheme()) {
            K()?.setTheme(R.style.nLiveoDrawer_Dark)
        } else {
            K()?.setTheme(R.style.nLiveoDrawer)
        }


        val homeIcon = e0().getDrawable(R.drawable.back_icon)
        // SRC_ATOP paints only the icon's opaque pixels white, keeping its outline on the toolbar.
        homeIcon.setColorFilter(e0().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        toolbar = view.findViewById(R.id.toolbar_driver2)
        toolbar.setNavigationIcon(homeIcon)
        toolbar.setTitle(e0().getString(R.string.driver_detail))
        toolbar.setTitleTextColor(Color.WHITE)

        toolbar.J(R.menu.payment_complainment_menu)

        menu = toolbar.getMenu()
        setupToolbarMenu()

        toolbar.setNavigationOnClickListener{ sendAcceptBroadcast(this@DriverInfoFragment, it) }



        arguments = I()
        if (arguments != null) {
            // A malformed "feedOrder" string is reported together with its raw text and "statusId"
            // instead of being rethrown. order then stays null and the null check below handles
            // it, the same as when the key is absent.
            try {
                order = gson.fromJson(
                    arguments!!.getString("feedOrder"),
                    FeedOrderModel::class.java
                )
            } catch (e: Exception) {
                ErrorReporter.reportError(
                    e,
                    arguments!!.getString("feedOrder"),
                    arguments!!.getString("statusId")
                );
            }
            // Only the exact value "update" opens the updated-order dialog; an absent or different
            // value does nothing.
            if (arguments!!.getString("alert") != null && arguments!!.getString("alert") == "update") {
                showOrderUpdatedDialog()
            }
            // The flag defaults to false, so the order is refreshed only when the caller sets it
            // explicitly.
            if (arguments!!.getBoolean("createNotification", false)) {
                refreshOrder()
            }
        }
        // Without a parsed order there is nothing to show, so the feed is reloaded and the
        // quanetro finish path runs. All view lookups and listeners after this point are skipped,
        // which leaves every view field null.
        if (order == null) {
            FeedHelper.loadFeedOrdersDefault()
            openFinishQuanetro()
            return
        }

        // endpoints is lateinit and is set only when wp has more than one character, so a null,
        // empty or one-character wp leaves it unset and any later read throws. Two characters is
        // the shortest JSON array, "[]", which gives an empty list.
        if (order!!.wp != null) {
            if (order!!.wp!!.length > 1) {
                endpoints = gson.fromJson<List<FeedOrderModel.Endpoint>>(
                    order!!.wp,
                    object : TypeToken<List<FeedOrderModel.Endpoint>>() {}.type
                )
            }
        }

        token = session.getToken()
        cookie = session.getCookie()
        user_agent = session.getUserAgent()

        // Surrounding whitespace is stripped from the stored token and cookie; null values stay
        // null.
        if (token != null) {
            token = token?.trim()
        }
        if (cookie != null) {
            cookie = cookie?.trim()
        }

        initGraphHopper()
        resetRoute()

        /* TEXT VIEWS */
        fromTextView = view.findViewById(R.id.fromTextView)
        toTextView = view.findViewById(R.id.toTextView)

        clientNameTextView = view.findViewById(R.id.clientNameTextView)

        priceTextView = view.findViewById(R.id.priceTextView)
        luggageTextView = view.findViewById(R.id.luggageTextView)
        transferTextView = view.findViewById(R.id.transferTextView)
        registrationTextView = view.findViewById(R.id.registrationTextView)

        auctionPriceTextView = view.findViewById(R.id.auctionPriceTextView)
        auctionTextView = view.findViewById(R.id.auctionTextView)

        regTimeTextView = view.findViewById(R.id.regTime);
        actTimeTextView = view.findViewById(R.id.actTime);

        bonusOrderTextView = view.findViewById(R.id.bonusOrder)
        markupTextView = view.findViewById(R.id.markup)
        markup2TextView = view.findViewById(R.id.markup2)
        meetingTimeTextView = view.findViewById(R.id.meetingTime)
        dispetchTextView = view.findViewById(R.id.dispetchTextView)
        phoneDriverNumberTextView = view.findViewById(R.id.phoneDriverNumberTextView)
        autoClassTextView = view.findViewById(R.id.autoClassText)
        autoPaymentLayout = view.findViewById(R.id.autoPaymentLayout)
        corpOrderView = view.findViewById(R.id.corpOrderView)
        created_on = view.findViewById(R.id.created_on)


        phoneNumbersLayout = view.findViewById(R.id.phoneNumbersLayout)
        destLayout = view.findViewById(R.id.destLayout)
        passengerLayout = view.findViewById(R.id.passengerLayout)
        moneyLayout = view.findViewById(R.id.moneyLayout)
        meetingTimeLayout = view.findViewById(R.id.meetingTimeLayout)
        autoClassLayout = view.findViewById(R.id.autoClassLayout)

        passenger_count = view.findViewById(R.id.passenger_count)
        stockTextView = view.findViewById(R.id.stockTextView)

        driverPhoneLayout = view.findViewById(R.id.driverPhoneLayout)
        descriptionLayout = view.findViewById(R.id.descriptionLayout)
        regularClientLayout = view.findViewById(R.id.regularClientLayout)
        complaintlayout = view.findViewById(R.id.complaintlayout)
        callToClientLayout = view.findViewById(R.id.callToClientLayout)
        soberLayout = view.findViewById(R.id.soberLayout)
        stockLayout = view.findViewById(R.id.stockLayout)
        markupLayout = view.findViewById(R.id.markupLayout)
        fromLayout = view.findViewById(R.id.fromLayout)

        intermediatePointsLayout = view.findViewById(R.id.intermediatePointsCL)
        intermediate1TextView = view.findViewById(R.id.intermediate1TextView)
        intermediate2TextView = view.findViewById(R.id.intermediate2TextView)
        intermediate3TextView = view.findViewById(R.id.intermediate3TextView)

        intermediatePoints2Layout = view.findViewById(R.id.intermediatePoints2CL)
        intermediatePoints3Layout = view.findViewById(R.id.intermediatePoints3CL)
        descriptionTextView = view.findViewById(R.id.descripTextView)
        perHourSecondTextView = view.findViewById(R.id.isPerHourSecond)
        second_btn_layout_complain = view.findViewById(R.id.clientDeclineButton)
        third_btn_layout_complain = view.findViewById(R.id.clientDontRespondButton)

        complete_auction_button = view.findViewById(R.id.transferOrderButton)
        cancel_button = view.findViewById(R.id.secondButton)
        order_button = view.findViewById(R.id.thirdButton)
        order_more = view.findViewById(R.id.tariffButton)
        fabOnMapImageView = view.findViewById(R.id.onMapImageView)
        invalidAddressView = view.findViewById(R.id.invalid_address)

        hourlyView = view.findViewById(R.id.txtIntercityMode2)
        likeDislikeLayout = view.findViewById(R.id.likeDislikeLayout)
        likeDislikeRipple = view.findViewById(R.id.likeDislikeRippleView)
        likeButton = view.findViewById(R.id.likeLayout)
        dislikeButton = view.findViewById(R.id.disLikeLayout)

        likeButton = view.findViewById(R.id.likeButton)
        dislikeButton = view.findViewById(R.id.dislikeButton)
        likeImageView = view.findViewById(R.id.likeIcon)
        disLikeImageView = view.findViewById(R.id.disLikeIcon)
        quanetroButtonsCardView = view.findViewById(R.id.quanetroButtonsCardView)
        quanetroDoneButtonCardView = view.findViewById(R.id.quanetroDoneButtonCardView)
        btnNightMode = view.findViewById(R.id.txtNightMode)
        quanetroButtonsLayout = view.findViewById(R.id.quanetroButtonsLayout)

        regImageView=view.findViewById(R.id.regImage)
        actImageView=view.findViewById(R.id.actImage)
        classImage=view.findViewById(R.id.classIcon)
        cardInfoLayout=view.findViewById(R.id.cardInfoLayout)
        kaspiPayImage=view.findViewById(R.id.kaspiPayLayout)
        cashlessLogo=view.findViewById(R.id.corpClientImg)
        deleteLayout=view.findViewById(R.id.delLayout)

        newMarkupText=view.findViewById(R.id.newMarkupText)
        closeStopAuto=view.findViewById(R.id.closeStopAuto)
        thirdButtonText=view.findViewById(R.id.thirdButtonText)
        amountValueTextView=view.findViewById(R.id.amountValueTextView)
        fireIcon=view.findViewById(R.id.fireIcon)


        cancel_button?.setOnClickListener(this)
        order_button?.setOnClickListener(this)
        second_btn_layout_complain?.setOnClickListener(this)
        third_btn_layout_complain?.setOnClickListener(this)
        complete_auction_button?.setOnClickListener(this)
        order_more?.setOnClickListener(this)
        likeButton?.setOnClickListener(this)
        dislikeButton?.setOnClickListener(this)
        bonusOrderTextView?.setOnClickListener(this)
        bonusOrderTextView?.setOnClickListener(this)
        cardInfoLayout?.setOnClickListener(this)
        stockLayout?.setOnClickListener(this)
        closeStopAuto?.setOnClickListener(this)
        fireIcon?.setOnClickListener(this)

        // The visibility of closeStopAuto and the third-button label are chosen from the same
        // autotake flag, so both branches must change together.
        if(session.getIsAutotakeStart()){
            closeStopAuto?.visibility = View.VISIBLE
            thirdButtonText?.setText(R.string.order_completed_auto)

        }else{
            closeStopAuto?.visibility = View.GONE
            thirdButtonText?.setText(R.string.order_is_fulfilled)
        }


        disLikeImageView?.setColorFilter(ResourcesCompat.d(e0(),R.color.red_light,null))
        applyCardPadding(quanetroButtonsCardView)
        // The same stored dark-theme flag chose the theme above, so the drawables picked here
        // match it.
        if (session.isDarkTheme()) {
            likeLayout?.setBackground(
                ResourcesCompat.f(
                    e0(),
                    R.drawable.rectangle_button_like_full_baby_pink,
                    null
                )
            )

            disLikeLayout?.setBackground(
                ResourcesCompat.f(
                    e0(),
                    R.drawable.rectangle_button_remark_full_pink,
                    null
                )
            )

            regImageView?.setImageDrawable(ResourcesCompat.f(e0(),
                R.drawable.gray_dark_watch,null))
        } else {
            likeLayout?.setBackground(
                ResourcesCompat.f(
                    e0(),
                    R.drawable.rectangle_button_like_stroke_orange,
                    null
                )
            )
            disLikeLayout?.setBackground(
                ResourcesCompat.f(
                    e0(),
                    R.drawable.rectangle_button_remark_store_red,
                    null
                )
            )
            regImageView?.setImageDrawable(ResourcesCompat.f(e0(),R.drawable.gray_watch,null));
        }

        fabOnMapImageView?.setOnClickListener { bindOrder(this@DriverInfoFragment, it) }
        invalidAddressView?.setOnClickListener { onRouteClick(this@DriverInfoFragment, it) }
        // A single listener serves both the registration time and its icon, so tapping either has
        // the same effect.
        val listener = View.OnClickListener { showOrderDetails(this@DriverInfoFragment, it) }

        if(order!=null) {
            try {
                var parts =
                    order!!.createdon.split(" ").toTypedArray()
                // The time part follows the date, separated by a space
                if (parts.size > 1) {
                    regTimeTextView?.text = parts[1]
                }

                regTimeTextView?.setOnClickListener(listener);
                regImageView?.setOnClickListener(listener);

            } catch (e: java.lang.Exception) {
                Log.e("DRIVER", "Registration get time")
            }
        }


        // A fresh ApiSession is made on every view creation and passed to the client that
        // setProfile receives.
        auth= CompanionOrderApi.ApiSession()
        val component: Retrofit = ApiClientProvider.getClient(
            ServerUrls.baseUrl,
            auth)
        setProfile(component)

        api=getRetrofitClient().b(ApiService::class.java)

        if(api!=null){
            // taxiorderid is read through a safe call, so the request goes out with null if order
            // were null.
            val call=api?.getActualizationTime(order?.taxiorderid)

            call?.N(object : ResultCallback<String> {
                override fun b(call: Call<String>, response: Response<String>) {
                    // Only an HTTP 200 with a non-empty body updates anything. Other statuses and
                    // empty bodies leave the act-time label and its listeners untouched.
                    if(response.b()==200){
                        var parts: Array<String>? = null
                        if(response.a()!=null && response.a()!!.isNotEmpty()){
                            try {
                                parts =
                                    response.a()?.split(" ")?.toTypedArray()
                            } catch (e: java.lang.Exception) {
                                Log.e("DRIVER", "Actulization get time")
                            }
                            // The body is read the same way as createdon, with the second
                            // space-separated piece shown. A body without a space still gets the
                            // click listeners but keeps the label text.
                            if (parts != null && parts.size > 1) {
                                actTimeTextView?.text = parts[1]
                            }
                            // The act-time dialog is attached only once a non-empty body has
                            // arrived, so before that, tapping the label or icon does nothing.
                            val listener1 = View.OnClickListener { showActTimeDialog(this@DriverInfoFragment, it ) }
                            actTimeTextView?.setOnClickListener(listener1)
                            actImageView?.setOnClickListener(listener1)

                        }

                    }
                }
            })

        }
        phoneDriverNumberTextView?.setOnClickListener(this)
        showInvalidAddressDialog()
        // rootView is the top of the whole hierarchy this layout belongs to, not
        // phoneNumbersLayout itself.
        phoneNumbersLayout_ = phoneNumbersLayout?.rootView
    }

    private fun showActTimeDialog(fragment: DriverInfoFragment, it: View) {
        val title = fragment.l0(R.string.close);
        // The message puts the act-time label and the order's full createdon value on separate
        // lines. It shows createdon, not the fetched actualization time.
        val message =
            fragment.l0(R.string.act_time) + '\n' + fragment.order?.createdon
        AlertDialogHelper.showAlert(R.layout.standart_alert_dialog, title, message, null, fragment.K())
    }





}
