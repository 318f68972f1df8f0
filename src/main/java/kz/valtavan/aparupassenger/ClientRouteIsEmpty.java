/*
 * Shows a single-button layout whose button sends the user back to TripsActivity and does nothing
 * else.
 */
package kz.valtavan.aparupassenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import kz.valtavan.aparupassenger.trips.TripsActivity;

public class ClientRouteIsEmpty extends AppCompatActivity {

    Button backRouteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_route_is_empty);


        backRouteButton = findViewById(R.id.back_route_btn);

        backRouteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ClientRouteIsEmpty.this, TripsActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing TripsActivity in the task to the
                // front and finishes the activities above it, this one included, instead of
                // stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }});
    }

}
