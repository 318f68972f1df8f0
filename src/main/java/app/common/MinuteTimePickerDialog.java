/*
 * A time picker dialog that reconfigures the platform minute spinner and keeps the title showing
 * the chosen time as H:MM. Minutes pass through a step factor of 1 wherever they are read or
 * written, so stored and shown minutes are equal. The chosen time reaches the listener only from
 * onClick with the positive button.
 */
package app.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

public class MinuteTimePickerDialog extends TimePickerDialog {
    private final OnTimeSetListener listener;
    private TimePicker timePicker;

    public MinuteTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, callBack, hourOfDay, minute / 1, is24HourView);
        this.listener = callBack;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The picker and its hour and minute spinners are found by the platform's internal
            // view ids. If a layout lacks them, the exception is caught and printed, and the
            // spinner setup and initial title are skipped.
            this.timePicker = findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
            NumberPicker mMinuteSpinner = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            NumberPicker hourSpinner = timePicker.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue(60 / 1 - 1);
            List<String> displayedValues = new ArrayList<>();
            // Builds 60 labels, "00" to "59", to match the 0..59 range set above.
            for (int i = 0; i < 60; i += 1) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
            setTitle(hourSpinner.getValue() + ":" + String.format("%02d", mMinuteSpinner.getValue() * 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null && timePicker != null) {
            // Clearing focus commits a value still being typed into a spinner before it is read.
            timePicker.clearFocus();
            listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * 1);
        }
    }

    /**
     * The override does not call super, so nothing runs here when the dialog stops.
     */
    @Override
    protected void onStop() {

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        // Keeps the title in step with the spinners; for example, hour 9 and minute 5 show "9:05".
        setTitle(hourOfDay + ":" + String.format("%02d",  minute * 1));

    }
}
