/*
 * Shows a draggable floating window over other apps that displays the ride's total price and opens
 * DriverInfoOrderSecondActivity when tapped. The constructor builds the view, its layout
 * parameters and the window manager once. After that, show() adds that same view to the window
 * manager and hide() removes it. changeTotalPrice() rewrites the price text on the main thread.
 * Each window call is wrapped so that a thrown exception goes to ErrorReporter instead of
 * escaping.
 */
package app.driver

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.TextView
import app.click.ClickCallback
import app.click.ClickDebouncer
import app.common.ErrorReporter
import app.common.QuanetroBridge
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity

class QuanetroOverlayWindow(_context: Context) {
    private lateinit var overlayView: View
    private lateinit var overlayParams: LayoutParams
    private lateinit var windowManager: WindowManager
    private lateinit var layoutInflater: LayoutInflater
    /**
     * Set true only after addView succeeds in show() and false only after removeView succeeds in
     * hide(); it is readable from outside but written only here.
     */
    var isAttached: Boolean = false
        private set

    /**
     * Stays null until setupView() finds the totalPrice view, and changeTotalPrice() skips its
     * update while it is null.
     */
    private var priceText: TextView? = null
    private val context: Context = _context

    init {
        setupView()
    }

    fun changeTotalPrice(state: QuanetroBridge.QuanetroState) {
        // The fixed price wins unless it is missing or "-1". For example, total_fix_price "-1"
        // with total_amount "1500" shows "1500 ₸", while total_fix_price "2000" shows "2000 ₸"
        // whatever the amount is.
        val price = if (state.getValue("total_fix_price") != null && state.getValue("total_fix_price") != "-1")
            state.getValue("total_fix_price")
        else state.getValue("total_amount")
        // A missing or empty price leaves the current text as it is.
        if (price != null && price != "") {
            Log.d("TEST", "prise: $price")
            // The text and the window layout are changed on the main thread, since views may only
            // be touched there. updateViewLayout throws if the view is not currently added, and
            // the catch reports that.
            MainScope().launch {
                try {
                    if (priceText != null) {
                        priceText!!.text = "$price ₸"
                        windowManager.updateViewLayout(overlayView, overlayParams)
                    }
                }catch (e:Exception)
                {
                    ErrorReporter.reportError(e)
                }
            }
        }
    }


    fun hide() {
        try {
            // Looks up the window manager again rather than using the field; isAttached is cleared
            // only if removeView did not throw.
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.removeView(overlayView)
            overlayView.invalidate()
            isAttached = false
            val clearViews: ViewGroup? = overlayView.parent as? ViewGroup
            clearViews?.removeAllViews()
        }catch (e:Exception){
            ErrorReporter.reportError(e)
        }
    }

    fun setupView() {
        // The fields are set up only on API 26 and later, where TYPE_APPLICATION_OVERLAY exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // FLAG_NOT_FOCUSABLE keeps key input going to whatever is underneath, and TRANSLUCENT
            // lets the layout's transparent parts show through.
            overlayParams =
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_APPLICATION_OVERLAY,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                )

            layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            overlayView = layoutInflater.inflate(R.layout.quanetro_overlay_view, null)

            priceText = overlayView.findViewById(R.id.totalPrice)

            // With CENTER gravity, x and y are offsets from the screen centre, so 0,0 places the
            // overlay in the middle and dragging moves it by changing these offsets.
            overlayParams.gravity = Gravity.CENTER
            overlayParams.x = 0
            overlayParams.y = 0
            // Lets the overlay be dragged around the screen
            overlayView.setOnTouchListener(object : View.OnTouchListener {
                private var touchX = 0f
                private var touchY = 0f
                private var startX = 0
                private var startY = 0
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        // Remembers where the window and the finger were when the touch began, so
                        // each move is measured from this point rather than from the previous
                        // move.
                        MotionEvent.ACTION_DOWN -> {
                            startX = overlayParams.x
                            startY = overlayParams.y
                            touchX = event.rawX
                            touchY = event.rawY
                        }
                        MotionEvent.ACTION_MOVE -> {
                            try {
                                // Example: the window starts at x 0 and the finger goes down at
                                // rawX 100; a move to rawX 160 sets x to 0 + 60 = 60, and a later
                                // move to rawX 130 sets x to 30.
                                overlayParams.x = startX + (event.rawX - touchX).toInt()
                                overlayParams.y = startY + (event.rawY - touchY).toInt()
                                windowManager.updateViewLayout(overlayView, overlayParams)
                            }catch (e:Exception){
                                ErrorReporter.reportError(e)
                            }
                        }
                    }
                    // Returning false leaves the event to the view's own handling, so a tap still
                    // reaches the click listener set below.
                    return false
                }
            })
            overlayView.setOnClickListener(ClickDebouncer(object : ClickCallback {
                override fun onClick(v: View) {
                    val myIntent = Intent(
                        context,
                        DriverInfoOrderSecondActivity::class.java
                    )
                    // NEW_TASK is needed because the activity is started from a context that need
                    // not be an Activity.
                    myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(myIntent)
                }

                override fun onBlocked(v: View) {

                }

            }))
            overlayParams.gravity = Gravity.CENTER

            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }

    fun show() {
        try {
            // A window token or a parent means the view is already in a window, so adding it a
            // second time is skipped.
            if (overlayView.windowToken != null)
                return
            if (overlayView.parent != null)
                return
            windowManager.addView(overlayView, overlayParams)
            isAttached = true
        } catch (exc: Exception) {
            ErrorReporter.reportError(exc)
        }
    }
}
