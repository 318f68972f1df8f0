/*
 * Shows a bottom sheet of driver dates from a view model shared with the activity, lets the user
 * pick one entry, and hands the choice back as a fragment result. onViewCreated copies the
 * arguments into the view model, fixes the sheet's peek height, inserts a button bar into the
 * dialog container, observes the view model state and installs a DayListAdapter. Tapping a date in
 * the adapter calls onDateSelected. It moves the checked flag, stores the selection in the view
 * model, shows progress and asks the view model to load dates. The resulting states come back
 * through onStateChanged to refresh the list, the queue text and the progress bar. The select
 * button publishes the result and dismisses the sheet; selection state lives in the view model, so
 * it outlives this sheet.
 */
package app.dates

import android.os.Bundle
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
import app.common.PreferenceStore
import app.minibus.DriverDatesPanelViewModel
import app.minibus.DriverDatesPanelViewModel.UiState
import app.resources.ResourceIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.DateTripsDriver

class DriverDatesPanelFragment : BottomSheetDialogFragment() {

    private lateinit var recyclerViewMain          : RecyclerView
    private lateinit var buttonsLayout             : View
    private lateinit var progressBar               : ProgressBar
    private lateinit var closeButton               : ImageView
    private val viewModel                          : DriverDatesPanelViewModel
                                        by activityViewModels()
    /**
     * Runs on the main dispatcher and is cancelled in onDestroy, so launched work touches views on
     * the UI thread and stops with the fragment.
     */
    private val scope                              = CoroutineScope(Dispatchers.Main)
    private var isDarkTheme                        : Boolean = false
    /**
     * Set in onViewCreated before any dp-to-pixel conversion; for example, 350 dp at density 2.0
     * becomes 700 px.
     */
    private var density                            : Float = 0.0f
    private var savedState                         : Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.select_date_time_layout, container, false)

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * Loading only logs and leaves the progress bar as it is. SuccessQueueText updates only the
     * queue text, without touching the list or the progress bar.
     */
    fun onStateChanged(state: UiState) {
        if (state is UiState.Loading) {
            Log.v("log_rideco_driver", "DriverDatesPanelViewModel setState - Loading")
        } else if (state is UiState.Empty) {
            hideProgress()
        } else if (state is UiState.Success) {
            hideProgress()
            updateTripsAndQueue(state.dateTrips, state.countQueueText)
        } else if (state is UiState.SuccessQueueText) {
            showQueueCount(state.countQueueText)
        } else if (state is UiState.Error) {
            hideProgress()
            showToast(state.error)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            savedState = savedInstanceState
        }

        // After the arguments are loaded, selectId is reset to -1, meaning no entry is known by
        // index. onDateSelected then clears every check, and onSelectClick falls back to
        // findSelectedIndex.
        arguments?.let { args ->
            scope.launch {
                viewModel.loadValuesFromBundle(args)
                viewModel.selectId = -1
            }
        }

        val preferenceStore = PreferenceStore(context)
        isDarkTheme = preferenceStore.isDarkTheme()

        density = requireContext().resources.displayMetrics.density

        closeButton = view.findViewById(R.id.closeButtonDatesPanel)
        recyclerViewMain = view.findViewById(R.id.recyclerViewMain)
        progressBar = view.findViewById(R.id.progressBarSDTL)

        // The host dialog is a BottomSheetDialog, whose design_bottom_sheet FrameLayout is the
        // view that BottomSheetBehavior attaches to.
        dialog?.let { dialogTemp ->
            val bottomSheet = dialogTemp.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behaviour = BottomSheetBehavior.from            (bottomSheet)

            // The sheet opens collapsed at 350 dp and cannot be hidden by swiping, so it is closed
            // through the close button or the select button.
            behaviour.peekHeight = (350 * density).toInt()
            behaviour.state = BottomSheetBehavior.STATE_COLLAPSED
            behaviour.isHideable = false

            val bottomSheetDialog = dialogTemp as BottomSheetDialog
            val coordinator = bottomSheetDialog.findViewById<CoordinatorLayout>(R.id.coordinator)
            val container = bottomSheetDialog.findViewById<FrameLayout>(R.id.container)
            // This call assigns the lateinit buttonsLayout, so it must run before the select
            // button lookup below and before any state handler runs.
            addButtonsToSheet(true)

            val selectButton = buttonsLayout.findViewById<Button>(ResourceIds.selectTimeButtonDBS)
            selectButton.setOnClickListener { v ->
                onSelectClick(v)
            }
        }

        closeButton.setOnClickListener { v ->
            onCloseClick(v)
        }

        // Observation starts only after progressBar and buttonsLayout are assigned, because the
        // state handlers write to both.
        viewModel.state.observe(viewLifecycleOwner, ::onStateChanged)

        recyclerViewMain.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter reports the entry index within its group, the tapped view, the group index
        // and that entry's queue text.
        recyclerViewMain.adapter = DayListAdapter({ selectId: Int, view: View, dateType: Int, countQueueText: String ->
            onDateSelected(selectId, view, dateType, countQueueText)
        }, isDarkTheme)
    }

    /**
     * If both stored indexes are non-negative, only the previously checked entry is unchecked.
     * Otherwise every flag is cleared, because the old check could be anywhere.
     */
    fun onDateSelected(selectId: Int, view: View, dateType: Int, countQueueText: String) {
        if (viewModel.dateType >= 0 && viewModel.selectId >= 0) {
            viewModel.dates[viewModel.dateType].dates[viewModel.selectId].checked = false
        } else {
            clearDatesSelection(viewModel.dates)
        }

        viewModel.dateType = dateType
        viewModel.countQueueText = countQueueText
        viewModel.selectId = selectId

        // The time is taken from the newly stored indexes. In the case below, a 10-character value
        // with no colon at group 0, entry 0 yields "". The same value at group 1, or any
        // 16-character value, is kept as is.
        val dateTime = viewModel.dates[viewModel.dateType].dates[viewModel.selectId].date_time
        val dateLable = viewModel.dates[viewModel.dateType].dates[viewModel.selectId].date_lable
        // The first entry of the first day without a full date-time or a time part means "no specific time"
        val selectTime = if (
            viewModel.selectId != 0
            || viewModel.dateType != 0
            || dateTime.length == 16
            || dateTime.indexOf(":") > 0) {
            dateTime
        } else {
            ""
        }
        viewModel.dates[dateType].dates[selectId].checked = true
        viewModel.selectTime = selectTime

        buttonsLayout.findViewById<TextView>(ResourceIds.countQueueTextDBS).text = countQueueText
        // The progress bar is hidden when an Empty, Success or Error state arrives.
        progressBar.visibility = View.VISIBLE

        updateTripsAndQueue(viewModel.dates, countQueueText)

        // The load is skipped when the fragment has no context. An empty selectTime is passed on
        // unchanged for the "no specific time" entry.
        context?.let {
            viewModel.loadDates(
                viewModel.fromLocality,
                viewModel.toLocality,
                selectTime,
                dateLable,
                it)
        }
    }

    fun showToast(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    private fun clearDatesSelection(dates: ArrayList<DateTripsDriver>) {
        for (datesTemp in dates) {
            for (date in datesTemp.dates) {
                date.checked = false
            }
        }
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }

    /**
     * Requires at least two characters, so both null and the "" set for the first entry lead to
     * the choose_time toast instead of a result.
     */
    private fun onSelectClick(view: View?) {
        val selectTimeTemp = viewModel.selectTime
        if (selectTimeTemp != null && selectTimeTemp.length >= 2) {

            // With a known index, the label and the time are read again from the entry, so the
            // full date_time replaces what onDateSelected stored.
            val select = viewModel.selectId >= 0
            if (select) {
                viewModel.selectTimeLabel = viewModel.dates[viewModel.dateType]
                    .dates[viewModel.selectId].date_lable_with_day_week

                viewModel.selectTime = viewModel.dates[viewModel.dateType]
                    .dates[viewModel.selectId].date_time
            }

            // A negative index here means nothing was tapped since the arguments were loaded, so
            // the view model locates the checked entry itself.
            if (viewModel.selectId < 0) {
                viewModel.selectId = viewModel.findSelectedIndex()
            }

            // The receiving listener must register under this request key and read these bundle
            // keys.
            setFragmentResult(
                "requestKeyDriverDates",
                bundleOf(
                    "selectIdDriver" to viewModel.selectId,
                    "selectTimeDriver" to viewModel.selectTime,
                    "selectTimeLableDriver" to viewModel.selectTimeLabel,
                    "countQueueDriver" to viewModel.countQueueText,
                    "selectDriverDateType" to viewModel.dateType
                )
            )

            dismiss()

        } else {
            showToast(context?.resources?.getString(R.string.choose_time))
        }
    }
    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun showQueueCount(text: String) {
        buttonsLayout.findViewById<TextView>(ResourceIds.countQueueTextDBS).text = text
    }

    /**
     * An empty list leaves the adapter's current data in place. The button background follows the
     * same two-character rule as onSelectClick: gray means pressing it will only show a toast,
     * orange means it will return a result.
     */
    private fun updateTripsAndQueue(dates: ArrayList<DateTripsDriver>, countQueueText: String) {
        val adapter = recyclerViewMain.adapter as? DayListAdapter
        if (adapter != null && dates.size > 0) {
            adapter.setDates(dates)
        }

        if (viewModel.selectTime == null || viewModel.selectTime!!.length < 2) {
            val selectButton = buttonsLayout.findViewById<Button>(ResourceIds.selectTimeButtonDBS)

            selectButton.background = context?.getDrawable(R.drawable.button_gray_oval)
        } else {
            val selectButton = buttonsLayout.findViewById<Button>(ResourceIds.selectTimeButtonDBS)
            selectButton.background = context?.getDrawable(R.drawable.button_orange_oval)
        }

        buttonsLayout.findViewById<TextView>(ResourceIds.countQueueTextDBS).text = countQueueText
    }

    private fun addButtonsToSheet(isShowButtonSelect: Boolean) {
        dialog?.let {
            val bottomSheetDialog = it as BottomSheetDialog
            val coordinatorLayout = bottomSheetDialog.findViewById<CoordinatorLayout>(R.id.coordinator)
            val containerTemp = bottomSheetDialog.findViewById<FrameLayout>(R.id.container)

            // The bar is inflated without a parent, so its layout params are set explicitly.
            // BOTTOM gravity pins it to the bottom of the dialog container, over the sheet.
            buttonsLayout = bottomSheetDialog.layoutInflater.inflate(R.layout.driver_button_select, null)

            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (isShowButtonSelect) {
                // The bar is 105 dp tall, which is 315 px at density 3.0.
                params.height = (105 * density).toInt()
            } else {
                params.height = (105 * density).toInt()
            }
            params.gravity = Gravity.BOTTOM

            buttonsLayout.layoutParams = params
            containerTemp?.addView(buttonsLayout)

            // Posting defers the margin change until the bar has been attached to the container.
            buttonsLayout.post {
                adjustButtonsMargin(coordinatorLayout, containerTemp)
            }
        }
    }

    /**
     * Measuring with unspecified specs gives the bar's natural height. The coordinator's bottom
     * margin is then set to that height minus 8 dp, so the sheet content stops just above the bar
     * with an 8 dp overlap. For example, a measured 200 px at density 2.0 gives a margin of 184
     * px.
     */
    private fun adjustButtonsMargin(coordinatorLayout: CoordinatorLayout?, containerTemp: FrameLayout?) {
        // Set margin on the CoordinatorLayout
        val params = coordinatorLayout?.layoutParams as ViewGroup.MarginLayoutParams
        buttonsLayout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val buttonsHeight = buttonsLayout.measuredHeight
        params.bottomMargin = (buttonsHeight - 8 * density).toInt()
        containerTemp?.requestLayout()
    }
}
