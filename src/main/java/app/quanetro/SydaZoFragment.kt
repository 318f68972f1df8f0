/*
 * Shows an incoming order offer as a bottom-sheet dialog and lets the driver accept or reject it
 * before a countdown runs out. onViewCreated looks up the views, wires both buttons to onClick,
 * creates a SydaZoViewModel and starts collecting its state, then asks it to load the offer from
 * the fragment arguments. A Success state goes to bindOffer, which fills in the distance,
 * addresses, markup, comment and order-type badge, then starts a 30-second timer. Accept, reject
 * and timer expiry each report to the activity-scoped QuanetroEventViewModel, dispose the timer
 * and dismiss the dialog; on expiry the dismiss happens only while the fragment is resumed.
 */
package app.quanetro

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.data.SydaZoData
import app.data.QuanetroData
import app.device.ResultCodes
import app.device.TextFormatter
import app.sydazo.SydaZoViewModel
import app.sydazo.QuanetroEventViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yandex.metrica.YandexMetrica
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.FeedModel
import org.json.JSONArray
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch

/**
 * Фрагмент отображения окна приема заказа
 *
 */
class SydaZoFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Holds the subscription made by startTimer. It is disposed on accept, on reject, on expiry
     * and in onDestroyView, so no later tick can call back into a dismissed fragment.
     */
    private var timerDisposable: Disposable? = null

    /**
     * Scoped to the host activity through activityViewModels, so accept, reject and timeout events
     * reach code outside this dialog.
     */
    val orderViewModel: QuanetroEventViewModel by activityViewModels()

    private var from: TextView? = null

    private var fromTextView: TextView? = null

    private var markupTextView: TextView? = null

    private var to: TextView? = null

    private var comment: TextView? = null

    private var orderType: TextView? = null

    private var timer: TextView? = null

    private var orderTypeImageView: ImageView? = null

    private var commentImageView: ImageView? = null

    private var acceptButton: Button? = null

    private var rejectButton: Button? = null

    /**
     * Assigned in onViewCreated. bindOffer, onClick and onTimerTick all read it, so any of them
     * running before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelSydaZo: SydaZoViewModel

    /**
     * Set in onResume and cleared in onPause; onTimerTick checks it before calling dismiss.
     */
    private var resumed: Boolean = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = View.inflate(context, R.layout.offer_order_panel, null)

        view.setBackgroundResource(R.drawable.rounded_dialog_new)

        return view
    }

    @SuppressLint("SetTextI18n")
    fun bindOffer(offerFeedOrder: QuanetroData.OfferFeedOrder) {
        // Formats with Russian grouping and a decimal comma, so a distance of 1234.5 is shown as
        // "1 234,5".
        val formattedDistance = NumberFormat.getInstance(Locale("ru", "RU")).format(offerFeedOrder.distance)

        fromTextView?.text = getString(R.string.from_point_of_arrival, formattedDistance)

        val feedModel: FeedModel? = offerFeedOrder.feedModel
        feedModel?.let { feed ->
            val wpStr: String = feed.wp_str
            Log.d("WPSTR", wpStr)

            try {
                // wp_str must be a JSON array of objects with a "str" key. The first element gives
                // the pickup address and the last gives the destination, so a one-element array
                // shows the same address twice. A parse error or a missing key leaves both address
                // views unchanged.
                val json = JSONArray(wpStr)
                val addressFrom = json.getJSONObject(0).getString("str")
                val addressTo = json.getJSONObject(json.length()-1).getString("str")

                from?.text = viewModelSydaZo.trimWayAtArrow(addressFrom)
                to?.text = viewModelSydaZo.trimWayAtArrow(addressTo)
            } catch (e: Exception) { }

            var markup = feed.markup
            // A null, zero or negative markup hides the view.
            if (markup != null && markup > 0) {
                markupTextView?.text = "$markup"
                markupTextView?.visibility = View.VISIBLE
            } else {
                markupTextView?.text = ""
                markupTextView?.visibility = View.GONE
            }

            var detail = feed.details

            // Hides the comment text and its icon together when details are null or empty.
            if (detail != null && detail.isNotEmpty()) {
                comment?.text = detail
                commentImageView?.visibility = View.VISIBLE
                comment?.visibility = View.VISIBLE
            } else {
                comment?.text = ""
                comment?.visibility = View.GONE
                commentImageView?.visibility = View.GONE
            }


            // The order of the branches sets precedence: ordertypeid 3 or 4 wins over autotypeid,
            // which wins over autoclassid. For example, ordertypeid 3 with autotypeid 6 shows the
            // delivery badge.
            if (feed.ordertypeid != null && feed.ordertypeid == 3) {
                orderTypeImageView?.setImageDrawable(context?.getDrawable(R.drawable.delivery_orange))
                orderType?.text = context?.resources?.getString(R.string.delivery)
                orderTypeImageView?.visibility = View.VISIBLE
                orderType?.visibility = View.VISIBLE

            } else if(feed.ordertypeid != null && feed.ordertypeid == 4) {
                // For ordertypeid 4 the icon is cleared but the image view stays visible next to
                // the text.
                orderTypeImageView?.setImageDrawable(null)
                orderType?.text = context?.resources?.getString(R.string.sober_driver)
                orderTypeImageView?.visibility = View.VISIBLE
                orderType?.visibility = View.VISIBLE

            } else if (feed.autotypeid != null && feed.autotypeid == 2) {
                orderTypeImageView?.setImageDrawable(context?.getDrawable(R.drawable.vector_drawable_universal_icon))
                orderType?.text = context?.resources?.getString(R.string.car_type_2)
                orderTypeImageView?.visibility = View.VISIBLE
                orderType?.visibility = View.VISIBLE

            } else if(feed.autotypeid != null && feed.autotypeid == 6) {
                orderTypeImageView?.setImageDrawable(context?.getDrawable(R.drawable.ic_minivan))
                orderType?.text = context?.resources?.getString(R.string.car_type_6)
                orderTypeImageView?.visibility = View.VISIBLE
                orderType?.visibility = View.VISIBLE

            } else if(feed.autoclassid != null && feed.autoclassid == ResultCodes.economPlusAutoClass())
            {
                orderTypeImageView?.setImageDrawable(context?.getDrawable(R.drawable.ic_econom_plus))
                orderType?.text = context?.resources?.getString(R.string.car_type_1)
                orderTypeImageView?.visibility = View.VISIBLE
                orderType?.visibility = View.VISIBLE

            } else if(feed.autoclassid != null && ( feed.autoclassid == ResultCodes.comfortAutoClass() || feed.autoclassid == ResultCodes.comfortExtraAutoClass() ))
            {
                orderTypeImageView?.setImageDrawable(context?.getDrawable(R.drawable.ic_comfort))
                orderType?.text = context?.resources?.getString(R.string.car_type_1)
                orderTypeImageView?.visibility = View.VISIBLE
                orderType?.visibility = View.VISIBLE

            }  else {
                orderTypeImageView?.visibility = View.GONE
                orderType?.visibility = View.GONE
                orderType?.text = ""
            }
        }

        // The countdown starts after every bind, including when feedModel is null and nothing else
        // was filled in.
        startTimer(30)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        fromTextView = view.findViewById(R.id.fromPointTextView)
        from = view.findViewById(R.id.adressFromTextViewOOP)
        markupTextView = view.findViewById(R.id.markupTextViewOOP)
        to = view.findViewById(R.id.adressToTextViewOOP)
        comment = view.findViewById(R.id.commentTextViewOOP)
        orderType = view.findViewById(R.id.orderTypeTextViewOOP)
        timer = view.findViewById(R.id.timerTextViewOOP)
        orderTypeImageView = view.findViewById(R.id.orderTypeImageViewOOP)
        commentImageView = view.findViewById(R.id.commentImageViewOOP)
        acceptButton = view.findViewById(R.id.acceptButtonOOP)
        rejectButton = view.findViewById(R.id.rejectButtonOOP)

        acceptButton?.setOnClickListener(this)
        rejectButton?.setOnClickListener(this)

        // Built directly rather than through a ViewModel provider, so each new view gets its own
        // instance and SydaZoData.
        viewModelSydaZo = SydaZoViewModel(SydaZoData())
        // Collection is tied to viewLifecycleOwner, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModelSydaZo.state.collect { state ->
                onOrderState(state)
            }
        }

        YandexMetrica.reportEvent("orderInQuanetroShow")

        // Without arguments nothing is loaded. The panel then stays blank and the timer never
        // starts.
        arguments?.let { viewModelSydaZo.loadSydaZo(it) }
    }



    override fun onClick(view: View) {
        when (view.id) {
            R.id.acceptButtonOOP -> {
                val bundle = Bundle()
                // If the feed model or taxiorderid is null, the bundle goes out empty. The id is
                // narrowed with toInt before it is stored.
                val model: FeedModel? = viewModelSydaZo.sydaZoData.offerFeedOrder?.feedModel
                model?.let {
                    it.taxiorderid?.let { id ->
                        bundle.putInt("taxiorderid", id.toInt())
                    }
                }
                orderViewModel.onAcceptSydaZo(
                    bundle
                )
                // Disposing before dismiss stops a pending tick from also sending
                // onSydaZoTimeFinished after the offer was accepted.
                timerDisposable?.dispose()

                dismiss()
            }

            R.id.rejectButtonOOP -> {
                orderViewModel.onRejectOffer()
                // As with accept, the reject event goes out before the timer is stopped and the
                // dialog closes.
                timerDisposable?.dispose()
                dismiss()
            }
        }
    }

    private fun onTimerError(err: Throwable) {
        // Timer errors are ignored
    }

    private fun updateTimer(secondsLeft: Long) {
        // secondsLeft counts seconds, while the formatter takes milliseconds, so 18 becomes
        // 18000.
        val time: String = TextFormatter.millisToMinSec(secondsLeft * 1000)
        timer?.text = time
    }


    private fun onTimerTick(lifeTime: Int, writeOff: Long) {
        // Observable.interval emits 0 one second after subscription. With lifeTime 30 the first
        // tick shows 30 seconds left, and writeOff 30 (about 31 seconds in) gives remaining 0,
        // which takes the expiry branch.
        val remaining = lifeTime - writeOff
        if (remaining > 0) {
            updateTimer(remaining)
        } else {
            val bundle = Bundle()
            // Builds the same taxiorderid bundle as the accept path, so the activity gets the
            // order id on timeout too.
            val model: FeedModel? = viewModelSydaZo.sydaZoData.offerFeedOrder.feedModel
            model?.let {
                it.taxiorderid?.let { id ->
                    bundle.putInt("taxiorderid", id.toInt())
                }
            }

            orderViewModel.onSydaZoTimeFinished(
                bundle
            )

            // The timer is disposed and the timeout is reported even while paused, but in that
            // case the dialog is left open.
            timerDisposable?.dispose()
            if (resumed) {
                dismiss()
            }
        }
    }

    fun showToast(err: String?) {
        // Uses the fragment's context, so calling it after detach passes a null context to Toast.
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
    }

    override fun getTheme(): Int {
        return R.style.NoBackgroundDialogTheme
    }

    fun onOrderState(state: SydaZoViewModel.SydaZoState) {
        // Idle and any other states leave the panel unchanged.
        when (state) {
            is SydaZoViewModel.SydaZoState.Idle -> Unit

            is SydaZoViewModel.SydaZoState.Success -> {
                bindOffer(state.offerFeedOrder)
            }

            is SydaZoViewModel.SydaZoState.Error -> {
                showToast(state.error)
            }

            else -> Unit
        }
    }


    fun startTimer(lifeTime: Int) {
        // Each tick calls onTimerTick with the same lifeTime and the value emitted for that tick;
        // ticks are delivered on the scheduler passed to observeOn.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { writeOff: Long ->
                    onTimerTick(lifeTime, writeOff)
                }
            ) { err: Throwable ->
                onTimerError(err)
            }
    }


    override fun onDestroyView() {
        // Stops the ticks before the view and its TextViews go away, since updateTimer writes to
        // them on the main thread.
        timerDisposable?.dispose()
        super.onDestroyView()
    }
}
