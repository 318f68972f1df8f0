/*
 * Shows a blocking alert whose text comes from the launching intent's "text" extra, with a single
 * exit button. Back presses are swallowed, so the button is the only way out. It returns RESULT_OK
 * with a result extra to the caller and finishes.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kz.valtavan.aparupassenger.R;

public final class BlockAppAlertActivity extends AppCompatActivity {
    private TextView titleTextView;
    private Button exitButton;

    /**
     * Static helper called from the click listener; the caller can read my_result_key from the
     * returned intent in its result callback.
     */
    private static final void onExitClick(BlockAppAlertActivity activity, View it) {
        Intent intent = new Intent();
        intent.putExtra("my_result_key", "value"); // Set result data before finishing.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onBackPressed(){
        //do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_app_alert);
        titleTextView = findViewById(R.id.titleTxv);
        exitButton = findViewById(R.id.exit_btn);
        Bundle extras = this.getIntent().getExtras();
        // The text is applied only when the extra is present and the title view exists; otherwise
        // the layout's own text stays.
        if ((extras != null ? extras.getString("text") : null) != null) {
            String text = extras.getString("text");
            if (titleTextView != null) {
                titleTextView.setText(text);
            }
        }

        if (exitButton != null) {
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BlockAppAlertActivity.onExitClick(BlockAppAlertActivity.this, it);
                }
            });
        }
    }

    public Map<Integer, View> viewCache;

    public BlockAppAlertActivity() {
        this.viewCache = new LinkedHashMap<>();
    }
}
