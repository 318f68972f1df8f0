/*
 * Hosts the trip-evaluation fragment for one order, taken from the "orderId" extra. When a score
 * is sent, it sends a local "TRIPS_FRAGMENT" broadcast that TripsActivity.TripsReceiver listens
 * for, and then closes. Back steps from page 2 to page 1 before leaving, and tapping the
 * background closes the screen at once.
 */
package kz.valtavan.aparupassenger.trips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.trip.TripEvaluationFragment;

import kz.valtavan.aparupassenger.R;

import app.common.ToastUtils;

public class EvaluateTripsActivity extends AppCompatActivity {

    private TripEvaluationFragment evaluateFragment;
    private int orderId;

    @Override
    public void onBackPressed() {
        if (evaluateFragment.getCurrentPage() == 1) {
            super.onBackPressed();
        } else if (evaluateFragment.getCurrentPage() == 2) {
            evaluateFragment.switchPage(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.notificationColor);
        setContentView(R.layout.evaluate_trips_activity);
        findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Defaults to 0 when the extra is missing; the same value goes into the fragment arguments
        // and into the result broadcast.
        orderId = getIntent().getIntExtra("orderId",0);
        evaluateFragment = new TripEvaluationFragment();

        TripEvaluationFragment.Listener listener = new TripEvaluationFragment.Listener() {
            @Override
            public void onPageChanged(int page) {

            }

            @Override
            public void onScoreSent(int scoreFlag, String message) {
                Intent intent = new Intent("TRIPS_FRAGMENT");
                intent.putExtra("fromDriverFragment", "fromDriverFragment");
                intent.putExtra("orderId", orderId);
                intent.putExtra("scoreFlag", scoreFlag);
                if (message != null) {
                    ToastUtils.showToast(message);
                }
                LocalBroadcastManager.getInstance(EvaluateTripsActivity.this).sendBroadcast(intent);
                finish();
            }

            @Override
            public void onScoreFailed(String message) {

            }
        };
        evaluateFragment.setListener(listener);

        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        evaluateFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, evaluateFragment);
        transaction.commit();
    }
}
