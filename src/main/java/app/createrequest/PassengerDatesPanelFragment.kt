/*
 * Shows a bottom sheet where a passenger picks a trip date and time from lists grouped by day, and
 * sends the choice back through a fragment result. Trip data, route checks and selection state
 * live in an activity-scoped view model. The fragment passes it the launch arguments and asks it
 * to check the route whenever a date is tapped or the first dates arrive. It then redraws from the
 * states the view model publishes. A tapped date is tracked by a group index stored in the view
 * model and an item index kept here, with the view model's preselected id as a fallback. The
 * select button, pinned under the sheet, either returns the chosen date or prompts for one, while
 * a no-routes state returns a failure result instead.
 */
package app.createrequest

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.DateTripsPassenger
import minibus.request.PassengerDatesPanelViewModel
import minibus.request.PassengerDatesPanelViewModel.DatesState

class PassengerDatesPanelFragment : BottomSheetDialogFragment() {
    private val viewModel: PassengerDatesPanelViewModel by activityViewModels()

    private lateinit var recyclerViewMain: RecyclerView
    private lateinit var closeButton: ImageView
    /**
     * Index of the date tapped in this panel within the selected day group; -1 means nothing has
     * been tapped yet, and then the view model's selectId is used instead.
     */
    private var selectedIndex = -1
    private var alertDialog: AlertDialog? = null
    private var savedState: Bundle? = null
    private lateinit var buttonsView: View
    /**
     * Screen density used to turn dp sizes into pixels; it stays 0 until onViewCreated sets it, so
     * any layout code that multiplies by it must run after that.
     */
    private var density = 0f
    private lateinit var progressBar: ProgressBar
    /**
     * Runs on the main thread and is tied to the fragment rather than its view; it is cancelled in
     * onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private lateinit var scheduleHeaderTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.select_date_time_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        // Drop the activity-scoped view models once the panel is gone
        activity?.viewModelStore?.clear()
    }

    /**
     * Unchecks every date in every group, changing the view model's lists in place.
     */
    private fun clearCheckedDates(dates: ArrayList<DateTripsPassenger>) {
        dates.forEach { dt ->
            dt.dates.forEach { date ->
                date.checked = false
            }
        }
    }

    /**
     * True when no date in any group is checked, which includes an empty list or groups with no
     * dates.
     */
    fun allDatesUnchecked(dateTrips: ArrayList<DateTripsPassenger>): Boolean {
        return dateTrips.all { dt ->
            dt.dates.none { it.checked }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            savedState = savedInstanceState
        }

        // Arguments are parsed in a coroutine, and the tap index is reset first so no earlier tap
        // index is used against the newly loaded lists.
        this.arguments?.let {
            scope.launch {
                selectedIndex = -1
                viewModel.loadFromBundle(it)
            }
        }

        // Must be read before addButtonsView below, which sizes the buttons bar from it.
        density = resources.displayMetrics.density

        closeButton = view.findViewById(R.id.closeButtonDatesPanel)
        recyclerViewMain = view.findViewById(R.id.recyclerViewMain)
        progressBar = view.findViewById(R.id.progressBarSDTL)
        scheduleHeaderTextView = view.findViewById(R.id.scheduleHeaderTextView)

        closeButton.setOnClickListener(::onCloseButtonClick)
        val routeDetails = viewModel.routeDetails
        scheduleHeaderTextView.text = routeDetails?.schedule_header

        // Sheet setup only runs while a dialog exists, and buttonsView is created inside this
        // branch, so updateDateList and setCommentText depend on it having run.
        dialog?.let {
            val bottomSheetDialog = it as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            )

            val behavior = BottomSheetBehavior.from(bottomSheet!!)

            // The sheet opens collapsed at 350 dp (700 px at density 2.0) and cannot be dragged
            // down to hidden.
            behavior.peekHeight = (350 * density).toInt()
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            behavior.isHideable = false

            val coordinatorLayout = bottomSheetDialog.findViewById<CoordinatorLayout>(R.id.coordinator)
            val frameLayout = bottomSheetDialog.findViewById<FrameLayout>(R.id.container)

            addButtonsView()

            buttonsView.findViewById<Button>(ResourceIds.selectTimeButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view : View?) {

                    // Shows a prompt instead of returning a result when no day group is chosen,
                    // when there is neither a tap nor a preselected id, or when the last route
                    // check found no route.
                    if ((viewModel.selectTypePassenger < 0 || (selectedIndex < 0 && viewModel.selectId < 0)) || !viewModel.isRouteFound) {
                        showToast(context?.resources?.getString(R.string.choose_time))
                    } else {
                        // A group index beyond the loaded lists ends the click silently, with no
                        // prompt and no result.
                        if (viewModel.selectTypePassenger > viewModel.dateTrips.size - 1) {
                            return
                        }
                        // With no tap in this panel, the preselected id is used: selectedIndex -1
                        // and selectId 3 pick dates[3] of the selected group.
                        if (selectedIndex < 0) {
                            selectedIndex = viewModel.selectId
                        }
                        val dt = viewModel.dateTrips[viewModel.selectTypePassenger].dates[selectedIndex]

                        val selectTimeLablePassenger = dt.date_lable_with_day_week
                        val selectTimePassenger = dt.date_time
                        val model = viewModel.routeDetails
                        val messageDatePassenger = if (model != null) model.comment else ""
                        val buttonTitleDatePassenger = if (model != null) model.button_title else ""

                        // Returns the choice and route details to whoever listens on this key;
                        // resultSelectPassengerDates true marks a successful selection.
                        setFragmentResult("requestKeyPassengerDates", bundleOf(
                            "selectIdPassengerDates" to selectedIndex,
                            "selectTimePassengerDates" to selectTimePassenger,
                            "selectTimeLablePassengerDates" to selectTimeLablePassenger,
                            "resultSelectPassengerDates" to true,
                            "selectTypeDatePassenger" to viewModel.selectTypePassenger,
                            "messageDatePassenger" to messageDatePassenger,
                            "buttonTitleDatePassenger" to buttonTitleDatePassenger,
                            "isSuccessTimePassenger" to viewModel.isSuccessTime,
                            "meetPlaceDatePassenger" to viewModel.meetPlace,
                            "priceMeetingAddressDatePassenger" to viewModel.priceMeetingAddress,
                            "CheckRoutePassenger" to viewModel.routeDetailsJson
                        ))
                        dismiss()
                    }
                }
            })
        }

        // States are observed with the view lifecycle, so updates stop once the view is destroyed.
        viewModel.viewState.observe(viewLifecycleOwner) {
            onStateChanged(it)
        }

        recyclerViewMain.layoutManager = LinearLayoutManager(context)
        // Each tap reports the item index, its view, the day group position and a passenger count.
        recyclerViewMain.adapter = DayGroupAdapter { index, view, dayPosition, passengerCount ->
            onDateSelected(index, view, dayPosition, passengerCount)
        }
    }

    /**
     * Moves the checked mark to the tapped date and asks the view model to check the route for
     * that date's time. With no previous selection every date is unchecked; otherwise only the
     * previously selected date is, at the group recorded in selectTypePassenger. The progress bar
     * stays visible until a Loading state hides it. If the fragment has no context, no check is
     * started.
     */
    fun onDateSelected(index: Int, view: View, dayPosition: Int, passengerCount: Int) {
        if (viewModel.selectTypePassenger < 0 || selectedIndex < 0) {
            clearCheckedDates(viewModel.dateTrips)
        } else {
            viewModel.dateTrips[viewModel.selectTypePassenger].dates[selectedIndex].checked = false
        }

        viewModel.selectTypePassenger = dayPosition
        viewModel.selectType = passengerCount
        selectedIndex = index

        val dateTime = viewModel.dateTrips[dayPosition].dates[selectedIndex].date_time
        // A date without a time is sent to the route check as an empty string.
        val safeDateTime = dateTime ?: ""

        progressBar.visibility = View.VISIBLE

        viewModel.dateTrips[dayPosition].dates[index].checked = true
        context?.let { context ->
            viewModel.checkRoute(context, safeDateTime, index, dayPosition, viewModel.isFromMeetPlace)
        }
    }

    /**
     * Maps each view-model state to a UI action; the Loading state is what hides the progress bar
     * shown after a tap.
     */
    fun onStateChanged(state: DatesState) {
        when (state) {
            is DatesState.Idle -> {
                Log.v("log_valtavan_driver", "DatesPanelFragment setState - Loading")
            }

            is DatesState.Loading -> {
                hideProgress()
            }

            is DatesState.Success -> {
                updateDateList(state.dates, state.comment, state.scheduleHeader)
            }

            is DatesState.Init -> {
                applyDates(state.dates, state.comment, state.scheduleHeader)
            }

            is DatesState.Error -> {
                showToast(state.error)
            }

            is DatesState.ShowOffertDialog -> {
                showAlertDialog(state.text)
            }

            is DatesState.OnNoRoutes -> {
                sendErrorResult(state.text)
            }
        }
    }

    /**
     * Closes the panel with a failure result that carries the no-routes text. If the view model
     * already holds a successful time, the state is ignored and the panel stays open.
     */
    fun sendErrorResult(text: String) {

        if (!viewModel.isSuccessTime) {

            setFragmentResult("requestKeyPassengerDates", bundleOf(
                "selectIdPassengerDates" to selectedIndex,
                "selectTypeDatePassenger" to 0,
                "selectTimeLablePassengerDates" to "",
                "resultSelectPassengerDates" to false,
                "selectTypeDatePassenger" to viewModel.selectTypePassenger,
                "messageDatePassenger" to text,
                "buttonTitleDatePassenger" to "",
                "isSuccessTimePassenger" to false,
                "meetPlaceDatePassenger" to viewModel.meetPlace,
                "priceMeetingAddressDatePassenger" to viewModel.priceMeetingAddress,
                "CheckRoutePassenger" to viewModel.routeDetailsJson
            ))
            dismiss()
        }
    }

    /**
     * Used for the first data set: after drawing the list it runs the route check again for the
     * view model's preselected time, id and group, so the button colour and comment reflect that
     * selection.
     */
    private fun applyDates(dates: java.util.ArrayList<DateTripsPassenger>, comment: String, scheduleHeader: String) {
        updateDateList(dates, comment, scheduleHeader)
        context?.let { context ->
            viewModel.checkRoute(context, viewModel.selectTime, viewModel.selectId, viewModel.selectTypePassenger, viewModel.isFromMeetPlace)
        }
    }

    fun showToast(text: String?) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Redraws the list and the button bar from the latest data. An empty list leaves the adapter's
     * previous rows in place. The button is gray while no route is found and orange once one is.
     * The comment under it appears only for a successful time with a chosen group.
     */
    private fun updateDateList(dates: java.util.ArrayList<DateTripsPassenger>, comment: String, scheduleHeader: String) {
        if (allDatesUnchecked(dates)) {
            clearCheckedDates(dates)
        }

        val adapter = recyclerViewMain.adapter
        (adapter as? DayGroupAdapter)?.let {
            if (dates.size > 0) {
                it.setDates(dates)
            }
        }

        if (!viewModel.isRouteFound) {
            buttonsView.findViewById<Button>(ResourceIds.selectTimeButton).background = context?.getDrawable(R.drawable.button_gray_oval)
        } else {
            buttonsView.findViewById<Button>(ResourceIds.selectTimeButton).background = context?.getDrawable(R.drawable.button_orange_oval)
        }

        buttonsView.findViewById<Button>(ResourceIds.selectTimeButton).text = context?.resources?.getString(R.string.select_time_button)

        if (viewModel.isSuccessTime && viewModel.selectTypePassenger >= 0) {
            setCommentText(comment)
        } else {
            setCommentText("")
        }

        scheduleHeaderTextView.text = scheduleHeader
    }

    /**
     * Always makes the message visible, so an empty comment leaves a visible but blank line. The
     * comment is parsed as HTML; from API 24 the flags separate block elements with single line
     * breaks instead of blank lines.
     */
    fun setCommentText(comment: String) {
        buttonsView.findViewById<TextView>(ResourceIds.messageButtonSelect).visibility = View.VISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            buttonsView.findViewById<TextView>(ResourceIds.messageButtonSelect).text =
                Html.fromHtml(comment, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                        or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                        or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                        or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                        or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                        or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                )
        } else {
            buttonsView.findViewById<TextView>(ResourceIds.messageButtonSelect).text = Html.fromHtml(comment)
        }
    }

    /**
     * Pins a 140 dp bar holding the select button and message to the bottom of the dialog's
     * container, outside the sheet, then defers the margin adjustment until after the bar is
     * attached.
     */
    private fun addButtonsView() {
        dialog?.let { dialog ->
            val inflater = dialog.layoutInflater
            buttonsView = inflater.inflate(R.layout.button_select, null)

            val bottomSheetDialog = dialog as BottomSheetDialog
            val coordinatorLayout = bottomSheetDialog.findViewById<CoordinatorLayout>(R.id.coordinator)
            val frameLayout = bottomSheetDialog.findViewById<FrameLayout?>(R.id.container)

            buttonsView = bottomSheetDialog.layoutInflater.inflate(R.layout.button_select, null)
            val buttonsViewParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            buttonsViewParams.height = (140 * density).toInt()
            buttonsViewParams.gravity = Gravity.BOTTOM
            buttonsView.layoutParams = buttonsViewParams
            frameLayout?.addView(buttonsView)

            // Posting runs the adjustment on a later main-thread pass, after the bar has been
            // added to the container.
            buttonsView.post {
                adjustButtonsMargin(coordinatorLayout, frameLayout)
            }
        }
    }

    // Lifts the sheet content so it ends above the pinned buttons
    private fun adjustButtonsMargin(coordinatorLayout: CoordinatorLayout?, frameLayout: FrameLayout?) {
        // The bottom margin is the bar's measured height minus 8 dp, so the sheet overlaps the bar
        // slightly: a 280 px bar at density 2.0 gives 280 − 16 = 264 px.
        val coordinatorParams = coordinatorLayout?.layoutParams as ViewGroup.MarginLayoutParams
        buttonsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val height = buttonsView.measuredHeight
        coordinatorParams.bottomMargin = (height - (8 * density)).toInt()

        frameLayout?.requestLayout()
    }

    /**
     * Dismisses any open dialog before showing a new one with the text in a custom layout, so
     * alertDialog holds at most one at a time.
     */
    fun showAlertDialog(text: String) {
        alertDialog?.dismiss()

        alertDialog = AlertDialog.Builder(context).create()
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.standart_alert_dialog, null)

        alertDialog?.setView(view)

        val buttonClose = view.findViewById<Button>(R.id.close)
        buttonClose?.setOnClickListener(::onAlertCloseClick)
        buttonClose?.text = context?.resources?.getString(R.string.close)

        view.findViewById<TextView>(R.id.textView).text = text

        alertDialog?.show()
    }

    /**
     * Any dialog still open when the fragment resumes is dismissed.
     */
    override fun onResume() {
        super.onResume()
        alertDialog?.dismiss()
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    private fun onAlertCloseClick(view: View) {
        alertDialog?.dismiss()
    }

    private fun onCloseButtonClick(view: View) {
        dismiss()
    }

}
