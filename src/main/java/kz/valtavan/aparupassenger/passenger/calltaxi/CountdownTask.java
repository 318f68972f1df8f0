/*
 * A TimerTask whose every run hops to the host activity's UI thread and advances one countdown
 * step on the owning fragment's state. While the fragment is attached, a step writes the remaining
 * time into commentText. It then decrements secondsLeft, mirrors the new value into
 * lifeSecondsLeft, and sets contentView's width to ratio times that value. Once the count is below
 * zero and the drivers list is empty, it changes the order status. If refreshTimer is still set,
 * it also shows the expiry, then cancels and clears that timer.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.view.ViewGroup;

import app.device.TextFormatter;

import java.util.TimerTask;

import kz.valtavan.aparupassenger.R;

// Counts the order's remaining seconds down and resizes the progress view on every tick
class CountdownTask extends TimerTask
{
    final CallTaxiFragment owner;
    final Integer seconds;
    /**
     * Width in pixels per remaining second. For example, a ratio of 2.5 with 40 seconds left gives
     * a width of 100.
     */
    final double ratio;
    int secondsLeft;

    CountdownTask(CallTaxiFragment owner, Integer seconds, double ratio)
    {
        this.owner = owner;
        this.seconds = seconds;
        this.ratio = ratio;

        this.secondsLeft = seconds;
    }

    private void tick(double ratio)
    {
        // Already below zero, so only the expiry check remains. It repeats on every run until
        // drivers appear.
        if (secondsLeft < 0)
        {
            if (owner.driversListAdapter.getItemCount() <= 0)
            {
                owner.presenter.changeOrderStatus(true, "show_no", null);
                if (owner.refreshTimer != null)
                {
                    owner.showServiceExpired();
                    owner.refreshTimer.cancel();
                    owner.refreshTimer = null;
                }
            }
        }
        else
        {
            if (owner.isAttached())
                owner.commentText.setText(String.format(owner.getString(R.string.заказ_истекает_через), TextFormatter.formatDuration(secondsLeft * 1000)));
            secondsLeft--;
            owner.lifeSecondsLeft = secondsLeft;
            ViewGroup.LayoutParams params = owner.contentView.getLayoutParams();
            int newWidth = (int) Math.round(ratio * owner.lifeSecondsLeft);
            // Negative widths are skipped, so the final step at -1 keeps the width set for 0.
            // Layout params are re-applied only when the width actually changes.
            if (newWidth >= 0 && params.width != newWidth)
            {
                params.width = newWidth;
                owner.contentView.setLayoutParams(params);
            }

            // Handles expiry on the same tick that first drops below zero, rather than waiting for
            // the next run.
            if (secondsLeft < 0 && owner.driversListAdapter.getItemCount() <= 0)
            {
                owner.presenter.changeOrderStatus(true, "show_no", null);
                if (owner.refreshTimer != null)
                {
                    owner.showServiceExpired();
                    owner.refreshTimer.cancel();
                    owner.refreshTimer = null;
                }
            }
        }
    }

    @Override
    public void run()
    {
        // Views may only be touched on the UI thread, so each step is posted there instead of
        // running on the Timer thread.
        owner.hostActivity.runOnUiThread(() -> {
            tick(ratio);
        });
    }
}
