/*
 * Tests rating a finished ride from the trip history. Each test seeds one done ride with
 * Ride.done, opens that passenger's history through TripsActivityTest.open and taps its only row.
 * It then picks the rate option in the dialog that appears and builds EvaluateTripsActivity from
 * the intent the history started for a result. A like is sent at once, while a dislike is sent
 * only after a reason is checked; the ride's status string records the score that was sent.
 */
package kz.valtavan.aparupassenger.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.passenger.calltaxi.Ride;

/** A finished ride rated from the trip history. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTripsActivityTest {

    /**
     * Waits for exactly one row, so the passenger must have a single finished ride. The rate
     * screen is launched for a result, so it is read with getNextStartedActivityForResult, not
     * getNextStartedActivity.
     */
    private static EvaluateTripsActivity openFromHistory(String passengerPhone) {
        TripsActivity trips = TripsActivityTest.open(passengerPhone);
        ListView list = trips.findViewById(R.id.trips_list);
        StandIn.await("the history", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.backgroundLayout).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.rateDriverLayout).performClick();
        Intent rate = shadowOf(trips).getNextStartedActivityForResult().intent;
        assertEquals(EvaluateTripsActivity.class.getName(), rate.getComponent().getClassName());
        return Robolectric.buildActivity(EvaluateTripsActivity.class, rate).setup().get();
    }

    @Test
    public void aLikeIsSentAndThanked() {
        Ride ride = Ride.done("+77017004801", "+77017004802", 800);
        EvaluateTripsActivity rate = openFromHistory(ride.passenger.phone);
        rate.findViewById(R.id.likeButton).performClick();
        // The screen finishing is the test's sign that the score request has completed.
        StandIn.await("the score is sent", rate::isFinishing);
        assertEquals("Thank you for the rating!", ShadowToast.getTextOfLatestToast());
        // Before rating the status is "7", as the dislike test checks; a like appends " score 1".
        assertEquals("7 score 1", ride.status());
    }

    @Test
    public void aDislikeNeedsAReason() {
        Ride ride = Ride.done("+77017004803", "+77017004804", 800);
        EvaluateTripsActivity rate = openFromHistory(ride.passenger.phone);
        rate.findViewById(R.id.dislikeButton).performClick();
        ListView reasons = rate.findViewById(R.id.checkBoxesListView);
        // The reasons arrive asynchronously, so the test waits for the adapter to exist and hold
        // all five before it uses them.
        StandIn.await("the reasons", () -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 5);
        rate.findViewById(R.id.sendRecommendationButton).performClick();
        // With no reason checked, sending only shows this toast, and the unchanged "7" shows that
        // nothing reached the server.
        assertEquals(rate.getString(R.string.empty_recommendation), ShadowToast.getTextOfLatestToast());
        assertEquals("7", ride.status());

        // Builds the first reason's row straight from the adapter and ticks its check box, so the
        // next send has a reason and goes through.
        View late = reasons.getAdapter().getView(0, null, reasons);
        ((android.widget.CheckBox) late.findViewById(R.id.scoreItemCheckBox)).setChecked(true);
        rate.findViewById(R.id.sendRecommendationButton).performClick();
        StandIn.await("the score is sent", rate::isFinishing);
        // A dislike is recorded as score -1.
        assertTrue(ride.status(), ride.status().equals("7 score -1"));
    }
}
